package com.elmemex.weather.wight

import android.graphics.Canvas

/** One kind of weather drawn by [DynamicWeatherView]. */
interface WeatherType {

    /** Draws one frame filling a [width] x [height] area. */
    fun draw(canvas: Canvas, width: Int, height: Int)

    /** Whether the frames change over time; static types are drawn only when needed. */
    val isAnimated: Boolean get() = true
}
