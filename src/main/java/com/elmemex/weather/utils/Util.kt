package com.elmemex.weather.utils

import com.elmemex.base.util.PackageUtils
import com.elmemex.weather.WeatherApplication

// Channel name read once from the manifest's "CHANNEL" meta-data
val _channel by lazy {
    // Runs once, on first read; later reads return the cached result.
    PackageUtils.getAppMetaData(
        WeatherApplication.application,
        "CHANNEL"
    )
}
