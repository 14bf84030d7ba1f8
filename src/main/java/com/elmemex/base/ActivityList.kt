package com.elmemex.base

import android.app.Activity

/** The app's key screens, registered by the application so library code can open them. */
enum class ActivityList {
    HomeActivity,
    SplashActivity,
    BootPageActivity;

    lateinit var cls: Class<out Activity>
}
