/*
 * Fans out app foreground and background events, raised by BaseApplication, to observers in the
 * order they were added; there is no removal, and an observer added twice is called twice.
 */
package com.elmemex.base.baseclass

import android.app.Activity

object ForegroundObserver {

    interface Observer {
        fun onForeground(activity: Activity?)
        fun onBackground(activity: Activity?)
    }

    private val observers = mutableListOf<Observer>()

    fun addObserver(observer: Observer) {
        observers.add(observer)
    }

    internal fun onForeground(activity: Activity?) = observers.forEach { it.onForeground(activity) }

    internal fun onBackground(activity: Activity?) = observers.forEach { it.onBackground(activity) }
}
