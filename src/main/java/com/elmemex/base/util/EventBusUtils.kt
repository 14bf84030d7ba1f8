/*
 * Registers subscribers with the default EventBus, skipping any already registered, since a second
 * register call throws.
 */
package com.elmemex.base.util

import org.greenrobot.eventbus.EventBus

object EventBusUtils {
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
