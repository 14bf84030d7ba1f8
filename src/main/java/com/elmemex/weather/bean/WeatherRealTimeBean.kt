/*
 * JSON model of current weather; city sits beside result rather than inside it, and
 * FloatBallControl reads both.
 */
package com.elmemex.weather.bean

class WeatherRealTimeBean {
    var result: Result? = null
    var city: String? = null

    class Result {
        var temperature: Double? = null
        var skycon: String? = null
        var aqi: Double? = null
        var wind: Wind? = null
    }

    class Wind {
        var speed: Double? = null
        var direction: Double? = null
    }
}
