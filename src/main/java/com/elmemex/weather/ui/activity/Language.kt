package com.elmemex.weather.ui.activity

/** The app's languages; the name is the weather server's lang parameter. */
enum class Language {
    zh_CN,
    en_US
}

fun getLanguage() = language

fun setLanguage(value: Language) {
    language = value
}
