/*
 * Login form: it checks that both fields are filled, shows a loading state, and hands phone and
 * password to LoginUtils. On success it closes; on refusal it toasts the server's message.
 */
package com.elmemex.weather.ui.activity

import android.view.View
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.utils.LoginUtils
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView() {
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener { finish() })
        actionBar1.setCenterText(R.string.login)
        login.setOnClickListener {
            // Only the phone is trimmed; the password is sent exactly as typed, so spaces in it
            // count.
            val mobile = phone.text.toString().trim()
            val pwd = password.text.toString()
            if (mobile.isEmpty() || pwd.isEmpty()) {
                toast(this, R.string.login_empty)
                return@setOnClickListener
            }
            showLoading()
            // HttpUtils posts the answer to the main thread, so this callback can dismiss the
            // loading state and toast directly.
            LoginUtils.loginByMobile(mobile, pwd) { error ->
                dismissLoading()
                if (error == null) {
                    toast(this, R.string.login_ok)
                    finish()
                } else {
                    toast(this, error)
                }
            }
        }
    }
}
