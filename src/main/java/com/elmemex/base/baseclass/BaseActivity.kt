/*
 * Base activity that applies a stored font scale, inflates the layout from getLayoutId, then calls
 * initView and initData in that order; subclasses fill in those hooks. It also offers a lazily
 * created loading dialog and helpers to show or hide several views at once.
 */
package com.elmemex.base.baseclass

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.base.widget.LoadingDialog

abstract class BaseActivity : AppCompatActivity() {

    companion object {
        const val FONT_SCALE_KEY = "font_scale"
    }

    /**
     * Set to this in onCreate; reading it earlier throws.
     */
    lateinit var mContext: Context

    val loadingDialog by lazy { LoadingDialog(this) }

    abstract fun getLayoutId(): Int

    open fun initView() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        // Applied before setContentView so inflated views pick it up; a missing or non-numeric
        // value such as "abc" keeps the system scale.
        SPUtil.getInstance().getString(FONT_SCALE_KEY)?.toFloatOrNull()?.let {
            resources.configuration.fontScale = it
            @Suppress("DEPRECATION")
            resources.updateConfiguration(resources.configuration, resources.displayMetrics)
        }
        setContentView(getLayoutId())
        initView()
        initData()
    }

    fun gone(vararg views: View) = views.forEach { it.visibility = View.GONE }

    fun visible(vararg views: View) = views.forEach { it.visibility = View.VISIBLE }

    open fun showLoading() = loadingDialog.show()

    open fun dismissLoading() = loadingDialog.dismiss()
}
