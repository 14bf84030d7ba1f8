package com.elmemex.weather.ui.activity

/**
 * Process-wide language setting. ChooseCityActivity picks its city table and hot-city visibility
 * from it.
 */
var language = Language.zh_CN
