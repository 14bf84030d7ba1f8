/*
 * Runs under Robolectric to check that the screen registry points at the app's activity classes,
 * and that the application's onCreate installs a crash handler which logs each uncaught throwable
 * and then passes it on to the handler that was set before it.
 */
package com.elmemex.weather

import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.ActivityList
import com.elmemex.weather.ui.activity.BootPageActivity
import com.elmemex.weather.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WeatherApplicationTest {

    @Test
    fun registersTheScreensAndLogsCrashesBeforeHandingThemOn() {
        assertEquals(HomeActivity::class.java, ActivityList.HomeActivity.cls)
        assertEquals(SplashActivityAD::class.java, ActivityList.SplashActivity.cls)
        assertEquals(BootPageActivity::class.java, ActivityList.BootPageActivity.cls)

        val handedOn = mutableListOf<Throwable>()
        // Set before onCreate is run again, so that the handler onCreate installs finds this
        // recorder as the one to pass crashes on to.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn.add(e) }
        RuntimeEnvironment.getApplication().onCreate()
        val crash = IllegalStateException("boom")
        // This calls the handler that onCreate installed, not the recorder set above.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

        assertSame(crash, handedOn.single())
        assertTrue(ShadowLog.getLogsForTag("myLog-闪退了").single().msg.contains("boom"))
    }
}
