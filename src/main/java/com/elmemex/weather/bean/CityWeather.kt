/*
 * Groups the realtime, daily and hourly weather results of one city.
 */
package com.elmemex.weather.bean

class CityWeather {
    var realTimeBean: WeatherRealTimeBean? = null
    var daily: WeatherDailyBean? = null
    var hourly: WeatherHourlyBean? = null
}
