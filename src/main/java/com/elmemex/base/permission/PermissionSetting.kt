/*
 * Shows a non-cancelable dialog listing the permissions; its positive button opens the app's
 * permission settings through AndPermission with the given requestCode, and the negative one only
 * closes it.
 */
package com.elmemex.base.permission

import android.app.AlertDialog
import android.content.Context
import com.yanzhenjie.permission.AndPermission

class PermissionSetting(private val context: Context) {
    fun showSetting(permissions: List<String>, requestCode: Int) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage("请在设置中允许以下权限：\n" + permissions.joinToString("\n"))
            .setPositiveButton("去设置") { _, _ -> AndPermission.with(context).runtime().setting().start(requestCode) }
            .setNegativeButton("取消", null)
            .show()
    }
}
