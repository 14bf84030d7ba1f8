/*
 * Holds process-wide values: the application set by BaseApplication, a channel meta-data value and
 * a main-thread Handler.
 */
package com.elmemex.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.elmemex.base.util.PackageUtils

object BaseConstant {
    lateinit var application: Application

    /**
     * Read once on first access and cached; null when the manifest has no CHANNEL string.
     */
    val channel: String? by lazy { PackageUtils.getMetaData(application, "CHANNEL") }

    val mainHandler by lazy { Handler(Looper.getMainLooper()) }
}
