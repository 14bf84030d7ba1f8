/*
 * Dialog showing a spinner beside an optional text, laid out in code.
 */
package com.elmemex.base.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class LoadingDialog(context: Context) : Dialog(context) {

    private val title = TextView(context)

    init {
        // LinearLayout is horizontal by default, so the text sits right of the spinner; it stays
        // empty until setTitleText.
        setContentView(LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(title)
        })
        // Outside taps don't close it; back still cancels, since cancelable keeps its default.
        setCanceledOnTouchOutside(false)
    }

    fun setTitleText(text: String) {
        title.text = text
    }
}
