/*
 * Settings screen for the floating ball. Two switches mirror flags held by the shared
 * FloatBallManager and write them back when toggled. Turning a switch on also opens the system
 * page for the permission it needs, but only if that permission is missing. The flag is stored
 * whether or not the user then grants the permission.
 */
package com.elmemex.weather.ui.activity

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.view.View
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.weather.R
import com.elmemex.weather.manager.FloatBallManager
import kotlinx.android.synthetic.main.activity_desktop_zs.*

class DesktopZSActivity : BaseActivity() {

    private val manager = FloatBallManager.instance

    override fun getLayoutId(): Int {
        return R.layout.activity_desktop_zs
    }

    override fun initView() {
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener { finish() })
        actionBar1.setCenterText(R.string.float_ball)
        // The switches take the manager's values before their listeners are attached, so this
        // initial state never opens a permission page.
        floatSwitch.isChecked = manager.floatBallSwitch
        userAccessSwitch.isChecked = manager.userAccessSwitch
        floatSwitch.setOnCheckedChangeListener { _, checked ->
            manager.floatBallSwitch = checked
            // Overlay permission is a runtime grant only from API 23 (M), so older versions skip
            // the check. The package: URI opens this app's own entry.
            if (checked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            }
        }
        userAccessSwitch.setOnCheckedChangeListener { _, checked ->
            manager.userAccessSwitch = checked
            if (checked && !hasUsageAccess()) {
                startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun hasUsageAccess(): Boolean {
        // Usage access counts as granted only when the usage-stats op is MODE_ALLOWED for this
        // process's uid. checkOpNoThrow returns a mode instead of throwing, and any other mode,
        // MODE_DEFAULT included, reads as not granted.
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), packageName) ==
                AppOpsManager.MODE_ALLOWED
    }
}
