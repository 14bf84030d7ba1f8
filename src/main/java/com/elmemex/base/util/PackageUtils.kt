/*
 * Reads a string value from the app's manifest meta-data.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    /**
     * Null when there is no meta-data, the key is absent or its value is not a string.
     */
    fun getMetaData(context: Context, key: String): String? =
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(key)

    /**
     * Same result as getMetaData.
     */
    fun getAppMetaData(context: Context, key: String) = getMetaData(context, key)
}
