/*
 * Hosts one weather page per saved city in a ViewPager and keeps that city list, the shared
 * showCitys list from ManageCityActivity, in step with location results and EventBus messages. On
 * start it picks the app language from the system locale and restores saved cities from SPUtil. It
 * then either starts an AMap location fix, which puts the located city in slot 0, or opens
 * ChooseCityActivity when there is no permission and no city. Add, delete, choose and background
 * messages arrive through EventBus subscribers, and every list change goes through
 * WeatherPageAdapter.notifyDataSetChanged, which also refreshes the indicator and writes the list
 * back to SPUtil as JSON.
 */
package com.elmemex.weather.ui.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Service
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.elmemex.base.util.EventBusUtils
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.statusbarutil.StatusBarUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.base.CITYS_INFO
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.AbstractHomeActivity
import com.elmemex.weather.ui.activity.ManageCityActivity.Companion.showCitys
import com.elmemex.weather.ui.fragment.WeatherFragmentNew
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.wight.BitmapTypeImpl
import com.elmemex.weather.wight.RainTypeImpl
import kotlinx.android.synthetic.main.fragment_home_new.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * App-wide language flag read by ChooseCityActivity to pick its CSV and decide on its hot-city
 * grid; it starts as zh_CN until initView inspects the locale.
 */
var language = Language.zh_CN

