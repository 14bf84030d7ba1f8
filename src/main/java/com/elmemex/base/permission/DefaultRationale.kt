/*
 * AndPermission rationale: a dialog lists the permission names one per line, the positive button
 * resumes the request and the negative one cancels it.
 */
package com.elmemex.base.permission

import android.app.AlertDialog
import android.content.Context
import com.yanzhenjie.permission.Rationale
import com.yanzhenjie.permission.RequestExecutor

class DefaultRationale : Rationale<List<String>> {
    override fun showRationale(context: Context, data: List<String>, executor: RequestExecutor) {
        // Not cancelable, so the request is settled by one of the two buttons.
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setMessage("需要以下权限才能继续：\n" + data.joinToString("\n"))
            .setPositiveButton("继续") { _, _ -> executor.execute() }
            .setNegativeButton("取消") { _, _ -> executor.cancel() }
            .show()
    }
}
