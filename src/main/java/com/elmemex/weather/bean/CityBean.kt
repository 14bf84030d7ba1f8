/*
 * City record with code, name, address and coordinates, all as strings.
 */
package com.elmemex.weather.bean

class CityBean {
    var cityCode: String? = null
    var cityName: String? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
