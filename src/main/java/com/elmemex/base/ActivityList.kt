/*
 * Names three activities; each constant carries an activity class that must be assigned before
 * use.
 */
package com.elmemex.base

import android.app.Activity

enum class ActivityList {
    HomeActivity,
    SplashActivity,
    BootPageActivity;

    lateinit var cls: Class<out Activity>
}
