/*
 * Logs error-level messages under one fixed tag.
 */
package com.elmemex.base.util

import android.util.Log

object LogUtils {
    private const val TAG = "myLog"

    fun e(msg: String) {
        Log.e(TAG, msg)
    }
}
