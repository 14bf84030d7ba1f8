/*
 * Drives a float ball from the app's foreground state and from the weather of the first city in
 * ManageCityActivity.showCitys. When the app moves to the background and the float switch is on,
 * it points the ball at HomeActivity, loads the cached weather and shows or updates the ball. When
 * the app returns to the foreground, it stops and hides the ball. Meanwhile a Timer refreshes that
 * city's live weather into the ball.
 */
package com.elmemex.weather.manager

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent

import com.elmemex.base.ActivityList
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.net.BaseOkhttp
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.WeatherRealTimeBean
import com.elmemex.weather.net.WeatherOkHttp
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.ui.activity.getLanguage

import java.util.Timer
import java.util.TimerTask

// 唯一 悬浮球的管理
class FloatBallManager private constructor() {
    private val foregroundChange = object : ForegroundObserver.Observer {
        override fun onForeground(activity: Activity?) {
            floatBallControl.setStop(true)
            floatBallControl.dismissBallView()
        }

        override fun onBackground(activity: Activity?) {
            if (floatBallSwitch) {
                floatBallControl.setPendingIntent(
                    PendingIntent.getActivity(
                        activity, 0,
                        Intent(activity, ActivityList.HomeActivity.cls), PendingIntent.FLAG_UPDATE_CURRENT
                    )
                )
                // Cached weather fills the ball at once instead of waiting for the timer; with
                // nothing cached the ball keeps its last weather.
                getWeather()?.let { floatBallControl.setWeather(it) }
                if (!userAccessSwitch) {
                    floatBallControl.showFloatBall()
                } else {
                    floatBallControl.updateViewShow()
                }
            }
        }
    }

    private val timer = Timer()
    val floatBallControl = FloatBallControl.instance
    /**
     * Persisted under FLOAT_SWITCH_KEY and written only when it changes; onBackground rereads it
     * on every move to the background.
     */
    var floatBallSwitch = SPUtil.getInstance().getBoolean(FLOAT_SWITCH_KEY, false)
        set(value) {
            if (field != value) {
                field = value
                SPUtil.getInstance().putBoolean(FLOAT_SWITCH_KEY, value)
            }
        }

    /**
     * Persisted under USER_ACCESS_KEY with the same write-on-change rule; it picks showFloatBall
     * when false and updateViewShow when true.
     */
    var userAccessSwitch = SPUtil.getInstance().getBoolean(USER_ACCESS_KEY, false)
        set(value) {
            if (field != value) {
                field = value
                SPUtil.getInstance().putBoolean(USER_ACCESS_KEY, value)
            }
        }

    init {
        ForegroundObserver.addObserver(foregroundChange)
        // 定时刷新悬浮球天气，首次延迟 0~9 分钟，之后每 5 分钟
        timer.schedule(object : TimerTask() {
            // Example: if the current millis end in 7, the first run waits 7 × 60 000 = 420 000
            // ms, then repeats every 300 000 ms on the Timer thread.
            override fun run() {
                updateFloatViewWeather()
            }
        }, (System.currentTimeMillis() % 10) * 1000 * 60, 1000 * 60 * 5)
    }

    fun updateFloatViewWeather() {
        // With no city, or a city missing latitude or longitude, the refresh is skipped and the
        // ball keeps its weather.
        val cityBean = ManageCityActivity.showCitys.firstOrNull() ?: return
        WeatherOkHttp.getRealTimeWeather(cityBean.latitude ?: return, cityBean.longitude ?: return, object : BaseOkhttp.RequestCallback {
            override fun onSuccess(response: String?) {
                GsonUtils.parseObject(response, WeatherRealTimeBean::class.java)?.let {
                    it.city = cityBean.cityName
                    floatBallControl.setWeather(it)
                }
            }

            // Failures, and responses that GsonUtils cannot parse, leave the ball unchanged until
            // the next tick.
            override fun onFailure(e: Exception?) {
            }
        }, getLanguage().name)
    }

    /**
     * Reads the CityWeather JSON saved in SPUtil under the city's cityCode rather than the
     * network; null when there is no city, no saved entry or no realtime part.
     */
    internal fun getWeather(): WeatherRealTimeBean? {
        val cityBean = ManageCityActivity.showCitys.firstOrNull() ?: return null
        val cityName = cityBean.cityName
        val cityWeather = GsonUtils.parseObject(SPUtil.getInstance().getString(cityBean.cityCode), CityWeather::class.java)
            ?: return null
        return cityWeather.realTimeBean?.apply { city = cityName }
    }

    companion object {
        /**
         * First access registers the observer and starts the timer.
         */
        val instance: FloatBallManager by lazy { FloatBallManager() }
        private const val FLOAT_SWITCH_KEY = "float_switch"
        private const val USER_ACCESS_KEY = "user_access"
        var fromFloatBall = false
    }
}
