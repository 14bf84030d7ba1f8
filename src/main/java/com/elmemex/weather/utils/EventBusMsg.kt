package com.elmemex.weather.utils

import android.os.Bundle

/** What the screens tell each other through EventBus. */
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
