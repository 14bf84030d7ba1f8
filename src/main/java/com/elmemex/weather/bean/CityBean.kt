package com.elmemex.weather.bean

/** A city shown as a weather page; the located city has cityCode LOCATION_CODE. */
class CityBean {
    var cityCode: String? = null
    var cityName: String? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
