/*
 * Buys the vip product, but only for a logged-in user; without a login it forwards to
 * LoginActivity and closes. After a confirmed payment it logs in again by the route used before.
 * That refreshes the saved user and, with it, the vip flag.
 */
package com.elmemex.weather.ui.activity

import android.content.Intent
import android.view.View
import billing.Billing
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.utils.LoginUtils
import kotlinx.android.synthetic.main.activity_pay.*

class PayActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initView() {
        // finish and return keep initView from wiring the views of a screen that is already
        // closing.
        if (!SPUtil.getInstance().getBoolean("islogin")) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            return
        }
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener { finish() })
        actionBar1.setCenterText(R.string.vip)
        pay.setOnClickListener {
            showLoading()
            // The loading state stays up across both the payment and the re-login, and only the
            // unpaid branch or done clears it.
            Billing.pay("vip") { paid ->
                if (!paid) {
                    dismissLoading()
                    toast(this, R.string.pay_unpaid)
                    return@pay
                }
                // Shared by both login routes: it closes the screen either way, toasting the
                // refusal message or the success text.
                val done: (String?) -> Unit = { error ->
                    dismissLoading()
                    toast(this, error ?: getString(R.string.pay_ok))
                    finish()
                }
                // Third-party users log in again with the saved openid. Others use the saved phone
                // and password, which loginByMobile takes as its defaults.
                if (SPUtil.getInstance().getBoolean("isloginbythird")) LoginUtils.otherLogin(done)
                else LoginUtils.loginByMobile(onDone = done)
            }
        }
    }
}
