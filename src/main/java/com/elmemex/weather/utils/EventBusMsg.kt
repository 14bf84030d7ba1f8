/*
 * EventBus message: a MsgType tag plus an object in data or values in bundle.
 */
package com.elmemex.weather.utils

import android.os.Bundle

class EventBusMsg {
    var type: MsgType? = null
    var data: Any? = null
    var bundle = Bundle()
}

enum class MsgType {
    addCity,
    deleteCity,
    chooseCity,
    changeBackground
}
