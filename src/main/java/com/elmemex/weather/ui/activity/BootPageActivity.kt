/*
 * Shows the boot page; its start button opens the home screen and finishes this activity, so
 * pressing back from home does not return here.
 */
package com.elmemex.weather.ui.activity

import android.content.Intent
import com.elmemex.base.ActivityList
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.weather.R
import kotlinx.android.synthetic.main.activity_boot_page.*

class BootPageActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_boot_page
    }

    override fun initView() {
        start.setOnClickListener {
            startActivity(Intent(this, ActivityList.HomeActivity.cls))
            finish()
        }
    }
}
