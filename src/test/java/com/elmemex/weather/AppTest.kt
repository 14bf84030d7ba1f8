/*
 * Gives each test class a Robolectric application whose network calls reach one local
 * MockWebServer. Before each test it keeps the device offline, clears the shared city list, starts
 * the server and publishes its base URL through the weather.server and account.server system
 * properties. It also registers the test on the default EventBus, so every posted EventBusMsg
 * lands in posted. Tests start activities through start, which records each controller. stopApp
 * can then take those activities down newest first, before the server shuts down.
 */
package com.elmemex.weather

import android.app.Activity
import android.content.Intent
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.base.CITYS_INFO
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.activity.HomeActivity
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app under Robolectric, its servers one MockWebServer that answers with each test's JSON. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val server = MockWebServer()
    /** By a part of the request's path or body. */
    val answers = linkedMapOf<String, String>()
    /**
     * Filled by onMsg in posting order; tests filter it by message type.
     */
    val posted = mutableListOf<EventBusMsg>()
    /**
     * Every controller start built. stopApp uses them to end lifecycles, and lifecycle uses them
     * to find an activity's controller.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @Subscribe
    fun onMsg(msg: EventBusMsg) {
        posted += msg
    }

    @Before
    fun startApp() {
        Device.stayOffline()
        ManageCityActivity.showCitys.clear()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Path and body are joined so a request whose telling text is only in its body can
                // still match. The body is cloned so reading it leaves the recorded request
                // intact. A GET to /v2/.../realtime.json matches the key "realtime".
                val key = request.path + request.body.clone().readUtf8()
                // The linked map keeps insertion order, so a more specific key put first, such as
                // "1,1/realtime", wins over "realtime". No matching key gives a 404.
                return answers.entries.firstOrNull { key.contains(it.key) }?.let { MockResponse().setBody(it.value) }
                    ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // The weather URL has its trailing slash trimmed, while the account URL keeps its /api
        // path.
        System.setProperty("weather.server", server.url("").toString().trimEnd('/'))
        System.setProperty("account.server", server.url("/api").toString())
        // Registered after the server is up, so messages posted while the test runs are captured
        // by onMsg.
        EventBus.getDefault().register(this)
    }

    @After
    fun stopApp() {
        EventBus.getDefault().unregister(this)
        // Newest activity first. runCatching wraps each controller, so one that is already
        // destroyed or fails while stopping does not keep the rest from being torn down.
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        server.shutdown()
    }

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers += it }.setup().get()

    /**
     * Throws NoSuchElementException for an activity not started through start.
     */
    fun lifecycle(activity: Activity) = controllers.first { it.get() === activity }

    /**
     * Pops the next started intent from the shadow, so a second call sees the following start, or
     * null when none is queued.
     */
    fun startedBy(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    val beijing = city("101010100", "北京", "39.90", "116.40")
    val shanghai = city("101020100", "上海", "31.23", "121.47")

    /**
     * The cities are saved as JSON under CITYS_INFO before HomeActivity starts, so a test can see
     * what the activity restores at startup.
     */
    fun home(vararg saved: CityBean): HomeActivity {
        SPUtil.getInstance().putString(CITYS_INFO, GsonUtils.parseToJsonString(saved))
        return start(HomeActivity::class.java)
    }

    fun post(msgType: MsgType, msgData: Any) = EventBus.getDefault().post(EventBusMsg().apply {
        type = msgType
        data = msgData
    })

    fun city(code: String, name: String, latitude: String, longitude: String) = CityBean().apply {
        cityCode = code
        cityName = name
        this.latitude = latitude
        this.longitude = longitude
    }
}
