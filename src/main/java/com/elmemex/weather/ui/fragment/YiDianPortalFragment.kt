/*
 * Shows the news SDK's portal screen by placing a NewsPortalFragment into this fragment's
 * frameLayout container.
 */
package com.elmemex.weather.ui.fragment

import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.weather.R
import com.yidian.newssdk.exportui.NewsPortalFragment

class YiDianPortalFragment : BaseFragment() {
    override fun initView() {
        val newsPortalFragment = NewsPortalFragment()
        // Commits synchronously, and does not throw if the host's state was already saved.
        childFragmentManager.beginTransaction().replace(R.id.frameLayout, newsPortalFragment)
            .commitNowAllowingStateLoss()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_yi_dian_portal
    }
}