class HomeActivity : AbstractHomeActivity() {
    private val pageAdapter by lazy { WeatherPageAdapter(supportFragmentManager) }
    /**
     * Fragment cache indexed like showCitys; WeatherPageAdapter.getItem reuses an entry only when
     * its latitude and longitude arguments still match the city at that position.
     */
    private val childFragment by lazy { arrayListOf<Fragment>() }
    private val locationManager by lazy {
        getSystemService(Service.LOCATION_SERVICE) as LocationManager
    }
    /**
     * Fires when the allowed location providers setting changes; if any of the GPS, network or
     * passive providers is on afterwards, a new location fix starts.
     */
    private val mGpsMonitor: ContentObserver = object : ContentObserver(null) {
        override fun onChange(selfChange: Boolean) {
            super.onChange(selfChange)
            val gpsEnable = listOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER
            ).any {
                locationManager.isProviderEnabled(
                    it
                )
            }
            if (gpsEnable) {
                locationClient()//开始定位
            }
        }
    }
    /**
     * Last sky value per cityCode from changeBackground, so swiping back to a page can restore its
     * background without waiting for a new message.
     */
    private val savedBackground by lazy { hashMapOf<String, String>() }
    private val rain by lazy { RainTypeImpl(this,dynamic) }
    private val bitmapType by lazy { BitmapTypeImpl(this, dynamic) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_new
    }

    override fun initView() {
        super.initView()

            //检测GPS重新打开
            contentResolver.registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED),
                false, mGpsMonitor
            )
        StatusBarUtil.setTranslucentStatus(this)
        //switch language
        val currentLanguage = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            resources.configuration.locales[0]
        } else {
            resources.configuration.locale
        }).language
        // Any language code containing "zh" maps to zh_CN and every other code of two or more
        // letters maps to en_US; a shorter code leaves the current value unchanged.
        if (currentLanguage.length >= 2) {
            if (currentLanguage.contains("zh")) {
                setLanguage(Language.zh_CN)
            } else {
                setLanguage(Language.en_US)
            }
        }
        EventBusUtils.register(this)
        SPUtil.getInstance().getString(CITYS_INFO)?.let {
            // showCitys is a companion list that can outlive this activity, so the stored copy is
            // loaded only when the list is empty, which avoids duplicates.
            if (showCitys.isEmpty()) {
                showCitys.addAll(GsonUtils.parseArray(it,Array<CityBean>::class.java))
            }
        }
        viewPage.adapter = pageAdapter
        simplePagerIndicator.setViewPager(viewPage)
        initClick()
        // With fine location granted, loading is shown until the location listener calls
        // dismissLoading. Without it and with no saved city, the user must pick one; if permission
        // is missing but cities exist, nothing more happens here.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            showLoading()
            locationClient()
            // On API 29 and later the user is also asked once to switch on the GPS provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                toSettingOpenLocationInfo()
            }
        } else if (showCitys.isEmpty()) {
            defaultCity()
        }
    }

    /**
     * Each end of loading refreshes the pager and indicator, so pages added during the location
     * fix appear.
     */
    override fun dismissLoading() {
        super.dismissLoading()
        pageAdapter.notifyDataSetChanged()
        simplePagerIndicator.notifyDataSetChanged()
    }

    private fun initClick() {
        add.setOnClickListener {
            startActivity(Intent(this, ManageCityActivity::class.java))
        }
        setting.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        viewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Guards against a callback for a page whose city has just been removed.
                if (position >= showCitys.size) return
                val cityCode = showCitys[position].cityCode
                savedBackground[cityCode]?.let {
                    setBackground(it)
                }
            }
        })
    }


    private fun toSettingOpenLocationInfo() {
        // The flag is written before the GPS check, so the prompt is offered at most once per
        // stored flag, even if the user declines or GPS is already on.
        val isOpenLocation = SPUtil.getInstance().getBoolean(OPEN_LOCATION_SERVICE)
        if (isOpenLocation) return
        SPUtil.getInstance().putBoolean(OPEN_LOCATION_SERVICE, true)
        val locationManager =
            getSystemService(Service.LOCATION_SERVICE) as? LocationManager ?: return
        // 判断GPS模块是否开启，如果没有则开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder(this).setMessage("请到设置中打开\"位置服务\",以更新当前天气。")
                .setPositiveButton(R.string.yes, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // 转到手机设置界面，用户设置GPS
                        val intent =
                            Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                        startActivityForResult(intent, TO_SETTING_OPEN_LOCATION) // 设置完成后返回到原来的界面
                    }
                }).setNegativeButton(R.string.no, object : DialogInterface.OnClickListener {
                    override fun onClick(p0: DialogInterface?, p1: Int) {
                        // Declining leaves no located city, so the user picks one instead.
                        defaultCity()
                    }
                }).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Back from location settings: if GPS is still off, fall back to the city picker.
            TO_SETTING_OPEN_LOCATION -> {
                val locationManager =
                    getSystemService(Service.LOCATION_SERVICE) as? LocationManager ?: return
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    defaultCity()
                }
            }
            TO_CHOOSE_CITY -> {
                // The picker returned without adding a city, so there is nothing to show and the
                // home screen closes.
                if (showCitys.isEmpty()) finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addOrDeleteCity(msg: EventBusMsg) {
        if (msg.type != MsgType.addCity && msg.type != MsgType.deleteCity) return
        val data = msg.data
        if (data is CityBean) {
            if (msg.type == MsgType.addCity) {
                //遍历 有相同的城市直接定位
                val other = showCitys.indexOfFirst { it.latitude == data.latitude && it.longitude == data.longitude }
                if (other != -1) {
                    viewPage.currentItem = other
                    return
                }
                // Once ten cities are stored, an add opens PayActivity instead of appending.
                if (showCitys.size >= 10) {
                    startActivity(Intent(this, PayActivity::class.java))
                    return
                }
                showCitys.add(data)
                pageAdapter.notifyDataSetChanged()
                // notifyDataSetChanged above runs first, so the new last page exists before it is
                // selected.
                viewPage.currentItem = showCitys.size - 1
            } else if (msg.type == MsgType.deleteCity) {
                // The cached fragment for the deleted city is found by its coordinate arguments
                // and dropped, so getItem cannot hand it out for another position.
                showCitys.remove(data)
                val pagerFragment =
                    childFragment.find {
                        it.arguments?.getString("latitude") == data.latitude && it.arguments?.getString(
                            "longitude"
                        ) == data.longitude
                    }
                pagerFragment?.let {
                    childFragment.remove(
                        pagerFragment
                    )
                }
                pageAdapter.notifyDataSetChanged()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chooseCity(msg: EventBusMsg) {
        if (msg.type != MsgType.chooseCity) return
        val data = msg.data
        // data is a page index; values past the end of showCitys are ignored.
        if (data is Int && showCitys.size > data) {
            viewPage.currentItem = data
        }
    }


    /**
     * No threadMode is given, so EventBus calls this on the posting thread.
     */
    @Subscribe
    fun changeBackground(msg: EventBusMsg) {
        if (msg.type != MsgType.changeBackground) return
        // The sky is stored for any known city but applied to the screen only when that city is
        // the page now shown.
        val code = msg.bundle.getString("city_code") ?: return
        val findCity = showCitys.find {
            it.cityCode == code
        } ?: return
        val sky = msg.bundle.getString("city_sky") ?: return
        savedBackground[code] = sky
        val currentItem = viewPage.currentItem
        if (currentItem >= showCitys.size) return
        val currentCity = showCitys[currentItem]
        if (findCity == currentCity) {
            setBackground(sky)
        }
    }


    private fun setBackground(sky: String) {
        if (dynamic.visibility == View.GONE) dynamic.visibility = View.VISIBLE
        // Only the exact value RAIN uses the rain animation; every other sky value goes to the
        // bitmap type.
        if (sky != "RAIN") {
            bitmapType.setSky(sky)
            dynamic.setType(bitmapType)
        } else {
            dynamic.setType(rain)
            // The rain background drawable is loaded once on first use and kept on the rain
            // object.
            if (rain.mBackground == null) {
                rain.mBackground = ContextCompat.getDrawable(this, R.drawable.rain_background)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        contentResolver.unregisterContentObserver(mGpsMonitor)
        // Touching mLocationClient here creates the client lazily if no fix was ever started.
        mLocationClient.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun defaultCity() {
        // Opens the picker in first mode; TO_CHOOSE_CITY lets onActivityResult close the home
        // screen if no city comes back.
        startActivityForResult(ChooseCityActivity.getIntent(this, true), TO_CHOOSE_CITY)
    }


    //定位相关的
    /**--------------------------开始-----------------------------**/
    //初始化AMapLocationClient
    private val mLocationClient by lazy { AMapLocationClient(applicationContext) }
    //初始化AMapLocationClientOption对象
    private val mLocationOption by lazy { AMapLocationClientOption() }

        //定位
    private fun locationClient() {
        //设置定位回调监听
        val mLocationListener = AMapLocationListener { amapLocation ->
            dismissLoading()
            // The listener ends the loading state first, whatever the result, and a null location
            // counts as a failure.
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    // A successful fix becomes a CityBean tagged with LOCATION_CODE, with its
                    // coordinates stored as strings.
                    val locatedCity = CityBean().apply {
                        address = amapLocation.address
                        cityName = amapLocation.city
                        cityCode = LOCATION_CODE
                        latitude = amapLocation.latitude.toString()
                        longitude = amapLocation.longitude.toString()
                    }
                    // Slot 0 belongs to the located city. An empty list gets it appended;
                    // otherwise the first entry is replaced only when its coordinate strings
                    // differ, which avoids a needless page rebuild.
                    if (showCitys.size == 0) {
                        showCitys.add(locatedCity)
                        pageAdapter.notifyDataSetChanged()
                    } else {
                        val firstCity = showCitys.first()
                        if (firstCity.latitude != amapLocation.latitude.toString() || firstCity.longitude != amapLocation.longitude.toString()) {
                            showCitys[0] = locatedCity
                            pageAdapter.notifyDataSetChanged()
                        }
                    }
                    // One fix is enough, so the client is stopped and destroyed after the first
                    // success; on an error it is not stopped here.
                    mLocationClient.stopLocation()
                    mLocationClient.onDestroy()
                } else {
                    toast(this@HomeActivity, R.string.locationFail)
                    Log.e(
                        "AmapError", "location Error, ErrCode:"
                                + amapLocation.errorCode + ", errInfo:"
                                + amapLocation.errorInfo
                    )
                }
            } else {
                toast(this@HomeActivity, R.string.locationFail)
            }
        }
        // A fresh listener is set on every call, then the shared option object is applied before
        // starting.
        mLocationClient.apply {
            setLocationListener(mLocationListener)
            setLocationOption(mLocationOption)
            startLocation()
        }
    }


    /**
     * Pages map one to one onto showCitys; getCount, getPageTitle and getItemId all read it by
     * position.
     */
    inner class WeatherPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            val city = showCitys[position]
            // For example, after the city at position 1 is deleted, the city now at 1 has other
            // coordinates, so a new WeatherFragmentNew replaces the stale cache entry.
            val hasItem =
                childFragment.size > position && childFragment[position].arguments?.getString(
                    "latitude"
                ) == city.latitude && childFragment[position].arguments?.getString("longitude") == city.longitude
            return if (hasItem) childFragment[position] else {
                val fragment = WeatherFragmentNew.newInstance(city)
                if (childFragment.size > position) {
                    childFragment[position] = fragment
                } else {
                    childFragment.add(fragment)
                }
                fragment
            }
        }

        override fun getCount(): Int {
            return showCitys.size
        }

        // Pages are kept by city, so after a delete or a new located city each page shows its own.
        override fun getItemId(position: Int) = "${showCitys[position].latitude},${showCitys[position].longitude}".hashCode().toLong()

        /**
         * POSITION_NONE makes the pager treat every page as changed on each notify, so pages are
         * rebuilt through getItem.
         */
        override fun getItemPosition(`object`: Any) = POSITION_NONE

        override fun getPageTitle(position: Int): CharSequence? {
            return showCitys[position].cityName
        }

        /**
         * Every data change is persisted: the whole showCitys list is written to CITYS_INFO as
         * JSON after the pager and indicator refresh.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            simplePagerIndicator.notifyDataSetChanged()
            SPUtil.getInstance().putString(
                CITYS_INFO,
                GsonUtils.parseToJsonString(showCitys)
            )
        }
    }

    companion object {
        /**
         * Request codes matched in onActivityResult, plus the SPUtil key for the one-time location
         * settings prompt.
         */
        private const val TO_CHOOSE_CITY = 99
        private const val TO_SETTING_OPEN_LOCATION = 1212
        private const val OPEN_LOCATION_SERVICE = "open_location_service"
    }
}
