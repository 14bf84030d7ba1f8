/*
 * Tests HomeActivity's city pages against weather served by the mock server, plus the helpers that
 * turn AQI, wind speed, wind direction and dates into text. answerWeather registers realtime,
 * hourly and daily JSON keyed by path part, dated with today so the entries fall on the current
 * day. loaded waits until one text from each answer is shown. Other tests cover restoring saved
 * cities, locating, falling back to kept weather, language, the rain animation and the text size
 * chosen in settings.
 */
package com.elmemex.weather

import android.app.Activity
import android.widget.TextView
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.base.CITYS_INFO
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.presenter.WeatherPresenter
import com.elmemex.weather.ui.AbstractHomeActivity
import com.elmemex.weather.ui.activity.ChooseCityActivity
import com.elmemex.weather.ui.activity.HomeActivity
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.ui.activity.ManageCityActivity.Companion.showCitys
import com.elmemex.weather.ui.activity.SettingActivity
import com.elmemex.weather.ui.activity.getLanguage
import com.elmemex.weather.utils.aqiToDegree
import com.elmemex.weather.utils.dateToWeek
import com.elmemex.weather.utils.fengDegree
import com.elmemex.weather.utils.fengXiang
import com.elmemex.weather.wight.DynamicWeatherView
import com.elmemex.weather.wight.RainTypeImpl
import kotlinx.android.synthetic.main.activity_setting.*
import kotlinx.android.synthetic.main.fragment_home_new.*
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit.MILLISECONDS

class HomeTest : AppTest() {
    /**
     * Today's date, in the form the hourly and daily answers carry.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd").format(Date())

    private fun answerWeather(sky: String = "CLEAR_DAY") {
        // Temperature 21.4 shows as 21°. AQI 75 becomes "AQI 75 Good", and speed 15 at direction
        // 90 becomes "E wind force 3".
        answers["realtime"] = """{"result":{"temperature":21.4,"skycon":"$sky","aqi":75,"wind":{"speed":15,"direction":90}}}"""
        answers["hourly"] = """{"result":{"hourly":{"skycon":[{"datetime":"$today 10:00","value":"CLOUDY"}],"temperature":[{"value":18.6}]}}}"""
        // Min 10.2 and max 19.6 show as 10~20°. Avg AQI 49.5, wind 30 at 200 and pressure 101325
        // give "Excellent  S wind force 5  101kPa".
        answers["daily"] = """{"result":{"daily":{"skycon":[{"date":"$today","value":"LIGHT_RAIN"}],
            "temperature":[{"min":10.2,"max":19.6}],"aqi":[{"avg":49.5}],"wind":[{"avg":{"speed":30,"direction":200}}],
            "pres":[{"avg":101325}],"comfort":[{"desc":"Cool"}]}}}"""
    }

    private fun texts(activity: Activity) = Device.texts(activity.window.decorView)

    /** Waits for all three answers to show. */
    private fun loaded(home: Activity) = Device.waitFor { texts(home).containsAll(listOf("21°", "10:00", "10~20°")) }

    @Test
    fun weatherRulesKeepTheirBands() {
        // Band edges: 50 is still Excellent, 51 starts Good, and 301 is Severely polluted.
        assertEquals(listOf("Excellent", "Good", "Severely polluted"), listOf(50, 51, 301).map { aqiToDegree(it) })
        // 0.9 is force 0, 1.0 is already force 1, and 118 is force 12.
        assertEquals(listOf("force 0", "force 1", "force 12"), listOf(0.9, 1.0, 118.0).map { fengDegree(it) })
        // Directions split at 22.5 degrees: 350 and 22.4 are north, while 22.5 is north-east.
        assertEquals(listOf("N wind", "N wind", "NE wind"), listOf(350.0, 22.4, 22.5).map { fengXiang(it) })
        // dateToWeek parses with the given pattern and returns the short English weekday.
        assertEquals("Thu", dateToWeek("yyyy-MM-dd", "2026-12-17"))
    }

    @Test
    fun restoresSavedCitiesAndOpensManageAndSettings() {
        val home = home(beijing, shanghai)
        assertEquals(listOf("北京", "上海"), showCitys.map { it.cityName })
        assertEquals(2, home.viewPage.adapter!!.count)
        home.add.performClick()
        assertEquals(ManageCityActivity::class.java.name, startedBy(home))
        home.setting.performClick()
        assertEquals(SettingActivity::class.java.name, startedBy(home))
    }

    @Test
    fun putsTheLocatedCityOnPageOneWhileOpenAndSavesIt() {
        Device.grantLocation(app)
        // The first HomeActivity is closed before any fix arrives, so the fixes fed afterwards
        // must add no city.
        lifecycle(start(HomeActivity::class.java)).pause().stop().destroy()
        repeat(5) { Device.feedGpsFix(app) }
        assertTrue(showCitys.isEmpty())
        start(HomeActivity::class.java)
        // A second start, fed fixes while open, puts LOCATION_CODE at index 0 and saves it.
        Device.waitFor { Device.feedGpsFix(app); showCitys.isNotEmpty() }
        assertEquals(LOCATION_CODE, showCitys[0].cityCode)
        assertTrue(SPUtil.getInstance().getString(CITYS_INFO).contains(LOCATION_CODE))
    }

