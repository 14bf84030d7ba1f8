/*
 * Confirmation dialog whose Yes and No buttons forward to the listener given to setLoginListener.
 * When no listener is set, both buttons just close the dialog, as AlertDialog buttons dismiss it
 * anyway.
 */
package com.elmemex.weather.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.elmemex.weather.R

class DialogExitLogin : DialogFragment() {

    interface DialogExitLoginListener {
        fun yes()
        fun no()
    }

    private var listener: DialogExitLoginListener? = null

    fun setLoginListener(listener: DialogExitLoginListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(R.string.exit_login_ask)
        .setPositiveButton(R.string.yes) { _, _ -> listener?.yes() }
        .setNegativeButton(R.string.no) { _, _ -> listener?.no() }
        .create()
}
