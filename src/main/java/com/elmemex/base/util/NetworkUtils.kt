/*
 * Reports network state from ConnectivityManager's active network; with no active network both
 * checks return false. isConnected asks for an established connection, while isAvailable only asks
 * whether one is possible.
 */
package com.elmemex.base.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

@Suppress("DEPRECATION")
object NetworkUtils {
    private fun activeNetwork(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

    fun isAvailable(context: Context) = activeNetwork(context)?.isAvailable == true

    fun isConnected(context: Context) = activeNetwork(context)?.isConnected == true
}