    @Test
    fun withoutPermissionOrCityChoosesOneAndClosesWhenNoneComes() {
        val home = start(HomeActivity::class.java)
        // With no saved city and no location permission, the home asks ChooseCityActivity for a
        // result. A cancelled result then closes the home.
        val choose = shadowOf(home).nextStartedActivityForResult
        assertEquals(ChooseCityActivity::class.java.name, choose.intent.component!!.className)
        shadowOf(home).receiveResult(choose.intent, Activity.RESULT_CANCELED, null)
        assertTrue(home.isFinishing)
    }

    @Test
    fun cityPageShowsAndKeepsTheServersWeatherInEnglish() {
        answerWeather()
        val home = home(beijing)
        assertTrue(loaded(home))
        assertEquals(Language.en_US, getLanguage())
        // Three requests are taken from the server. One is expected to be the realtime request
        // with longitude,latitude and lang=en_US, the language on a default device.
        assertTrue(List(3) { server.takeRequest().path }.contains("/v2/YOUR_CAIYUN_TOKEN/116.40,39.90/realtime.json?lang=en_US"))
        val shown = texts(home)
        listOf("北京", "Sunny", "AQI 75 Good", "E wind force 3", "10:00", "19°", "Light rain", "10~20°", "Comfort: Cool")
            .forEach { assertTrue(it, it in shown) }
        assertTrue(shown.any { it.startsWith("Excellent  S wind force 5  101kPa") })
        assertTrue(shown.any { it.endsWith(" Today") })
        // The fetched weather is kept under the city code as JSON, which the server-down test
        // relies on.
        assertEquals(21.4, GsonUtils.parseObject(SPUtil.getInstance().getString(beijing.cityCode), CityWeather::class.java).realTimeBean!!.result!!.temperature)
    }

    @Test
    fun aNewCityDropsTheLastCitysLateAnswers() {
        // The empty realtime answer for city A is put before the general one so it matches first.
        answers["1,1/realtime"] = ""
        answerWeather()
        val answer = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            // Only requests for the place 1,1 are delayed by 500 ms, so Beijing's answers arrive
            // first.
            override fun dispatch(request: RecordedRequest) = answer.dispatch(request).setHeadersDelay(if ("1,1" in request.path!!) 500 else 0, MILLISECONDS)
        }
        val presenter = WeatherPresenter()
        presenter.request(city("a", "A", "1", "1"))
        presenter.request(beijing)
        Device.waitFor(1000) { false }
        // A realTimeBean still set after both answers arrived shows the late empty answer for A
        // did not replace Beijing's.
        assertNotNull(presenter.cityWeather.realTimeBean)
    }

    @Test
    fun cityPageShowsTheKeptWeatherWhenTheServerIsDown() {
        answerWeather()
        loaded(home(beijing))
        // After one load has kept the weather, clearing answers makes every request 404. The new
        // activity must still show the kept 21°.
        answers.clear()
        val home = start(HomeActivity::class.java)
        Device.waitFor(500) { false }
        assertTrue("21°" in texts(home))
    }

    @Test
    @Config(qualifiers = "zh")
    fun followsAChineseDevice() {
        answerWeather()
        val home = home(beijing)
        loaded(home)
        // A zh device switches to Chinese and every request ends with lang=zh_CN. The comfort text
        // stays as the server sent it; only its label is translated.
        assertEquals(Language.zh_CN, getLanguage())
        assertTrue(List(3) { server.takeRequest().path }.all { it!!.endsWith("lang=zh_CN") })
        assertTrue(texts(home).containsAll(listOf("晴", "舒适度：Cool")) && texts(home).any { it.endsWith(" 今天") })
    }

    @Test
    fun rainSkyShowsTheRainOverItsBackground() {
        answerWeather("HEAVY_RAIN")
        val home = home(beijing)
        loaded(home)
        // type is private in DynamicWeatherView, so reflection reads it. A HEAVY_RAIN sky is
        // expected to give a RainTypeImpl with its background set.
        val type = DynamicWeatherView::class.java.getDeclaredField("type").apply { isAccessible = true }.get(home.dynamic)
        assertNotNull((type as RainTypeImpl).mBackground)
    }

    @Test
    fun textSizeChosenAfterSettingsAppliesToTheApp() {
        val home = home(beijing)
        val settings = start(SettingActivity::class.java)
        settings.textSizeSetting.performClick()
        // Choosing text size finishes the settings screen and sets the static flag. The home shows
        // the chooser on its next resume and clears the flag.
        assertTrue(settings.isFinishing && AbstractHomeActivity.showTextSizeSet)
        lifecycle(home).pause().resume()
        assertTrue(!AbstractHomeActivity.showTextSizeSet)
        val chooser = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        // Item 3 of the chooser is expected to give font scale 1.3, which a newly started activity
        // picks up.
        chooser.listView.performItemClick(null, 3, 0)
        assertEquals(1.3f, start(ManageCityActivity::class.java).resources.configuration.fontScale)
    }
}
