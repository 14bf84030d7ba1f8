/*
 * JSON model of a daily forecast in which each quantity is its own list of per-day entries;
 * toDailyBeans turns these parallel lists into one DailyBean per day.
 */
package com.elmemex.weather.bean

class WeatherDailyBean {
    var result: Result? = null

    class Result {
        var daily: Daily? = null
    }

    class Daily {
        var skycon: List<DateValue>? = null
        var temperature: List<DateRange>? = null
        var aqi: List<DateRange>? = null
        var wind: List<DateWind>? = null
        var pres: List<DateRange>? = null
        var ultraviolet: List<DateIndex>? = null
        var comfort: List<DateIndex>? = null
        var carWashing: List<DateIndex>? = null
        var coldRisk: List<DateIndex>? = null
        var dressing: List<DateIndex>? = null
    }

    class DateValue {
        var date: String? = null
        var value: String? = null
    }

    class DateRange {
        var date: String? = null
        var max: Double? = null
        var min: Double? = null
        var avg: Double? = null
    }

    class DateWind {
        var date: String? = null
        /**
         * Reuses the realtime Wind shape, whose speed and direction feed each day.
         */
        var avg: WeatherRealTimeBean.Wind? = null
    }

    class DateIndex {
        var date: String? = null
        var desc: String? = null
    }

    /**
     * The skycon list sets the number of days; every other list is read at the same index with
     * getOrNull, so a shorter or missing list leaves that field null. Example: 5 skycon entries
     * and 3 temperature entries give 5 beans, the last 2 with null temperatures.
     */
    fun toDailyBeans(): List<DailyBean> {
        // No result or no daily block gives an empty list.
        val daily = result?.daily ?: return emptyList()
        return daily.skycon.orEmpty().mapIndexed { i, sky ->
            DailyBean().apply {
                date = sky.date
                skycon = sky.value
                minTemperature = daily.temperature?.getOrNull(i)?.min
                maxTemperature = daily.temperature?.getOrNull(i)?.max
                aqiAvg = daily.aqi?.getOrNull(i)?.avg
                speedAvg = daily.wind?.getOrNull(i)?.avg?.speed
                directionAvg = daily.wind?.getOrNull(i)?.avg?.direction
                presAvg = daily.pres?.getOrNull(i)?.avg
                ultravioletDesc = daily.ultraviolet?.getOrNull(i)?.desc
                comfortDesc = daily.comfort?.getOrNull(i)?.desc
                carWashingDesc = daily.carWashing?.getOrNull(i)?.desc
                coldRiskDesc = daily.coldRisk?.getOrNull(i)?.desc
                dressingDes = daily.dressing?.getOrNull(i)?.desc
            }
        }
    }
}
