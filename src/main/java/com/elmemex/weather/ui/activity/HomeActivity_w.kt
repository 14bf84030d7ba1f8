package com.elmemex.weather.ui.activity

/**
 * File-level mutable state shared by all users; starts as Language.zh_CN.
 */
var language: Language = Language.zh_CN
