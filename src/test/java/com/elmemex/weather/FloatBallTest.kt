/*
 * Tests the floating ball that FloatBallManager adds as a window while the app is in the
 * background. balls finds ball windows among those Robolectric's window manager holds, by their
 * ballCity child. background adds Beijing, turns the ball switch on, then pauses and stops an
 * AboutActivity so the app is backgrounded. switchOff turns the switch off and removes any ball
 * after each test, so the next test starts without one.
 */
package com.elmemex.weather

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.view.View
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.manager.FloatBallManager
import com.elmemex.weather.ui.activity.AboutActivity
import com.elmemex.weather.ui.activity.DesktopZSActivity
import com.elmemex.weather.ui.activity.HomeActivity
import com.elmemex.weather.ui.activity.ManageCityActivity.Companion.showCitys
import kotlinx.android.synthetic.main.activity_desktop_zs.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowUsageStatsManager.EventBuilder
import org.robolectric.shadows.ShadowWindowManagerImpl

class FloatBallTest : AppTest() {
    private val manager = FloatBallManager.instance

    /**
     * Shadow.extract reaches the ShadowWindowManagerImpl behind the window service, whose views
     * are the windows currently added.
     */
    private fun balls() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
        .filter { it.findViewById<View>(R.id.ballCity) != null }

    @After
    fun switchOff() {
        manager.floatBallSwitch = false
        manager.floatBallControl.dismissBallView()
    }

    private fun background(): AboutActivity {
        showCitys.add(beijing)
        manager.floatBallSwitch = true
        return start(AboutActivity::class.java).also { lifecycle(it).pause().stop() }
    }

    @Test
    fun switchesShowTheirStateAndAskForTheAccessTheyNeed() {
        manager.floatBallSwitch = false
        manager.userAccessSwitch = true
        // Usage access is denied with MODE_IGNORED, yet the access switch is expected to show
        // checked from its saved value.
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        val desktop = start(DesktopZSActivity::class.java)
        assertTrue(!desktop.floatSwitch.isChecked && desktop.userAccessSwitch.isChecked)
        desktop.floatSwitch.performClick()
        assertTrue(SPUtil.getInstance().getBoolean("float_switch"))
        // Turning the ball on saves float_switch and, without overlay permission, opens the
        // overlay permission screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(desktop).nextStartedActivity.action)
        // The first click turns the access switch off and the second turns it on again. Turning it
        // on without usage access opens the usage access settings.
        desktop.userAccessSwitch.performClick()
        desktop.userAccessSwitch.performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(desktop).nextStartedActivity.action)
    }

    @Test
    fun ballShowsTheCityInTheBackgroundRefreshesAndOpensTheHome() {
        // Weather cached under the city code gives the ball a temperature before any server call;
        // 21.4 is expected shown as 21°.
        SPUtil.getInstance().putString(beijing.cityCode, """{"realTimeBean":{"result":{"temperature":21.4,"skycon":"CLEAR_DAY"}}}""")
        manager.userAccessSwitch = false
        val about = background()
        // Without overlay permission no ball appears, even in the background.
        assertTrue(balls().isEmpty())
        ShadowSettings.setCanDrawOverlays(true)
        // Coming back and leaving again lets the manager check the permission, which is now
        // granted.
        lifecycle(about).restart().pause().stop()
        // The ball's layout width, 72, is appended so one assert checks both the texts and the
        // size.
        assertEquals(listOf("21°", "北京", "72"), Device.texts(balls().single()) + "${balls()[0].layoutParams.width}")
        answers["realtime"] = """{"result":{"temperature":5,"skycon":"CLOUDY"}}"""
        // The refresh fetches realtime from the mock server; waitFor runs the looper until the new
        // texts show.
        manager.updateFloatViewWeather()
        assertTrue(Device.waitFor { Device.texts(balls().single()) == listOf("5°", "北京") })
        balls().single().performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // Returning to the foreground removes the ball.
        lifecycle(about).restart()
        assertTrue(balls().isEmpty())
    }

    @Test
    fun homeScreenOnlyBallShowsWhileTheLauncherIsInFront() {
        manager.userAccessSwitch = true
        // With userAccessSwitch on, the ball is expected only while the home app, resolved here as
        // the package launcher, is in front according to usage stats.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "launcher" } })
        ShadowSettings.setCanDrawOverlays(true)
        background()
        // Over a second passes with no usage events, and still no ball shows.
        Device.waitFor(1100) { false }
        assertTrue(balls().isEmpty())
        // A usage event for the launcher package, stamped now, is expected to bring the ball
        // within the wait.
        shadowOf(app.getSystemService(android.app.usage.UsageStatsManager::class.java)).addEvent(EventBuilder.buildEvent()
            .setPackage("launcher").setTimeStamp(System.currentTimeMillis()).setEventType(1).build())
        assertTrue(Device.waitFor { balls().isNotEmpty() })
    }
}
