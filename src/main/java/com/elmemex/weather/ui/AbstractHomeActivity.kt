/*
 * Home base class that, on the first resume after showTextSizeSet is set, shows a text-size
 * picker; the choice is saved under FONT_SCALE_KEY and the activity recreated so
 * BaseActivity.onCreate applies it.
 */
package com.elmemex.weather.ui

import android.app.AlertDialog
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.R

abstract class AbstractHomeActivity : BaseActivity() {

    companion object {
        var showTextSizeSet = false

        private val FONT_SCALES = arrayOf("0.85", "1.0", "1.15", "1.3")
    }

    override fun onResume() {
        super.onResume()
        if (!showTextSizeSet) return
        // Cleared before showing, so the picker appears once per request, not on every resume.
        showTextSizeSet = false
        // The default "1.0" gives index 1; a stored value not in FONT_SCALES gives -1, and no item
        // is checked.
        val current = FONT_SCALES.indexOf(SPUtil.getInstance().getString(FONT_SCALE_KEY, "1.0"))
        // which indexes FONT_SCALES, so R.array.text_sizes must list its labels in the same order.
        AlertDialog.Builder(this)
            .setTitle(R.string.text_size)
            .setSingleChoiceItems(R.array.text_sizes, current) { dialog, which ->
                SPUtil.getInstance().putString(FONT_SCALE_KEY, FONT_SCALES[which])
                dialog.dismiss()
                recreate()
            }
            .show()
    }
}
