/*
 * City entry with province, city, county, a display name, address and coordinates as strings.
 */
package com.elmemex.weather.bean

class CityDataBean {
    var id: String? = null
    var province: String? = null
    var city: String? = null
    var county: String? = null
    var showCity: String? = null
    var address: String? = null
    var latitude: String? = null
    var longitude: String? = null
}
