/*
 * Toast helpers: ToastUtil uses the application context from BaseConstant, the top-level functions
 * take a context, and all are short except showToast.
 */
package com.elmemex.base.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.elmemex.base.BaseConstant

object ToastUtil {
    fun showShortToast(text: String) = Toast.makeText(BaseConstant.application, text, Toast.LENGTH_SHORT).show()

    fun showToast(text: String) = Toast.makeText(BaseConstant.application, text, Toast.LENGTH_LONG).show()
}

fun toast(context: Context, resId: Int) = Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()

fun toast(context: Context, text: String) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()

/**
 * A detached fragment has a null context, and then nothing is shown.
 */
fun Fragment.toast(resId: Int) {
    context?.let { toast(it, resId) }
}
