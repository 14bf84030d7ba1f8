/*
 * Runs a one-shot AMap location request and reports a CityBean or a failure through the given
 * callbacks. The client belongs to the ViewModel and is destroyed on a new request or when the
 * ViewModel is cleared.
 */
package com.elmemex.weather.ui

import androidx.lifecycle.ViewModel
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.elmemex.weather.R
import com.elmemex.weather.WeatherApplication
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityBean

class LocationViewModel : ViewModel() {

    private var client: AMapLocationClient? = null

    fun startLocation(onOk: (CityBean) -> Unit, onFail: () -> Unit) {
        // The previous client is destroyed first, so only the latest request stays alive.
        client?.onDestroy()
        val context = WeatherApplication.application
        client = AMapLocationClient(context).apply {
            // Asks for the address so location.address is filled.
            setLocationOption(AMapLocationClientOption().apply { isNeedAddress = true })
            // The listener stops the client on its first result, so each request yields one
            // callback.
            setLocationListener { location ->
                stopLocation()
                // errorCode 0 marks success; a null location also goes to onFail.
                if (location?.errorCode == 0) {
                    onOk(CityBean().apply {
                        cityCode = LOCATION_CODE
                        // A null or empty city falls back to the location_city string.
                        cityName = location.city.takeUnless { it.isNullOrEmpty() } ?: context.getString(R.string.location_city)
                        address = location.address
                        // Coordinates become text, so 39.9 becomes "39.9".
                        latitude = location.latitude.toString()
                        longitude = location.longitude.toString()
                    })
                } else {
                    onFail()
                }
            }
            startLocation()
        }
    }

    override fun onCleared() {
        client?.onDestroy()
    }
}
