package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import kotlin.random.Random

/** A background with rain streaks falling over it. */
class RainTypeImpl(context: Context?, view: DynamicWeatherView) : WeatherType {

    /** Drawn stretched to the view behind the rain; nothing when null. */
    var mBackground: Drawable? = null

    private val density = (context ?: view.context).resources.displayMetrics.density

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xB3DDEEFF.toInt() // light blue-white, partly transparent
        strokeWidth = 1.5f * density
        strokeCap = Paint.Cap.ROUND
    }

    // Positions as fractions of the view size, so they survive size changes
    private val streaks = List(STREAK_COUNT) {
        Streak(Random.nextFloat(), Random.nextFloat(), 0.008f + Random.nextFloat() * 0.012f)
    }

    override fun draw(canvas: Canvas, width: Int, height: Int) {
        mBackground?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
        val length = 18f * density
        val slant = 3f * density
        for (s in streaks) {
            val x = s.x * width
            val y = s.y * (height + length) - length // start just above the top
            canvas.drawLine(x, y, x - slant, y + length, paint)
            s.y += s.speed
            if (s.y > 1f) {
                s.y -= 1f
                s.x = Random.nextFloat()
            }
        }
    }

    private class Streak(var x: Float, var y: Float, val speed: Float)
}

private const val STREAK_COUNT = 40
