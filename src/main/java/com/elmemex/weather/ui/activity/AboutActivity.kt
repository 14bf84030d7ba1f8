/*
 * About screen showing the app's version name, a back icon that finishes it, and a link that opens
 * the bundled agreement page from assets in WebViewActivity.
 */
package com.elmemex.weather.ui.activity

import android.content.Intent
import android.view.View
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.weather.R
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener { finish() })
        actionBar1.setCenterText(R.string.about)
        // Looked up for the app's own package.
        version.text = packageManager.getPackageInfo(packageName, 0).versionName
        agreement.setOnClickListener {
            startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra(WebViewActivity.URL_KEY, "file:///android_asset/agreement.html"))
        }
    }
}
