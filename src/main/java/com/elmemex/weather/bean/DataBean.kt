package com.elmemex.weather.bean

/** The account server's plain answer: msg is "OK" on success, else the reason. */
class DataBean {
    var msg: String? = null
}
