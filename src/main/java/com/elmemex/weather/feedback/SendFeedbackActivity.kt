/*
 * Feedback screen: checks the text, sends it with an optional contact through HttpUtils under
 * "feedback" while the loading dialog shows, and closes on success.
 */
package com.elmemex.weather.feedback

import android.view.View
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.bean.DataBean
import com.elmemex.weather.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_feedback.*

class SendFeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initView() {
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener { finish() })
        actionBar1.setCenterText(R.string.feedback)
        send.setOnClickListener {
            // Trimmed, so whitespace-only input counts as empty and only shows a toast, with no
            // request sent.
            val text = content.text.toString().trim()
            if (text.isEmpty()) {
                toast(this, R.string.feedback_empty)
                return@setOnClickListener
            }
            showLoading()
            // contact is sent even when it is an empty string.
            val params = mapOf("content" to text, "contact" to contact.text.toString().trim())
            HttpUtils.getData(params, "feedback", object : HttpUtils.RequestCallback {
                override fun onSuccess(response: String?) {
                    // The dialog is dismissed on both paths before any toast or finish.
                    dismissLoading()
                    val msg = GsonUtils.parseObject(response, DataBean::class.java)?.msg
                    // Only a msg of exactly "OK" counts as success; an unparseable response gives
                    // a null msg.
                    if (msg == "OK") {
                        toast(this@SendFeedbackActivity, R.string.feedback_ok)
                        finish()
                    } else {
                        // Otherwise the server's msg is shown, or the generic request_failed text
                        // when msg is null.
                        toast(this@SendFeedbackActivity, msg ?: getString(R.string.request_failed))
                    }
                }

                override fun onFailure(msg: String?, e: Exception?) {
                    dismissLoading()
                    toast(this@SendFeedbackActivity, R.string.request_failed)
                }
            })
        }
    }
}
