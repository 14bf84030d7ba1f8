/*
 * JSON model of an hourly forecast: sky codes and temperatures in separate lists keyed by datetime
 * strings, all nullable and null when absent.
 */
package com.elmemex.weather.bean

class WeatherHourlyBean {
    var result: Result? = null

    class Result {
        var hourly: Hourly? = null
    }

    class Hourly {
        var skycon: List<HourSky>? = null
        var temperature: List<HourTemperature>? = null
    }

    class HourSky {
        var datetime: String? = null
        var value: String? = null
    }

    class HourTemperature {
        var datetime: String? = null
        var value: Double? = null
    }
}
