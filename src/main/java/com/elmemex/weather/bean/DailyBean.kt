/*
 * Models one forecast day as nullable raw fields and turns them into display strings through
 * read-only properties, each returning an empty string when its source is null. Text lookups go
 * through WeatherApplication.application, so that field must be assigned before any string
 * resource is read. The companion compares a yyyy-MM-dd string against today's and tomorrow's
 * dates on the device clock.
 */
package com.elmemex.weather.bean

import android.text.format.DateUtils
import com.elmemex.weather.R
import com.elmemex.weather.WeatherApplication
import com.elmemex.weather.ui.activity.Language
import com.elmemex.weather.ui.activity.getLanguage
import com.elmemex.weather.utils.aqiToDegree
import com.elmemex.weather.utils.codeToWeatherImageId
import com.elmemex.weather.utils.codeToWeatherString
import com.elmemex.weather.utils.dateToWeek
import com.elmemex.weather.utils.fengDegree
import com.elmemex.weather.utils.fengXiang
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

class DailyBean {
    companion object {
        /**
         * Loaded once on first use and then reused; it is filled with a month value followed by a
         * day value.
         */
        private val dateResStr by lazy {
            WeatherApplication.application.getString(R.string.date)
        }
        /**
         * The formatter and the Date below are shared by every call and reset in place, so each
         * helper sets the time before formatting.
         */
        private val sdf = SimpleDateFormat("yyyy-MM-dd")
        private val date_ = Date()
        private fun getTodayDate():String{
            date_.time = System.currentTimeMillis()
            return sdf.format(date_)
        }

        private fun getTomorrowDate():String{
            // Tomorrow is taken as the current time plus 24 hours, formatted in the device time
            // zone.
            date_.time = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS
            return sdf.format(date_)
        }

        /**
         * This is an exact string match, so the input must be zero-padded yyyy-MM-dd; a month
         * written without its leading zero never matches.
         */
        fun isToday(date: String):Boolean{
            return getTodayDate() == date
        }

        fun isTomorrow(date: String):Boolean{
            return getTomorrowDate() == date
        }
    }

    var date:String? = null
    var skycon:String? = null
    var minTemperature:Double? = null
    var maxTemperature:Double? = null
    var aqiAvg:Double? = null
    var speedAvg:Double? = null
    var directionAvg:Double? = null
    var presAvg:Double? = null

    var ultravioletDesc:String? = null
    var comfortDesc:String? = null
    var carWashingDesc:String? = null
    var coldRiskDesc:String? = null
    var dressingDes:String? = null

    /**
     * Pattern "0" prints a whole number with no decimals, rounding half to even, e.g. 23.6 becomes
     * 24 and 2.5 becomes 2.
     */
    private val df = DecimalFormat("0")

    /**
     * Treats skycon as a weather code, and the lookup returns the string resource id that is
     * resolved here.
     */
    val skyconDes:String
        get() = WeatherApplication.application.getString(codeToWeatherString(skycon))

    val skyconIcon:Int
        get() = codeToWeatherImageId(skycon)

    val weekDes:String
        get() {
            return if(date != null) {
                dateToWeek("yyyy-MM-dd", date!!)
            }else{
                ""
            }
        }

    val dateDes:String
        get() {
            if(date != null) {
                // Splitting on '-' gives year, month and day. toInt drops leading zeros, so "07"
                // becomes 7, and a non-numeric part throws NumberFormatException.
                val split = date!!.split("-")
                if(split.size ==3){
                    val month = split[1].toInt()
                    val day = split[2].toInt()
                    // Any language other than zh_CN gets an English month name, while zh_CN keeps
                    // the numeric month; both go into the same resource pattern.
                    if(getLanguage() != Language.zh_CN) {
                    val monthStr = when(month){
                        1 -> "January"
                        2 -> "February"
                        3 -> "March"
                        4 -> "April"
                        5 -> "May"
                        6 -> "June"
                        7 -> "July"
                        8 -> "August"
                        9 -> "September"
                        10 -> "October"
                        11 -> "November"
                        12 -> "December"
                        else -> "Undecimber"
                    }
                        return String.format(dateResStr, monthStr, day.toString())
                    }else{
                        return String.format(dateResStr, month.toString(), day.toString())
                    }
                }
            }
            // Reached when the date is null or does not split into exactly three parts.
            return ""
        }

    val minTemperatureDes:String
        get() {
            return if(minTemperature != null){
                df.format(minTemperature!!)
            }else{
                ""
            }
        }

    val maxTemperatureDes:String
        get() {
            return if(maxTemperature != null){
                df.format(maxTemperature!!)
            }else{
                ""
            }
        }

    val aqiAvgDes:String
        get() {
            return if(aqiAvg != null){
                // Adding 0.5 before truncating rounds non-negative averages to the nearest
                // integer, e.g. 42.5 becomes 43 and 42.4 becomes 42.
                aqiToDegree((aqiAvg!!+0.5).toInt())
            }else{
                ""
            }
        }

    val speedAvgDes:String
        get() {
            return if(speedAvg != null){
                fengDegree(speedAvg!!)
            }else{
                ""
            }
        }

    val directionDes:String
        get() {
            return if(directionAvg != null){
                fengXiang(directionAvg!!)
            }else{
                ""
            }
        }

    val presAvgDes:String
        get() {
            // Divides by 1000 and shows a whole number with a kPa suffix, e.g. 101325 becomes
            // 101.325 and prints as "101kPa".
            return if(presAvg != null){
                "${df.format(presAvg!!/1000)}kPa"
            }else{
                ""
            }
        }
}
