/*
 * Both login routes go through login, which posts method=login and counts only msg "OK" as
 * success. On success it marks the user logged in, saves the raw response as userbean along with
 * the vip flag, and then runs the route's own save step. Only after that does it report null.
 */
package com.elmemex.weather.utils

import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.bean.UserBean

/** Logs in at the account server and saves the user; onDone gets null or the refusal's message. */
object LoginUtils {

    /**
     * The defaults reuse the saved credentials, so a caller such as PayActivity can log in again
     * without asking the user.
     */
    fun loginByMobile(
        mobile: String = SPUtil.getInstance().getString("username", ""),
        password: String = SPUtil.getInstance().getString("userpwd", ""),
        onDone: ((error: String?) -> Unit)? = null
    ) {
        // The credentials are saved only after success, so a wrong password never replaces the
        // stored pair.
        login(mapOf("mobile" to mobile, "password" to password), onDone) {
            putString("username", mobile)
            putString("userpwd", password)
        }
    }

    fun otherLogin(onDone: ((error: String?) -> Unit)? = null) {
        val sp = SPUtil.getInstance()
        // Re-sends the saved openid and logintype, with missing ones sent as empty strings.
        // isloginbythird is set only once the login succeeds.
        login(mapOf("openid" to sp.getString("openid", ""), "logintype" to sp.getString("logintype", "")), onDone) {
            putBoolean("isloginbythird", true)
        }
    }

    private fun login(params: Map<String, String>, onDone: ((String?) -> Unit)?, save: SPUtil.() -> Unit) {
        HttpUtils.getData(params, "login", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String?) {
                val user = GsonUtils.parseObject(response, UserBean::class.java)
                // Any msg other than OK, none included, is a refusal; the message passed on is
                // msg, or else the raw body.
                if (user?.msg != "OK") {
                    onDone?.invoke(user?.msg ?: response)
                    return
                }
                // A success answer must carry data, whose vip value becomes isvip.
                SPUtil.getInstance().apply {
                    putBoolean("islogin", true)
                    putString("userbean", response)
                    putBoolean("isvip", user.data.vip)
                    save()
                }
                onDone?.invoke(null)
            }

            override fun onFailure(msg: String?, e: Exception?) {
                onDone?.invoke(msg)
            }
        })
    }
}
