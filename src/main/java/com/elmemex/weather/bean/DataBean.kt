/*
 * Response carrying only a msg string, read to judge a request's outcome.
 */
package com.elmemex.weather.bean

class DataBean {
    var msg: String? = null
}
