/*
 * Requests fine and coarse location permissions. When fine location is already granted it requests
 * them right away; otherwise it first shows an explanation and requests only on Yes, while No just
 * closes.
 */
package com.elmemex.weather.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.elmemex.weather.R

class RequestLocationDialog(private val context: Context) {

    fun requestAction(activity: Activity, requestCode: Int) {
        val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Only the fine permission is checked; the result reaches the activity with requestCode.
        if (ContextCompat.checkSelfPermission(context, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode)
            return
        }
        AlertDialog.Builder(context)
            .setMessage(R.string.location_why)
            .setPositiveButton(R.string.yes) { _, _ -> ActivityCompat.requestPermissions(activity, permissions, requestCode) }
            .setNegativeButton(R.string.no, null)
            .show()
    }
}
