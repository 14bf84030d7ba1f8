/*
 * One city's weather page. It first paints the CityWeather JSON cached under the city's code, then
 * asks WeatherPresenter for fresh data, which comes back through showWeather, possibly in parts.
 * Each part fills its own block: current conditions plus a background change sent on the EventBus,
 * the hourly strip, and the daily list with today's indices. The presenter is attached in initView
 * and detached in onDestroyView, bracketing the view's life.
 */
package com.elmemex.weather.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.weather.R
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityWeather
import com.elmemex.weather.bean.DailyBean
import com.elmemex.weather.presenter.WeatherPresenter
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.utils.aqiToDegree
import com.elmemex.weather.utils.codeToWeatherImageId
import com.elmemex.weather.utils.codeToWeatherString
import com.elmemex.weather.utils.fengDegree
import com.elmemex.weather.utils.fengXiang
import kotlinx.android.synthetic.main.fragment_weather.*
import org.greenrobot.eventbus.EventBus
import kotlin.math.roundToInt

/**
 * One city's page: what was saved under its cityCode first, then the weather server's answers as
 * they come. Once all three are in, they are saved under the cityCode again.
 */
class WeatherFragmentNew : BaseFragment() {

    private val presenter = WeatherPresenter()
    /**
     * Parsed lazily from the JSON that newInstance put in the arguments, so it is read only after
     * the arguments exist.
     */
    private val city by lazy { GsonUtils.parseObject(arguments?.getString(CITY), CityBean::class.java) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_weather
    }

    override fun initView() {
        // Falls back to the location label when the name is null, or when it is empty on the
        // LOCATION_CODE entry. An empty name on any other city is shown as it is.
        cityName.text = city.cityName.takeUnless { it.isNullOrEmpty() && city.cityCode == LOCATION_CODE }
            ?: getString(R.string.location_city)
        // The cache is painted before the request, so a page seen before shows data at once. With
        // no cache, nothing is drawn until the first answer.
        GsonUtils.parseObject(SPUtil.getInstance().getString(city.cityCode), CityWeather::class.java)?.let { show(it) }
        presenter.attachView(this)
        presenter.request(city)
    }

    fun showWeather(weather: CityWeather) {
        // Only a complete answer is cached, so a partial one never overwrites a full cached set;
        // partial answers are still shown.
        if (weather.realTimeBean != null && weather.daily != null && weather.hourly != null) {
            SPUtil.getInstance().putString(city.cityCode, GsonUtils.parseToJsonString(weather))
        }
        show(weather)
    }

    private fun show(weather: CityWeather) {
        // Each block is skipped when its part is missing, which leaves whatever the cache drew in
        // place.
        weather.realTimeBean?.result?.let { now ->
            temperature.text = now.temperature?.let { "${it.roundToInt()}°" }
            sky.setText(codeToWeatherString(now.skycon))
            skyIcon.setImageResource(codeToWeatherImageId(now.skycon))
            aqi.text = now.aqi?.let { "AQI ${it.roundToInt()} ${aqiToDegree(it.roundToInt())}" }
            // A missing direction or speed counts as 0 degrees and 0 km/h.
            wind.text = now.wind?.let { "${fengXiang(it.direction ?: 0.0)} ${fengDegree(it.speed ?: 0.0)}" }
            // Without a sky code no background message is sent; the text fields above are already
            // set.
            val skycon = now.skycon ?: return@let
            EventBus.getDefault().post(EventBusMsg().apply {
                type = MsgType.changeBackground
                bundle.putString("city_code", city.cityCode)
                // Any code containing RAIN is collapsed to RAIN for the background, so
                // MODERATE_RAIN becomes RAIN and CLOUDY stays CLOUDY. city_code lets the receiver
                // tell which page sent it.
                bundle.putString("city_sky", if (skycon.contains("RAIN")) "RAIN" else skycon)
            })
        }
        weather.hourly?.result?.hourly?.let { hourly ->
            hourlyList.removeAllViews()
            // Rows are rebuilt after removeAllViews, so repeated answers don't stack. Rows follow
            // the sky series, and temperatures are matched by index, left blank where that series
            // is shorter.
            hourly.skycon.orEmpty().forEachIndexed { i, hour ->
                val item = LayoutInflater.from(context).inflate(R.layout.item_hourly, hourlyList, false)
                // Keeps the text after the first space, the time of a "date time" value; with no
                // space the whole value is kept.
                item.findViewById<TextView>(R.id.hour).text = hour.datetime?.substringAfter(" ")
                item.findViewById<ImageView>(R.id.hourSky).setImageResource(codeToWeatherImageId(hour.value))
                item.findViewById<TextView>(R.id.hourTemperature).text =
                    hourly.temperature?.getOrNull(i)?.value?.let { "${it.roundToInt()}°" }
                hourlyList.addView(item)
            }
        }
        // Rebuilt the same way as the hourly strip, one inflated row per day.
        weather.daily?.toDailyBeans()?.let { days ->
            dailyList.removeAllViews()
            days.forEach { dailyList.addView(dailyRow(it)) }
            // The first day supplies the life indices; an empty list leaves them as they were.
            days.firstOrNull()?.let {
                ultraviolet.text = getString(R.string.ultraviolet, it.ultravioletDesc.orEmpty())
                comfort.text = getString(R.string.comfort, it.comfortDesc.orEmpty())
                carWashing.text = getString(R.string.car_washing, it.carWashingDesc.orEmpty())
                coldRisk.text = getString(R.string.cold_risk, it.coldRiskDesc.orEmpty())
                dressing.text = getString(R.string.dressing, it.dressingDes.orEmpty())
            }
        }
    }

    private fun dailyRow(day: DailyBean) = LayoutInflater.from(context).inflate(R.layout.item_daily, dailyList, false).apply {
        val date = day.date.orEmpty()
        // Today and tomorrow get their own words and other days use weekDes. A missing date is
        // checked as "".
        val week = when {
            DailyBean.isToday(date) -> getString(R.string.today)
            DailyBean.isTomorrow(date) -> getString(R.string.tomorrow)
            else -> day.weekDes
        }
        findViewById<TextView>(R.id.dayDate).text = "${day.dateDes} $week"
        findViewById<ImageView>(R.id.daySky).setImageResource(day.skyconIcon)
        findViewById<TextView>(R.id.daySkyText).text = day.skyconDes
        findViewById<TextView>(R.id.dayTemperature).text = "${day.minTemperatureDes}~${day.maxTemperatureDes}°"
        findViewById<TextView>(R.id.dayDetail).text =
            "${day.aqiAvgDes}  ${day.directionDes} ${day.speedAvgDes}  ${day.presAvgDes}"
    }

    override fun onDestroyView() {
        presenter.detachView()
        super.onDestroyView()
    }

    companion object {
        private const val CITY = "city"

        /**
         * Arguments survive fragment recreation, so the city is kept there as JSON. latitude and
         * longitude are stored too, though this class reads only CITY.
         */
        fun newInstance(city: CityBean) = WeatherFragmentNew().apply {
            arguments = Bundle().apply {
                putString(CITY, GsonUtils.parseToJsonString(city))
                putString("latitude", city.latitude)
                putString("longitude", city.longitude)
            }
        }
    }
}
