/*
 * Covers the launch path through the splash screens and guide. HomeFragmentNew and the news page
 * are hosted alone in a plain FragmentActivity by host. The first splash launch goes to
 * BootPageActivity and a later one to HomeActivity. The older SplashActivity_w needs coarse
 * location: if granted, it moves on after about a second; if denied through the permission
 * library's BridgeActivity, it finishes.
 */
package com.elmemex.weather

import android.Manifest
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.elmemex.ad.SplashActivityAD
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.ui.activity.BootPageActivity
import com.elmemex.weather.ui.activity.HomeActivity
import com.elmemex.weather.ui.activity.ManageCityActivity.Companion.showCitys
import com.elmemex.weather.ui.activity.SplashActivity_w
import com.elmemex.weather.ui.fragment.HomeFragmentNew
import com.elmemex.weather.ui.fragment.YiDianPortalFragment
import com.elmemex.weather.utils.MsgType
import com.yanzhenjie.permission.bridge.BridgeActivity
import com.yidian.newssdk.exportui.NewsPortalFragment
import kotlinx.android.synthetic.main.activity_boot_page.*
import kotlinx.android.synthetic.main.fragment_home_new.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class GuideTest : AppTest() {

    /**
     * commitNow attaches the fragment at once, so its views exist when host returns.
     */
    private fun host(fragment: Fragment) = start(FragmentActivity::class.java).also {
        it.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }

    @Test
    fun launcherShowsTheGuideOnlyOnTheFirstLaunch() {
        // The second launch in the same test is expected to skip the guide and go straight to
        // HomeActivity.
        assertEquals(BootPageActivity::class.java.name, startedBy(start(SplashActivityAD::class.java)))
        assertEquals(HomeActivity::class.java.name, startedBy(start(SplashActivityAD::class.java)))
        val guide = start(BootPageActivity::class.java)
        guide.start.performClick()
        assertTrue(startedBy(guide) == HomeActivity::class.java.name && guide.isFinishing)
    }

    @Test
    fun oldSplashGoesOnAfterASecondWithThePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val splash = start(SplashActivity_w::class.java)
        // 1100 ms covers the one-second delay, with the looper clock advanced alongside.
        Device.waitFor(1100) { false }
        assertTrue(startedBy(splash) == BootPageActivity::class.java.name && splash.isFinishing)
    }

    @Test
    fun oldSplashClosesWhenThePermissionIsDenied() {
        val splash = start(SplashActivity_w::class.java)
        Device.waitFor(300) { false }
        // The splash starts the permission library's BridgeActivity. The test runs it from the
        // captured intent and denies its request.
        val ask = start(BridgeActivity::class.java, shadowOf(splash).nextStartedActivity)
        // The request is made asynchronously, so the test waits until it is recorded.
        Device.waitFor { shadowOf(ask).lastRequestedPermission != null }
        val request = shadowOf(ask).lastRequestedPermission
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(Device.waitFor { splash.isFinishing })
    }

    @Test
    fun homeFragmentRefreshesTheLoginAndLetsAVipPassTenCities() {
        SPUtil.getInstance().apply {
            // Saved login details make the fragment log in again. The mock answer marks the user
            // vip, which is expected to be stored as isvip.
            putBoolean("islogin", true)
            putString("username", "138")
            putString("userpwd", "pw")
        }
        answers["login"] = """{"msg":"OK","data":{"id":1,"vip":true}}"""
        // Ten cities fill the normal limit; as a vip, an eleventh is expected to be accepted.
        showCitys.addAll(List(10) { city("$it", "c$it", "$it", "1") })
        Device.grantLocation(app)
        host(HomeFragmentNew())
        assertTrue(Device.waitFor { SPUtil.getInstance().getBoolean("isvip") })
        post(MsgType.addCity, shanghai)
        assertEquals(11, showCitys.size)
    }

    @Test
    fun homeFragmentSaysWhenLocatingFails() {
        Device.grantLocation(app)
        host(HomeFragmentNew())
        // A fix is fed on each poll for up to 20 s. With no answers set every request gets 404,
        // and the expected outcome is the locationFail toast.
        assertTrue(Device.waitFor(20000) { Device.feedGpsFix(app); ShadowToast.getTextOfLatestToast() == app.getString(R.string.locationFail) })
    }

    @Test
    fun homeFragmentPagesShowTheirOwnCitiesAfterADelete() {
        showCitys.addAll(listOf(beijing, shanghai))
        Device.grantLocation(app)
        val home = HomeFragmentNew().also { host(it) }
        Device.waitFor(100) { false }
        // Deleting the first city must leave the first page showing Shanghai.
        post(MsgType.deleteCity, beijing)
        Device.waitFor(100) { false }
        assertEquals("上海", Device.texts(home.viewPage).first())
    }

    @Test
    fun newsPageShowsThePortal() {
        val news = YiDianPortalFragment()
        host(news)
        // The portal is expected as a child fragment in frameLayout.
        assertTrue(news.childFragmentManager.findFragmentById(R.id.frameLayout) is NewsPortalFragment)
    }
}
