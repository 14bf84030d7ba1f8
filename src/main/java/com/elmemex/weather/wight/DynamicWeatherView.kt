package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/** Draws the current [WeatherType] over the whole view, animating while it can be seen. */
class DynamicWeatherView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var type: WeatherType? = null

    fun setType(type: WeatherType?) {
        this.type = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val type = type ?: return
        type.draw(canvas, width, height)
        if (type.isAnimated && isShown && windowVisibility == VISIBLE) postInvalidateOnAnimation()
    }
}
