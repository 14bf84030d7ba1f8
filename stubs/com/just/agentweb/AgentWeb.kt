// Small working replacement of AgentWeb over android.webkit.WebView: it puts a WebView with a
// progress line into the given parent, loads the URL there and goes back in its history.
package com.just.agentweb

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar

class AgentWeb private constructor(val webView: WebView) {

    /** Goes back one page; false when there is none. */
    fun back(): Boolean {
        if (!webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    class Builder(private val activity: Activity) {
        private lateinit var parent: ViewGroup
        private lateinit var layoutParams: ViewGroup.LayoutParams
        private var indicator: ProgressBar? = null

        fun setAgentWebParent(parent: ViewGroup, layoutParams: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            this.layoutParams = layoutParams
        }

        fun useDefaultIndicator() = apply {
            indicator = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
        }

        fun createAgentWeb() = this

        fun ready() = this

        fun go(url: String): AgentWeb {
            val webView = WebView(activity)
            webView.webViewClient = WebViewClient()
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    indicator?.progress = newProgress
                }
            }
            val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
            indicator?.let { page.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
            page.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            parent.addView(page, layoutParams)
            webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    companion object {
        fun with(activity: Activity) = Builder(activity)
    }
}
