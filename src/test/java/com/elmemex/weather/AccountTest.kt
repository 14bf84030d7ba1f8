/*
 * Robolectric tests of the account screens: settings, login, logout and account deletion, payment,
 * the about page and feedback. Each test drives the real activities through start and clicks, and
 * writes the user state straight into SPUtil. It then checks toasts, started screens, saved flags
 * and the form bodies the server received. The payment test replaces Billing with a shadow whose
 * result the test controls.
 */
package com.elmemex.weather

import android.app.AlertDialog
import android.content.Intent
import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import billing.Billing
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.feedback.SendFeedbackActivity
import com.elmemex.weather.ui.activity.AboutActivity
import com.elmemex.weather.ui.activity.DesktopZSActivity
import com.elmemex.weather.ui.activity.LoginActivity
import com.elmemex.weather.ui.activity.PayActivity
import com.elmemex.weather.ui.activity.SettingActivity
import com.elmemex.weather.ui.activity.WebViewActivity
import com.elmemex.weather.utils.GetDataUtils
import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_feedback.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_pay.*
import kotlinx.android.synthetic.main.activity_setting.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * A successful login answer for a vip user with id 7. It is used both as the saved userbean
     * and as the server's answer, and replacing true with false makes it non-vip.
     */
    private val vip = """{"msg":"OK","data":{"id":7,"username":"13800000000","vip":true,"vipExpireTime":"2027-01-01 00:00:00"}}"""
    private val sp = SPUtil.getInstance()

    /**
     * Writes the prefs a real login leaves, except isvip, so a test starts logged in without any
     * request.
     */
    private fun logIn(user: String = vip) = sp.run {
        putBoolean("islogin", true)
        putString("username", "13800000000")
        putString("userpwd", "pw")
        putString("userbean", user)
    }

    /**
     * True once the latest toast shows the given string.
     */
    private fun toast(res: Int) = Device.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(res) }

    /**
     * The first wait always runs its full period, since the condition never holds, letting the
     * dialog appear. Then the positive button of the dialog fragment under tag is pressed, and the
     * second wait lets its effects settle.
     */
    private fun answer(activity: SettingActivity, tag: String) {
        Device.waitFor(100) { false }
        ((activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Device.waitFor(100) { false }
    }

    @Test
    fun settingsShowsTheUserAndOpensItsRows() {
        var settings = start(SettingActivity::class.java)
        // Logged out, the name row invites a login, the vip row is hidden, and the delete row and
        // banner ad are shown.
        assertEquals("立即登录", settings.tv_user_name.text)
        assertTrue(!settings.rl_mine_vip.isShown && settings.delete_user.isShown && settings.bannerAd.isShown)
        // Each row must start its own screen; startedBy is compared with that screen's class name.
        mapOf(settings.rl_user to LoginActivity::class.java, settings.rl_about_us to AboutActivity::class.java,
            settings.rl_mine_feedback to SendFeedbackActivity::class.java, settings.floatViewSetting to DesktopZSActivity::class.java)
            .forEach { (row, screen) -> row.performClick(); assertEquals(screen.name, startedBy(settings)) }
        // Logged in as vip with ads switched on: the name is the phone, and the expiry shows
        // without its time part. The ad is hidden even though ad_switch is true.
        logIn()
        sp.putBoolean("ad_switch", true)
        settings = start(SettingActivity::class.java)
        assertEquals("13800000000 会员到期时间: 2027-01-01", "${settings.tv_user_name.text} ${settings.tv_me_tip.text}")
        assertTrue(settings.rl_mine_vip.isShown && !settings.bannerAd.isShown)
        // A third-party user with no phone and no name is shown by its id.
        logIn("""{"data":{"id":9}}""")
        sp.putString("username", "")
        sp.putBoolean("isloginbythird", true)
        assertEquals("用户9", start(SettingActivity::class.java).tv_user_name.text)
    }

    @Test
    fun loginRefusesEmptyFieldsShowsRefusalsAndSavesTheUser() {
        val login = start(LoginActivity::class.java)
        login.login.performClick()
        // An empty form toasts and sends nothing.
        assertTrue(toast(R.string.login_empty) && server.requestCount == 0)
        answers["login"] = """{"msg":"密码错误"}"""
        login.phone.setText("13800000000")
        login.password.setText("pw")
        login.login.performClick()
        // A refusal's msg is toasted as is, and no login is saved.
        assertTrue(Device.waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" } && !sp.getBoolean("islogin"))
        answers["login"] = vip
        login.login.performClick()
        assertTrue(Device.waitFor { login.isFinishing })
        // The body follows HttpUtils' order: method first, then params sorted by name.
        assertEquals("method=login&mobile=13800000000&password=pw", server.takeRequest().body.readUtf8())
        // Success saves the login, the vip flag and the password, and GetDataUtils reads the new
        // user.
        assertTrue(sp.getBoolean("islogin") && sp.getBoolean("isvip") && sp.getString("userpwd") == "pw" && GetDataUtils.isVip())
    }

    @Test
    fun logoutAndDeleteAccountClearTheUser() {
        logIn()
        val settings = start(SettingActivity::class.java)
        settings.rl_user.performClick()
        // When logged in, the user row opens a confirmation dialog that logs out.
        answer(settings, "退出登录")
        assertTrue(settings.tv_user_name.text == "立即登录" && !sp.getBoolean("islogin"))
        logIn()
        // Any msg other than OK fails the deletion and keeps the login.
        answers["passport.unregister"] = """{"msg":"NO"}"""
        settings.delete_user.performClick()
        answer(settings, "注销")
        assertTrue(Device.waitFor { ShadowToast.getTextOfLatestToast() == "注销失败" } && sp.getBoolean("islogin"))
        answers["passport.unregister"] = """{"msg":"OK"}"""
        settings.delete_user.performClick()
        answer(settings, "注销")
        assertTrue(Device.waitFor { ShadowToast.getTextOfLatestToast() == "注销成功" })
        // The deletion request sends the saved user's id, 7.
        assertEquals("method=passport.unregister&id=7", server.takeRequest().body.readUtf8())
        assertTrue(!sp.getBoolean("islogin"))
    }

    /**
     * The billing package must be listed in instrumentedPackages for Robolectric to apply the
     * shadow to it.
     */
    @Test
    @Config(shadows = [TestBilling::class], instrumentedPackages = ["billing"])
    fun payNeedsALoginAndRefreshesTheUserOnlyOncePaid() {
        // Without a login, pay forwards to LoginActivity and closes.
        val first = start(PayActivity::class.java)
        assertTrue(startedBy(first) == LoginActivity::class.java.name && first.isFinishing)
        // Logged in but not vip. The next login answer is vip, so only a re-login after paying can
        // make the user vip.
        logIn(vip.replace("true", "false"))
        answers["login"] = vip
        val pay = start(PayActivity::class.java)
        pay.pay.performClick()
        // An unpaid result toasts, makes no request and leaves the user non-vip.
        assertTrue(toast(R.string.pay_unpaid) && server.requestCount == 0 && !GetDataUtils.isVip())
        // paid lives in the companion, so the shadow reads the new value on the next pay.
        TestBilling.paid = true
        pay.pay.performClick()
        assertTrue(Device.waitFor { pay.isFinishing } && GetDataUtils.isVip())
    }

    /**
     * Replaces Billing.pay with one that calls back at once with paid.
     */
    @Implements(Billing::class)
    class TestBilling {
        @Implementation
        fun pay(product: String, onResult: (Boolean) -> Unit) = onResult(paid)

        companion object { var paid = false }
    }

    @Test
    fun aboutOpensTheAgreementInAWebPageThatGoesBackFirst() {
        val about = start(AboutActivity::class.java)
        assertEquals("1.0", about.version.text)
        about.agreement.performClick()
        val intent = shadowOf(about).nextStartedActivity
        // The intent started by the about screen is replayed to start the WebViewActivity.
        val web = start(WebViewActivity::class.java, intent)
        val page = Device.views(web.window.decorView).filterIsInstance<WebView>().single()
        assertEquals("file:///android_asset/agreement.html", shadowOf(page).lastLoadedUrl)
        // With two entries pushed, the first back stays in the page and the second closes the
        // screen.
        listOf("agreement", "next").forEach { shadowOf(page).pushEntryToHistory(it) }
        web.onBackPressed()
        assertTrue(!web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun feedbackNeedsTextAndClosesOnceSent() {
        val feedback = start(SendFeedbackActivity::class.java)
        feedback.send.performClick()
        // Without text, feedback toasts and sends nothing. With text and an OK answer, it toasts
        // and closes.
        assertTrue(toast(R.string.feedback_empty) && server.requestCount == 0)
        answers["feedback"] = """{"msg":"OK"}"""
        feedback.content.setText("好用")
        feedback.send.performClick()
        assertTrue(toast(R.string.feedback_ok) && feedback.isFinishing)
    }
}
