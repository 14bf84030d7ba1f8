/*
 * Parses the user JSON saved by login on every call, so answers follow the latest save. With no
 * saved user, isVip is false and the expiry is "".
 */
package com.elmemex.weather.utils

import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.bean.UserBean

object GetDataUtils {
    private fun user(): UserBean? = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java)

    fun isVip() = user()?.data?.vip == true

    /** "yyyy-MM-dd HH:mm:ss", or "" for none. */
    fun vipExpireTime() = user()?.data?.vipExpireTime.orEmpty()
}
