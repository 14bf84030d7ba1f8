/*
 * Languages the app offers; the current choice is read and written through getLanguage and
 * setLanguage.
 */
package com.elmemex.weather.ui.activity

enum class Language {
    zh_CN,
    en_US
}

fun getLanguage() = language

fun setLanguage(value: Language) {
    language = value
}
