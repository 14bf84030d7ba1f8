/*
 * Turns raw weather values into display text or resources: AQI bands, sky codes, weekdays, wind
 * force and wind direction. Strings are looked up in the application's resources on each call.
 */
package com.elmemex.weather.utils

import com.elmemex.weather.R
import com.elmemex.weather.WeatherApplication
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * A getter, so each use fetches the application's current resources.
 */
private val resources get() = WeatherApplication.application.resources

/** China's AQI bands: 0-50, 51-100, 101-150, 151-200, 201-300, above 300. */
fun aqiToDegree(aqi: Int): String {
    // Bands are chosen by upper bound. For example, AQI 120 is above 100 and at most 150, so it
    // falls in band 2. Negative values fall in band 0.
    val band = when {
        aqi <= 50 -> 0
        aqi <= 100 -> 1
        aqi <= 150 -> 2
        aqi <= 200 -> 3
        aqi <= 300 -> 4
        else -> 5
    }
    // aqi_degrees needs at least six entries, one per band.
    return resources.getStringArray(R.array.aqi_degrees)[band]
}

/** The weather server's sky code as a string resource. */
fun codeToWeatherString(code: String?): Int = when (code) {
    "CLEAR_DAY" -> R.string.sky_clear_day
    "CLEAR_NIGHT" -> R.string.sky_clear_night
    "PARTLY_CLOUDY_DAY", "PARTLY_CLOUDY_NIGHT" -> R.string.sky_partly_cloudy
    "CLOUDY" -> R.string.sky_cloudy
    "LIGHT_HAZE" -> R.string.sky_light_haze
    "MODERATE_HAZE" -> R.string.sky_moderate_haze
    "HEAVY_HAZE" -> R.string.sky_heavy_haze
    "LIGHT_RAIN" -> R.string.sky_light_rain
    "MODERATE_RAIN" -> R.string.sky_moderate_rain
    "HEAVY_RAIN" -> R.string.sky_heavy_rain
    "STORM_RAIN" -> R.string.sky_storm_rain
    "FOG" -> R.string.sky_fog
    "LIGHT_SNOW" -> R.string.sky_light_snow
    "MODERATE_SNOW" -> R.string.sky_moderate_snow
    "HEAVY_SNOW" -> R.string.sky_heavy_snow
    "STORM_SNOW" -> R.string.sky_storm_snow
    "DUST" -> R.string.sky_dust
    "SAND" -> R.string.sky_sand
    "WIND" -> R.string.sky_wind
    else -> R.string.sky_unknown
}

/** The weather server's sky code as an icon. */
fun codeToWeatherImageId(code: String?): Int = when (code) {
    "CLEAR_DAY" -> R.drawable.ic_sky_clear_day
    "CLEAR_NIGHT" -> R.drawable.ic_sky_clear_night
    "PARTLY_CLOUDY_DAY" -> R.drawable.ic_sky_partly_cloudy_day
    "PARTLY_CLOUDY_NIGHT" -> R.drawable.ic_sky_partly_cloudy_night
    "LIGHT_HAZE", "MODERATE_HAZE", "HEAVY_HAZE", "FOG" -> R.drawable.ic_sky_haze
    "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN" -> R.drawable.ic_sky_rain
    "LIGHT_SNOW", "MODERATE_SNOW", "HEAVY_SNOW", "STORM_SNOW" -> R.drawable.ic_sky_snow
    "DUST", "SAND", "WIND" -> R.drawable.ic_sky_wind
    else -> R.drawable.ic_sky_cloudy
}

/** The weekday of a date written in the given pattern, e.g. ("yyyy-MM-dd", "2026-12-17"). */
fun dateToWeek(pattern: String, date: String): String {
    val calendar = Calendar.getInstance()
    // Uses the default locale. A date whose start doesn't match the pattern makes parse throw
    // ParseException rather than return "".
    calendar.time = SimpleDateFormat(pattern).parse(date) ?: return ""
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so week_days must start with Sunday.
    return resources.getStringArray(R.array.week_days)[calendar.get(Calendar.DAY_OF_WEEK) - 1]
}

/** Beaufort wind force from a speed in km/h. */
fun fengDegree(speed: Double): String {
    // Each limit is the lowest speed of the next force. Below 1 is force 0, 1 to under 6 is force
    // 1, and 118 or more is force 12.
    val limits = intArrayOf(1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118)
    // For example, at 25 km/h the first limit above it is 29, at index 4, so force 4.
    val force = limits.indexOfFirst { speed < it }.let { if (it == -1) limits.size else it }
    return resources.getString(R.string.wind_force, force)
}

/** One of eight directions from the wind's bearing in degrees (0 = north). */
fun fengXiang(direction: Double): String {
    // Adding 22.5 centres each 45° sector on its direction, and adding 360 keeps negative bearings
    // positive. For example, 350 gives 732.5/45 = 16.3, then 16 % 8 = 0; 100 gives 482.5/45 =
    // 10.7, then 10 % 8 = 2.
    val index = ((direction % 360 + 360 + 22.5) / 45).toInt() % 8
    return resources.getStringArray(R.array.wind_directions)[index]
}
