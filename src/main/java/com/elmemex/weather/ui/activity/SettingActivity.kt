/*
 * Shows the settings screen and manages the signed-in state stored in SPUtil. Clicks route to
 * login, logout, VIP purchase, about, feedback, text size and a desktop-widget screen. onResume
 * rebuilds the user header, the banner ad visibility and the account-deletion entry from the
 * stored flags on every return. Logout and account deletion both clear the same set of stored keys
 * through deleteData. The deletion request reports back through msg and handler, which hide the
 * loading dialog and update the header.
 */
package com.elmemex.weather.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.Toast

import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.PackageUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtil
import com.elmemex.base.util.statusbarutil.StatusBarUtil
import com.elmemex.weather.R
import com.elmemex.weather.bean.DataBean
import com.elmemex.weather.bean.UserBean
import com.elmemex.weather.dialog.DialogDeleteUser
import com.elmemex.weather.dialog.DialogExitLogin
import com.elmemex.weather.feedback.SendFeedbackActivity
import com.elmemex.weather.ui.AbstractHomeActivity
import com.elmemex.weather.utils.GetDataUtils
import com.elmemex.weather.utils.HttpUtils

import kotlinx.android.synthetic.main.activity_setting.*

import java.util.TreeMap

class SettingActivity : BaseActivity(), View.OnClickListener {


