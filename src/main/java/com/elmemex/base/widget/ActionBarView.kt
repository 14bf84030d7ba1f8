/*
 * Title bar built in code: an icon at the start edge, vertically centered, and a white 18sp title
 * in the middle. Callers set the icon with its click listener and the title from string resources.
 */
package com.elmemex.base.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

class ActionBarView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    /**
     * Padding is in pixels, not dp, so the tap area changes with screen density.
     */
    private val leftIcon = ImageView(context).apply { setPadding(24, 24, 24, 24) }
    private val centerText = TextView(context).apply {
        textSize = 18f
        setTextColor(Color.WHITE)
    }

    init {
        // MATCH_PARENT height makes the icon's touch area span the full bar height.
        addView(leftIcon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(centerText, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setLeftIcon(resId: Int, listener: View.OnClickListener) {
        leftIcon.setImageResource(resId)
        leftIcon.setOnClickListener(listener)
    }

    fun setCenterText(resId: Int) {
        centerText.setText(resId)
    }
}
