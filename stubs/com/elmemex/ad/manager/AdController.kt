// Stand-in for the ad module's controller: it is built like the real one and shows no ad.
package com.elmemex.ad.manager

import android.app.Activity
import android.view.ViewGroup

class AdController private constructor() {

    fun show() {}

    class Builder(activity: Activity, pageName: String) {
        fun setContainer(container: ViewGroup) = this

        fun setBannerContainer(container: ViewGroup) = this

        fun create() = AdController()
    }
}