    /**
     * Name shown in the header, rebuilt in each onResume.
     */
    var userName = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)

        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener {
            finish()
        })
        actionBar1.setCenterText(R.string.setting)

        rl_user.setOnClickListener(this)
        rl_mine_vip.setOnClickListener(this)
        rl_about_us.setOnClickListener(this)
        rl_mine_feedback.setOnClickListener(this)

        // Sets a flag on AbstractHomeActivity and closes this screen, so the home screen can show
        // its text-size control when it returns.
        textSizeSetting.setOnClickListener {
            AbstractHomeActivity.showTextSizeSet = true
            finish()
        }

        floatViewSetting.setOnClickListener {

            startActivity(Intent(this,DesktopZSActivity::class.java))

        }

        // The banner is shown here once, but onResume hides or shows its containers again on each
        // resume depending on VIP status.
        val ad = AdController.Builder(this, "setting_page")
                .setContainer(frameLayout)
                .setBannerContainer(bannerAd)
                .create()
        ad.show()


        // The VIP row is hidden unless the stored "ad_switch" flag is true; a missing key counts
        // as false.
        if (!SPUtil.getInstance().getBoolean("ad_switch")) {
            rl_mine_vip.visibility = View.GONE
        }


    }

    override fun onClick(v: View?) {
        when (v) {
            rl_user -> {
                // A user counts as signed in if either the password-login or the third-party-login
                // flag is set, so signed-in users get the logout dialog instead of the login
                // screen.
                if (SPUtil.getInstance().getBoolean("islogin", false) || SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                    exitLogin()
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
            rl_mine_vip -> {
                if (GetDataUtils.isVip()) {
                    Toast.makeText(mContext, "您已成为VIP", Toast.LENGTH_SHORT).show()
                } else {
                    startActivity(Intent(this, PayActivity::class.java))
                }

            }
            rl_about_us -> {
                startActivity(Intent(this, AboutActivity::class.java))
            }
            rl_mine_feedback -> {
                startActivity(Intent(this, SendFeedbackActivity::class.java))
            }

        }
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()

        // Only the "islogin" flag decides the header here, unlike onClick, which also accepts
        // "isloginbythird".
        if (!SPUtil.getInstance().getBoolean("islogin", false)) {
            tv_user_name.text = "立即登录"
            tv_me_tip.text = "登录后享受更多服务"
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
        } else {
            // For a third-party login with no stored username, a name is built from the prefix
            // "用户" and the id in the stored "userbean" JSON.
            if (SPUtil.getInstance().getString("username", "") == "" && SPUtil.getInstance().getBoolean("isloginbythird", false))
                userName =
                        "用户" + GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java).data.id
            else
                userName = SPUtil.getInstance().getString("username", "")
            tv_user_name.text = userName
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_2)
            if (GetDataUtils.isVip()) {
                var expireText = ""
                try {
                    val expTime = GetDataUtils.vipExpireTime()
                    // Removes the time part after the last space, e.g. "2030-05-01 12:00:00"
                    // becomes "2030-05-01" with year "2030". If a substring call throws,
                    // expireText keeps whatever value it had reached: "" or the date part.
                    expireText = expTime.substring(0, expTime.lastIndexOf(" "))

                        val year = expireText.substring(0, expireText.indexOf("-"))

                        // An expiry year of 2023 is shown as a permanent membership
                        if (year == "2023") {
                            expireText = "永久"
                        }

                }catch (e:Exception){

                }
                tv_me_tip.text = "会员到期时间: " + expireText
            } else {
                tv_me_tip.text = "开通VIP享受更多服务"
            }
        }

//        广告位视图控制

        if (GetDataUtils.isVip()) {
            // VIP users get no banner or ad frame; everyone else has both containers made visible
            // again.
            gone(bannerAd,frameLayout)
        } else {
            visible(bannerAd,frameLayout)
        }

        // The account deletion entry is only offered on the "_oppo" channel

        if (PackageUtils.getMetaData(this, "CHANNEL") == "_oppo") {
            visible(delete_user)
            // The click handler is attached again on every resume, and only "islogin" is checked
            // before the deletion dialog opens.
            delete_user.setOnClickListener {
                if (SPUtil.getInstance().getBoolean("islogin")) {
                    deleteUser()
                } else {
                    ToastUtil.showShortToast("未登录")
                }
            }
        } else {
            gone(delete_user)
        }



    }

    //退出登录
    private fun exitLogin() {
        // Confirming clears the stored session and resets the header to the signed-out text
        // without reloading the screen.
        val dialog = DialogExitLogin()
        dialog.show(supportFragmentManager, "退出登录")
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {
                deleteData()
                dialog.dismiss()
                Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show()
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    private fun deleteUser() {
        val user = DialogDeleteUser()
        user.show(supportFragmentManager, "注销")
        user.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                // If the stored "userbean" cannot be parsed, mid stays an empty string and the
                // request is still sent with that id.
                var mid = ""

                try {
                    val userBean =
                            GsonUtils.parseObject(
                                    SPUtil.getInstance().getString("userbean"),
                                    UserBean::class.java
                            )
                    mid = "" + userBean.data.id
                } catch (e: java.lang.Exception) {
                }

                val params = TreeMap<String, String>()
                params["id"] = mid

                // The loading dialog stays up until handler receives one of the result codes from
                // msg.
                loadingDialog.setTitleText("注销中...")
                loadingDialog.show()

                HttpUtils.getData(
                        params,
                        "passport.unregister",
                        object : HttpUtils.RequestCallback {
                            // A reply whose msg is "OK" clears local session data and posts code
                            // 0. Any other msg posts 1, and a reply that cannot be parsed posts 2.
                            override fun onSuccess(response: String?) {
                                LogUtils.e("注销------------->" + response!!)
                                try {
                                    val bean: DataBean =
                                            GsonUtils.parseObject(response, DataBean::class.java)
                                    val resultCode = bean.msg
                                    if (resultCode == "OK") {
                                        deleteData()
                                        msg(0)
                                    } else msg(1)
                                } catch (e: java.lang.Exception) {
                                    msg(2)
                                }
                            }

                            override fun onFailure(msg: String?, e: Exception?) {
                                // Qualified with this@SettingActivity because the parameter named
                                // msg hides the activity method.
                                this@SettingActivity.msg(1)
                            }
                        })
                // Closes the confirmation dialog right after the request is started, before any
                // response arrives.
                user.dismiss()
            }

            override fun no() {
                user.dismiss()
            }
        })
    }

    /**
     * Shared by logout and successful deletion. It resets every login and remember flag to false
     * and clears the stored ids, names, password and user JSON to empty strings.
     */
    internal fun deleteData() {
        SPUtil.getInstance().putBoolean("islogin", false)
        SPUtil.getInstance().putBoolean("iscode", false)
        SPUtil.getInstance().putBoolean("isrememberpwd", false)
        SPUtil.getInstance().putBoolean("isrememberuser", false)
        SPUtil.getInstance().putBoolean("isloginbythird", false)
        SPUtil.getInstance().putBoolean("isvip", false)
        SPUtil.getInstance().putString("openid", "")
        SPUtil.getInstance().putString("logintype", "")
        SPUtil.getInstance().putString("userbean", "")
        SPUtil.getInstance().putString("username", "")
        SPUtil.getInstance().putString("userpwd", "")
        SPUtil.getInstance().putString("othername", "")
    }

    /**
     * Sends a result code to handler, so the UI work in its callback runs on the looper of the
     * thread that created this activity, whatever thread invoked the HTTP callback.
     */
    internal fun msg(num: Int) {
        val message = Message.obtain()
        message.what = num
        handler.sendMessage(message)
    }

    /**
     * Codes: 0 means deletion succeeded and resets the header, 1 means the server refused or the
     * request failed, and 2 means the reply could not be parsed. Returning false leaves the
     * message unhandled for Handler's own handleMessage.
     */
    var handler: Handler = Handler(Handler.Callback { msg ->
        loadingDialog.dismiss()
        when (msg.what) {
            0 -> {
                ToastUtil.showShortToast("注销成功")
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }
            1 -> ToastUtil.showShortToast("注销失败")
            2 -> ToastUtil.showToast("请求失败，请重试")
        }
        false
    })

}
