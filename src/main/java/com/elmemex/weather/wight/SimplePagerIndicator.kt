package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** One dot per page of a [ViewPager], the current page's dot filled white. */
class SimplePagerIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val density = resources.displayMetrics.density
    private val radius = 3f * density
    private val spacing = 10f * density // between dot centres

    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val normalPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x80FFFFFF.toInt() }

    private var viewPager: ViewPager? = null
    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) = invalidate()
    }

    private val count get() = viewPager?.adapter?.count ?: 0

    fun setViewPager(pager: ViewPager) {
        viewPager?.removeOnPageChangeListener(pageListener)
        viewPager = pager
        pager.addOnPageChangeListener(pageListener)
        notifyDataSetChanged()
    }

    /** Call when the number of pages changes. */
    fun notifyDataSetChanged() {
        requestLayout()
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val dots = if (count > 0) (count - 1) * spacing + 2 * radius else 0f
        val w = paddingLeft + paddingRight + dots.toInt()
        val h = paddingTop + paddingBottom + (8 * density).toInt()
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = count
        if (count == 0) return
        val current = viewPager?.currentItem ?: 0
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val startX = paddingLeft + (contentWidth - (count - 1) * spacing) / 2f
        val cy = paddingTop + contentHeight / 2f
        for (i in 0 until count) {
            canvas.drawCircle(startX + i * spacing, cy, radius, if (i == current) selectedPaint else normalPaint)
        }
    }
}
