package com.elmemex.weather.bean

/** The account server's answer to a login, saved as JSON under "userbean". */
class UserBean {
    var msg: String? = null
    var data: Data = Data()

    class Data {
        var id: Int = 0
        var username: String? = null
        var vip: Boolean = false
        var vipExpireTime: String? = null
    }
}
