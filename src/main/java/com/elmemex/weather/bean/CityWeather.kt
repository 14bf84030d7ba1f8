package com.elmemex.weather.bean

/** What the weather server says of one city, kept as JSON under its cityCode. */
class CityWeather {
    var realTimeBean: WeatherRealTimeBean? = null
    var daily: WeatherDailyBean? = null
    var hourly: WeatherHourlyBean? = null
}
