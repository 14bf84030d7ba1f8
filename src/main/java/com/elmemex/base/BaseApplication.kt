/*
 * Publishes the application object through BaseConstant at startup and turns activity start and
 * stop callbacks into app-wide foreground and background events for ForegroundObserver. A counter
 * of started activities decides when the whole app enters or leaves the foreground.
 */
package com.elmemex.base

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.elmemex.base.baseclass.ForegroundObserver

open class BaseApplication : Application() {

    companion object {
        var isFromStart = false
    }

    /**
     * Activities between onStart and onStop; 0 means none is visible.
     */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Set first so BaseConstant's lazy values and SPUtil can reach the application.
        BaseConstant.application = this
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Post-increment, so only the 0→1 step reports foreground.
                if (startedActivities++ == 0) ForegroundObserver.onForeground(activity)
            }

            override fun onActivityStopped(activity: Activity) {
                // Pre-decrement: only the 1→0 step reports background; two started and one stopped
                // leaves 1 and reports nothing.
                if (--startedActivities == 0) ForegroundObserver.onBackground(activity)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
