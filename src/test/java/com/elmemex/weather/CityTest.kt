/*
 * Drives choosing, adding, managing and deleting cities through ChooseCityActivity, HomeActivity
 * and ManageCityActivity. Results are checked mostly through the EventBusMsg list AppTest
 * collects: adds appear as addCity messages whose CityBean codes added extracts, and deletes and
 * choices appear as deleteCity and chooseCity messages. A 100 ms wait whose condition is never
 * true just runs the main looper and its clock for that long, so posted work and search filtering
 * can finish.
 */
package com.elmemex.weather

import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import com.elmemex.weather.base.CITYS_INFO
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.activity.ChooseCityActivity
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.ui.activity.ManageCityActivity.Companion.showCitys
import com.elmemex.weather.ui.activity.PayActivity
import com.elmemex.weather.ui.activity.setLanguage
import com.elmemex.weather.utils.MsgType
import kotlinx.android.synthetic.main.activity_choose_city.*
import kotlinx.android.synthetic.main.activity_manage_city.*
import kotlinx.android.synthetic.main.fragment_home_new.viewPage
import kotlinx.android.synthetic.main.item_manage_city.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class CityTest : AppTest() {

    /**
     * Chinese is set before start so the names searched and shown match the Chinese strings these
     * tests use. The activity then gets 100 ms to settle. first goes to getIntent, and as
     * firstUseAsks shows, it leads to the location prompt.
     */
    private fun choose(first: Boolean = false): ChooseCityActivity {
        setLanguage(Language.zh_CN)
        return start(ChooseCityActivity::class.java, ChooseCityActivity.getIntent(app, first)).also { Device.waitFor(100) { false } }
    }

    /**
     * Codes of every added city in posting order; the cast assumes addCity data is a CityBean.
     */
    private fun added() = posted.filter { it.type == MsgType.addCity }.map { (it.data as CityBean).cityCode }

    @Test
    fun searchFiltersTheTableClearsAndPostsTheTappedCity() {
        val choose = choose()
        choose.textSearch.setText("海淀")
        Device.waitFor(100) { false }
        // For the district searched, the shown texts are expected to be the district alone and the
        // district preceded by its city.
        assertEquals(listOf("海淀", "北京 海淀"), Device.texts(choose.searchResultView))
        assertTrue(!choose.hotCity.isShown && choose.deleteIcon.isShown)
        choose.deleteIcon.performClick()
        assertTrue(choose.textSearch.text.isEmpty() && choose.hotCity.isShown && !choose.searchResultView.isShown)
        choose.textSearch.setText("苏州")
        Device.waitFor(100) { false }
        // Tapping the first result is expected to post one addCity with that row's code and close
        // the chooser.
        choose.searchResultView.getChildAt(0).performClick()
        assertEquals(listOf("101190401"), added())
        assertTrue(choose.isFinishing)
    }

    @Test
    fun withoutNetworkNoCityIsAdded() {
        // A null active network makes the activity offline. The no-network toast is expected, and
        // no addCity message.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        choose().hotCity.getChildAt(0).performClick()
        assertEquals("没有网络，添加城市失败", ShadowToast.getTextOfLatestToast())
        assertTrue(added().isEmpty())
    }

    @Test
    fun hotCityAddsTheFirstMatchingRowAndCloses() {
        val choose = choose()
        // Child 1 of the hot city table is expected to carry code 101020100.
        choose.hotCity.getChildAt(1).performClick()
        assertEquals(listOf("101020100"), added())
        assertTrue(choose.isFinishing)
    }

    @Test
    fun firstUseAsksLocatesAndRetriesAfterAFailure() {
        val choose = choose(true)
        assertTrue(choose.location.isShown)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Device.waitFor(100) { false }
        // 11 is the request code the chooser uses for location. Robolectric shows no permission
        // dialog, so the denied result is fed back by hand.
        assertEquals(11, shadowOf(choose).lastRequestedPermission.requestCode)
        choose.onRequestPermissionsResult(11, arrayOf(), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(Device.waitFor { choose.locationCity.text == "定位失败，点击重试" })
        Device.grantLocation(app)
        choose.locationCity.performClick()
        choose.onRequestPermissionsResult(11, arrayOf(), intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Each poll feeds a fresh GPS fix for up to 30 s, so fixes keep arriving while the
        // location client works. Once located the label changes, and tapping it adds
        // LOCATION_CODE.
        assertTrue(Device.waitFor(30000) { Device.feedGpsFix(app); choose.locationCity.text == "My location" })
        choose.locationCity.performClick()
        assertEquals(listOf(LOCATION_CODE), added())
    }

    @Test
    fun addingMakesOneNewCurrentPageAndStopsAtTen() {
        val home = home(beijing)
        // Adding a second city to one saved city makes it page 1 and saves the list under
        // CITYS_INFO.
        post(MsgType.addCity, shanghai)
        assertEquals(1, home.viewPage.currentItem)
        assertTrue(SPUtil.getInstance().getString(CITYS_INFO).contains("上海"))
        // A new code with an existing name adds no page. The current item goes back to 0 and the
        // count stays 2.
        post(MsgType.addCity, city("x", "北京", "39.90", "116.40"))
        assertEquals(listOf(0, 2), listOf(home.viewPage.currentItem, showCitys.size))
        // Nine more adds on top of 2 cities: eight fit to reach 10, and the ninth opens
        // PayActivity instead.
        repeat(9) { post(MsgType.addCity, city("$it", "c$it", "$it", "1")) }
        assertEquals(10, showCitys.size)
        assertEquals(PayActivity::class.java.name, startedBy(home))
    }

    @Test
    fun manageChoosesDeletesAndAdds() {
        // The activity lists the static showCitys, so it is filled before start.
        showCitys.addAll(listOf(beijing, shanghai))
        val manage = start(ManageCityActivity::class.java)
        Device.waitFor(100) { false }
        assertEquals(listOf("北京", "上海"), Device.texts(manage.cityList).filter { it in listOf("北京", "上海") })
        manage.add.performClick()
        assertEquals(ChooseCityActivity::class.java.name, startedBy(manage))
        // Deleting child 1 posts deleteCity carrying the Shanghai bean from showCitys.
        manage.cityList.getChildAt(1).delete.performClick()
        assertEquals(shanghai, posted.single { it.type == MsgType.deleteCity }.data)
        Device.waitFor(100) { false }
        // Tapping the remaining row posts chooseCity with its index 0 and finishes the activity.
        manage.cityList.getChildAt(0).performClick()
        assertEquals(0, posted.single { it.type == MsgType.chooseCity }.data)
        assertTrue(manage.isFinishing)
    }

    @Test
    fun afterADeleteEachPageShowsItsOwnCity() {
        val home = home(beijing, shanghai)
        Device.waitFor(100) { false }
        // showCitys[0] is Beijing. After it is deleted, the first page must show Shanghai.
        post(MsgType.deleteCity, showCitys[0])
        Device.waitFor(100) { false }
        assertEquals("上海", Device.texts(home.viewPage).first())
    }
}
