/*
 * Loads realtime, daily and hourly weather for one city as three parallel requests that all write
 * into one shared CityWeather. Each response, in whatever order it arrives, fills its own field
 * and re-renders the view, so the fragment first sees partial data. request cancels the previous
 * three calls and clears the fields before starting new ones, and detachView cancels whatever is
 * still running.
 */
package com.elmemex.weather.presenter

import com.elmemex.base.baseclass.BasePresenter
import com.elmemex.base.net.BaseOkhttp
import com.elmemex.base.util.GsonUtils
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.WeatherDailyBean
import com.elmemex.weather.bean.WeatherHourlyBean
import com.elmemex.weather.bean.WeatherRealTimeBean
import com.elmemex.weather.net.WeatherOkHttp
import com.elmemex.weather.ui.activity.getLanguage
import com.elmemex.weather.ui.fragment.WeatherFragmentNew

import okhttp3.Call

class WeatherPresenter : BasePresenter<WeatherFragmentNew>() {
    private var realTimeCall: Call? = null
    private var predictionDailyCall: Call? = null
    private var predictionHourCall: Call? = null

    // 请求公用的数据结构体 集成着三者数据
    val cityWeather: CityWeather by lazy {
        // One instance is reused across requests and only its fields are reset, so the view always
        // receives the same object.
        CityWeather().apply {
            hourly = null
            daily = null
            realTimeBean = null
        }
    }

    private var cityBean: CityBean? = null

    fun request(cityBean: CityBean) {
        this.cityBean = cityBean
        realTimeCall?.cancel()
        predictionDailyCall?.cancel()
        predictionHourCall?.cancel()
        // Cleared before the null check, so a city without coordinates still wipes the previous
        // city's data.
        cityWeather.apply {
            hourly = null
            daily = null
            realTimeBean = null
        }
        // cityCode is required here although the requests use only latitude and longitude.
        if (cityBean.latitude == null || cityBean.longitude == null || cityBean.cityCode == null) return

        realTimeCall = getRealTimeBean(cityBean.latitude!!, cityBean.longitude!!)
        predictionDailyCall = getPredictionDailyBean(cityBean.latitude!!, cityBean.longitude!!)
        predictionHourCall = getPredictionHourlyBean(cityBean.latitude!!, cityBean.longitude!!)
    }

    override fun detachView() {
        super.detachView()
        // Cancelled after super.detachView(); any callback still arriving reaches the view only
        // through view?.
        realTimeCall?.cancel()
        predictionDailyCall?.cancel()
        predictionHourCall?.cancel()
    }

    // 获取实况天气信息
    private fun getRealTimeBean(latitude: String, longitude: String): Call {
        return WeatherOkHttp.getRealTimeWeather(latitude, longitude, object : BaseOkhttp.RequestCallback {
            override fun onSuccess(response: String?) {
                // A null parse result overwrites the field too. Example: if daily lands first, the
                // view gets daily set while realTimeBean and hourly are still null.
                cityWeather.realTimeBean = GsonUtils.parseObject(response, WeatherRealTimeBean::class.java)
                view?.showWeather(cityWeather)
            }

            // Failures are dropped; the field stays null from the reset in request.
            override fun onFailure(e: Exception?) {
            }
        }, getLanguage().name)
    }

    // 预测天气信息
    private fun getPredictionDailyBean(latitude: String, longitude: String): Call {
        return WeatherOkHttp.getPredictionDailyWeather(latitude, longitude, object : BaseOkhttp.RequestCallback {
            override fun onSuccess(response: String?) {
                cityWeather.daily = GsonUtils.parseObject(response, WeatherDailyBean::class.java)
                view?.showWeather(cityWeather)
            }

            override fun onFailure(e: Exception?) {
            }
        }, getLanguage().name)
    }

    // 获取预测时
    private fun getPredictionHourlyBean(latitude: String, longitude: String): Call {
        return WeatherOkHttp.getPredictionHourlyWeather(latitude, longitude, object : BaseOkhttp.RequestCallback {
            override fun onSuccess(response: String?) {
                cityWeather.hourly = GsonUtils.parseObject(response, WeatherHourlyBean::class.java)
                view?.showWeather(cityWeather)
            }

            override fun onFailure(e: Exception?) {
            }
        }, getLanguage().name)
    }
}
