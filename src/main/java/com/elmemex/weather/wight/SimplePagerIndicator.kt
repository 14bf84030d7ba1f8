/*
 * Draws page dots for a ViewPager. setViewPager stores the pager and redraws on each page
 * selection, and onDraw reads the page count and current item live from the pager. Page count
 * changes are not watched, so callers use notifyDataSetChanged after them.
 */
package com.elmemex.weather.wight

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/** One dot per page of a [ViewPager], the current page's dot white, the others half white. */
class SimplePagerIndicator(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /**
     * Dot radius is 3 dp.
     */
    private val radius = 3 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var viewPager: ViewPager? = null

    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        // Redraws only when a page is selected, so the highlight does not follow a drag in
        // progress.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = invalidate()
        })
        notifyDataSetChanged()
    }

    /** Call when the number of pages changes. */
    fun notifyDataSetChanged() = invalidate()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width takes what the parent allows. Height asks for padding plus 3 radii (9 dp at a 3 dp
        // radius), within the parent's limit.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize((paddingTop + paddingBottom + 3 * radius).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val pager = viewPager ?: return
        // With no adapter, no dots are drawn.
        val count = pager.adapter?.count ?: 0
        for (i in 0 until count) {
            paint.color = if (i == pager.currentItem) 0xFFFFFFFF.toInt() else 0x80FFFFFF.toInt()
            // Dots are 4 radii apart and centred on the view. With 3 pages the offsets are -1, 0
            // and +1 spacings, 12 dp each at a 3 dp radius.
            canvas.drawCircle(width / 2f + (i - (count - 1) / 2f) * 4 * radius, height / 2f, radius, paint)
        }
    }
}
