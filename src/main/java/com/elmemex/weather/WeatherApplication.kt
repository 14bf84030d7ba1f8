/*
 * Application entry point that stores itself in a global field and binds the shared ActivityList
 * entries to concrete screens. It also creates FloatBallManager early and installs a crash handler
 * that logs the stack trace, then forwards the exception to the handler that was there before.
 */
package com.elmemex.weather

import android.os.Handler
import android.util.Log
import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.ActivityList
import com.elmemex.base.BaseApplication
import com.elmemex.weather.manager.FloatBallManager
import com.elmemex.weather.ui.activity.BootPageActivity
import com.elmemex.weather.ui.activity.HomeActivity
import java.io.PrintWriter
import java.io.StringWriter

class WeatherApplication : BaseApplication() {

    companion object {
        lateinit var application: WeatherApplication
        /**
         * Created on first access with the no-argument constructor, so it binds to the looper of
         * whichever thread reads it first.
         */
        val handler by lazy {
            Handler()
        }
    }

    override fun onCreate() {
        super.onCreate()
        application = this
        ActivityList.HomeActivity.cls = HomeActivity::class.java
        ActivityList.SplashActivity.cls = SplashActivityAD::class.java
        ActivityList.BootPageActivity.cls = BootPageActivity::class.java

        FloatBallManager.instance

        // Captured before replacement so the new handler can chain to it; without chaining, the
        // system's crash handling would not run.
        val defaultUncaughtExceptionHandler =
            Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler (object :Thread.UncaughtExceptionHandler{
            override fun uncaughtException(t: Thread, e: Throwable) {
                val info = StringWriter()
                val printWriter = PrintWriter(info)
                e.printStackTrace(printWriter)
                printWriter.flush()
                Log.e("myLog-闪退了", info.toString())
                //如果系统提供了默认的异常处理器，则交给系统去处理
                defaultUncaughtExceptionHandler?.uncaughtException(t, e)
            }
        })
    }
}
