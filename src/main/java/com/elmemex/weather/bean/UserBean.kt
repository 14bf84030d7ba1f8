/*
 * User response; data starts as an empty Data, so it stays non-null unless the JSON sets it null.
 */
package com.elmemex.weather.bean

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
