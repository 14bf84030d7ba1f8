package com.elmemex.weather.net

import com.elmemex.base.net.BaseOkhttp

import okhttp3.Call

/**
 * Each call returns its Call so the caller can cancel it.
 */
object WeatherOkHttp {

    private val baseOkhttp = BaseOkhttp.getInstance()

    /** The weather server; the system property weather.server points it elsewhere. */
    private val server get() = System.getProperty("weather.server", "https://api.caiyunapp.com")

    /**
     * 实况天气
     * @param longitude 经度
     * @param latitude 纬度
     * @param lang 语言
     */
    fun getRealTimeWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN"): Call {
        // The path puts longitude before latitude, the reverse of the parameter order. For
        // example, latitude "39.9" and longitude "116.4" give ".../116.4,39.9/realtime.json".
        // Swapping the format arguments would query another location.
        val url = String.format("$server/v2/YOUR_CAIYUN_TOKEN/%s,%s/realtime.json", longitude, latitude)
        // The language goes to getJson as one "lang=<value>" string.
        return baseOkhttp.getJson(url, "lang=$lang", callBack)
    }

    /**
     * 预测天气 日
     * @param longitude 经度
     * @param latitude 纬度
     * @param lang 语言
     */
    fun getPredictionDailyWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN"): Call {
        val url = String.format("$server/v2/YOUR_CAIYUN_TOKEN/%s,%s/daily.json", longitude, latitude)
        return baseOkhttp.getJson(url, "lang=$lang", callBack)
    }

    /**
     * 预测天气 时
     * @param longitude 经度
     * @param latitude 纬度
     * @param lang 语言
     */
    fun getPredictionHourlyWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN"): Call {
        val url = String.format("$server/v2/YOUR_CAIYUN_TOKEN/%s,%s/hourly.json", longitude, latitude)
        return baseOkhttp.getJson(url, "lang=$lang", callBack)
    }

    /**
     * 预测天气
     * @param longitude 经度
     * @param latitude 纬度
     * @param lang 语言
     */
    fun getPredictionWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN"): Call {
        val url = String.format("$server/v2/YOUR_CAIYUN_TOKEN/%s,%s/forecast.json", longitude, latitude)
        return baseOkhttp.getJson(url, "lang=$lang", callBack)
    }
}
