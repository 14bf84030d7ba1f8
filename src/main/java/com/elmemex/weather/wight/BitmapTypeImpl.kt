/*
 * Static WeatherType: setSky picks a drawable resource and draw stretches it over the given area.
 * Each drawable is loaded once per resource and cached for later draws. setSky does not redraw, so
 * a new sky appears on the view's next draw.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.elmemex.weather.R

/** A still background picked from the sky code of the weather server. */
class BitmapTypeImpl(context: Context?, view: DynamicWeatherView) : WeatherType {

    /**
     * A null context falls back to the view's.
     */
    private val context = context ?: view.context
    /**
     * Keyed by resource id. A load that gives null is retried on the next draw, because getOrPut
     * treats a stored null as absent.
     */
    private val cache = HashMap<Int, Drawable?>()
    private var resId = R.drawable.bg_clear_day

    /**
     * With false, DynamicWeatherView draws it once per invalidate instead of every frame.
     */
    override val isAnimated: Boolean get() = false

    /** Chooses the background for [sky]; unknown codes get the clear-day one. */
    fun setSky(sky: String) {
        // Unlike the icon mapping, here FOG, DUST/SAND and WIND each get their own picture.
        resId = when (sky) {
            "CLEAR_NIGHT" -> R.drawable.bg_clear_night
            "PARTLY_CLOUDY_DAY" -> R.drawable.bg_partly_cloudy_day
            "PARTLY_CLOUDY_NIGHT" -> R.drawable.bg_partly_cloudy_night
            "CLOUDY" -> R.drawable.bg_cloudy
            "LIGHT_HAZE", "MODERATE_HAZE", "HEAVY_HAZE" -> R.drawable.bg_haze
            "LIGHT_RAIN", "MODERATE_RAIN", "HEAVY_RAIN", "STORM_RAIN" -> R.drawable.rain_background
            "FOG" -> R.drawable.bg_fog
            "LIGHT_SNOW", "MODERATE_SNOW", "HEAVY_SNOW", "STORM_SNOW" -> R.drawable.bg_snow
            "DUST", "SAND" -> R.drawable.bg_dust
            "WIND" -> R.drawable.bg_wind
            else -> R.drawable.bg_clear_day
        }
    }

    override fun draw(canvas: Canvas, width: Int, height: Int) {
        // Bounds are set on every draw, so they follow size changes of the view.
        val drawable = cache.getOrPut(resId) { ContextCompat.getDrawable(context, resId) } ?: return
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
    }
}
