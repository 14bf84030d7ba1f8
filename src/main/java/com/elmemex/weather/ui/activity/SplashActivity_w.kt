/*
 * Splash screen that asks for coarse location permission and, once it is granted, waits one second
 * and opens either the boot page or the home screen before closing itself. A stored boolean under
 * FIRST_KEY picks the route and is cleared after the first launch. If permission is denied, the
 * activity finishes without navigating anywhere.
 */
package com.elmemex.weather.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import android.view.KeyEvent
import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.base.permission.DefaultRationale
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.R
import com.yanzhenjie.permission.AndPermission
import com.yanzhenjie.permission.Permission
import io.reactivex.disposables.CompositeDisposable

class SplashActivity_w : AppCompatActivity() {
    companion object {
        val FIRST_KEY = "first_key"
    }

    lateinit var compositeDisposable: CompositeDisposable

    private var channel: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_weather)
        
        compositeDisposable = CompositeDisposable()
        BaseApplication.isFromStart = true
        channel = BaseConstant.channel
        askPermissions()
    }



    private fun askPermissions() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .onGranted {
                    // Posted to the main handler with a 1000 ms delay, so the navigation and
                    // finish run on the UI thread.
                    BaseConstant.mainHandler.postDelayed({
                        // The default is true, so with no stored value the boot page opens; the
                        // flag is then set to false, and later launches go to HomeActivity.
                        if (SPUtil.getInstance().getBoolean(FIRST_KEY, true)) {
                            startActivity(Intent(this@SplashActivity_w, BootPageActivity::class.java))
                            SPUtil.getInstance().putBoolean(FIRST_KEY, false)
                        } else {
                            startActivity(Intent(this@SplashActivity_w, HomeActivity::class.java))
                        }
                        finish()
                    }, 1000)
                }
                .onDenied {
                    // Finishes without starting another screen.
                    finish()
                }
                .rationale(DefaultRationale())
                .start()
    }

    //取消启动页返回键
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returning true marks the event as consumed, so super never applies its default handling
        // to these keys.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> true
            KeyEvent.KEYCODE_HOME -> true
            else -> super.onKeyDown(keyCode, event)
        }
    }

}
