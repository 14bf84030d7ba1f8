// Stand-in for the ad module's splash screen: it shows no ad. On the first launch it opens the
// guide, after that the home, then closes.
package com.elmemex.ad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.elmemex.base.ActivityList
import com.elmemex.base.util.SPUtil

class SplashActivityAD : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val first = SPUtil.getInstance().getBoolean(FIRST_KEY, true)
        SPUtil.getInstance().putBoolean(FIRST_KEY, false)
        val next = if (first) ActivityList.BootPageActivity else ActivityList.HomeActivity
        startActivity(Intent(this, next.cls))
        finish()
    }

    companion object {
        private const val FIRST_KEY = "first_key"
    }
}
