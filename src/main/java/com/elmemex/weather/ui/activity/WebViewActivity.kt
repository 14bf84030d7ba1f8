/*
 * Loads a URL from the intent into an AgentWeb view, or a default address when the extra is
 * missing. Back presses first go back through web history. Whenever the activity resumes with a
 * non-empty "type" extra other than "pay", it closes itself.
 */
package com.elmemex.weather.ui.activity

import android.text.TextUtils
import android.widget.LinearLayout

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.weather.R
import com.just.agentweb.AgentWeb

import kotlinx.android.synthetic.main.act_webview_cjy.*

class WebViewActivity : BaseActivity() {

    private var agentWeb: AgentWeb? = null

    var type = ""


    override fun getLayoutId(): Int {
        return R.layout.act_webview_cjy
    }

    override fun initView() {
        val url = intent.getStringExtra(URL_KEY) ?: "http://www.baidu.com"

        type = intent.getStringExtra("type").orEmpty()

        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .createAgentWeb()
                .ready()
                .go(url)
    }


    override fun onBackPressed() {

            // back() returns true only when AgentWeb handled the press. A null agentWeb or a false
            // result falls through to closing the activity.
            if (agentWeb?.back() != true) {
                super.onBackPressed()
            }

    }

    override fun onResume() {

        super.onResume()

        if (!TextUtils.isEmpty(type) && type != "pay") {
            finish()
        }

    }


    companion object {
        const val URL_KEY = "url_key"

    }

}
