/*
 * Home screen that shows one swipeable weather page per city in the shared
 * ManageCityActivity.showCitys list, with a dynamic sky background behind the pages. On start it
 * restores that list from the SP cache and binds the pager and indicator. It then runs a single
 * AMap location fix, after asking for permission and, on Android 10+, for GPS, and the result
 * fills or replaces index 0. EventBus messages add, delete or select cities, and they also report
 * each city's sky so the background follows the selected page. Every change to showCitys is
 * followed by pageAdapter.notifyDataSetChanged, which refreshes the indicator and rewrites the
 * cache.
 */
package com.elmemex.weather.ui.fragment

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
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
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.permission.DefaultRationale
import com.elmemex.base.permission.PermissionSetting
import com.elmemex.base.util.EventBusUtils
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.base.CITYS_INFO
import com.elmemex.weather.base.LOCATION_CODE
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.ui.activity.ManageCityActivity
import com.elmemex.weather.ui.activity.ManageCityActivity.Companion.showCitys
import com.elmemex.weather.ui.activity.PayActivity
import com.elmemex.weather.ui.activity.SettingActivity
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.GetDataUtils
import com.elmemex.weather.utils.LoginUtils
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.wight.BitmapTypeImpl
import com.elmemex.weather.wight.RainTypeImpl
import com.yanzhenjie.permission.AndPermission
import kotlinx.android.synthetic.main.fragment_home_new.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragmentNew : BaseFragment() {

    /**
     * Current one-shot location client; locationClient destroys any previous one before creating
     * the next, and onDestroy releases it.
     */
    private var mLocationClient: AMapLocationClient? = null
    /**
     * Built on first use in initView; it uses childFragmentManager, so the page fragments belong
     * to this fragment.
     */
    private val pageAdapter by lazy { WeatherPageAdapter(childFragmentManager) }
    /**
     * Page fragments indexed like showCitys; getItem reuses an entry only while its
     * latitude/longitude arguments still match the city at that index.
     */
    private val childFragment by lazy { arrayListOf<Fragment>() }
    /**
     * Last sky string reported for each cityCode, so swiping back to a page restores its
     * background without waiting for a new message.
     */
    private val savedBackground by lazy { HashMap<String, String>() }

    /**
     * Both drawing types are bound to the dynamic view, and setBackground switches between them.
     */
    private val rain by lazy { RainTypeImpl(context,dynamic) }
    private val bitmapType by lazy { BitmapTypeImpl(context, dynamic) }

    private val mLocationOption by lazy { AMapLocationClientOption() }

    companion object {
        /**
         * Request codes that tell the two settings screens apart in onActivityResult.
         */
        private const val REQUEST_PERMISSION_SETTING = 101
        private const val TO_SETTING_OPEN_LOCATION = 1212
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_new
    }

    override fun initView() {
        super.initView()

        // When a login was saved, it is replayed by the stored route: third party or mobile.
        if (SPUtil.getInstance().getBoolean("islogin", false)) {
            if (SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                LogUtils.e("首页第三方登录")
                LoginUtils.otherLogin()
            } else {
                LogUtils.e("首页手机登录")
                LoginUtils.loginByMobile()
            }
        }
        // Registered here and unregistered in onDestroy; the @Subscribe methods below depend on
        // it.
        EventBusUtils.register(this)
        //有缓存
        val info = SPUtil.getInstance().getString(CITYS_INFO)
        // The cache is parsed only when showCitys is empty, so coming back to this fragment does
        // not append duplicates. In every other case (no cache, or a list that is already filled)
        // the loading view stays until the first location callback calls dismissLoading.
        if (info != null && showCitys.isEmpty()) {
            val array = GsonUtils.parseArray(info, Array<CityBean>::class.java)
            showCitys.addAll(array)
        } else {
            showLoading()
        }
        viewPage.adapter = pageAdapter
        simplePagerIndicator.setViewPager(viewPage)
        // Only fine location is checked here; when it is missing, askPermission requests both fine
        // and coarse location.
        if (ContextCompat.checkSelfPermission(
                context!!,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            == PackageManager.PERMISSION_GRANTED
        ) {
            locationClient()
        } else {
            askPermission()
        }
        initClick()

        // On Android 10+ the user is also prompted to turn on GPS when it is off, independently of
        // the permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            toSettingOpenLocationInfo()
        }
    }

    /**
     * Checks only the GPS provider. When it is off, the Yes button opens the system location
     * settings, and its result is handled under TO_SETTING_OPEN_LOCATION; No only closes the
     * dialog.
     */
    private fun toSettingOpenLocationInfo() {
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        if (locationManager != null) {
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // 位置服务未开启
                AlertDialog.Builder(context).apply {
                    setMessage("请到设置中打开\"位置服务\",以更新当前天气。")
                    setPositiveButton(R.string.yes){ _, _ ->
                        // 跳转到系统的位置设置界面
                        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            TO_SETTING_OPEN_LOCATION
                        )
                    }
                    setNegativeButton(R.string.no){ _, _ ->

                    }
                }.show()
            }
        }
    }

    private fun askPermission() {
        // Called again from permission callbacks and onActivityResult, so it returns early when
        // the fragment is no longer attached.
        if (!isAdded) return
        AndPermission.with(this)
            .runtime()
            .permission(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .rationale(DefaultRationale())
            .onGranted {
                locationClient()
            }
            .onDenied { permissions ->
                if (permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)
                    || permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
                    // Once the user has permanently denied the permission, the settings page is
                    // opened with REQUEST_PERMISSION_SETTING. Its result calls askPermission
                    // again.
                    if (AndPermission.hasAlwaysDeniedPermission(
                            this,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        )
                    ) {
                        // Requires context to be non-null, which holds while the fragment is
                        // attached.
                        PermissionSetting(context!!).showSetting(permissions, REQUEST_PERMISSION_SETTING)
                    } else {
                        // The permission is not yet permanently denied, so it is asked for again;
                        // this repeats until the user grants it or denies it permanently.
                        askPermission()
                    }
                }
            }.start()
    }

    /**
     * resultCode is ignored; the permission and GPS state is read again instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            askPermission()
        } else if (requestCode == TO_SETTING_OPEN_LOCATION) {
            val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            if (locationManager != null) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // 位置服务已开启
                    if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                        locationClient()
                    } else {
                        askPermission()
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        toSettingOpenLocationInfo()
                    }
                }
            }
        }
    }

    /**
     * Called from every location callback. Besides hiding the loading view, it refreshes the pages
     * through the adapter override, which also saves the city list.
     */
    override fun dismissLoading() {
        super.dismissLoading()
        pageAdapter.notifyDataSetChanged()
        simplePagerIndicator.notifyDataSetChanged()
    }

    private fun initClick() {
        add.setOnClickListener {
            startActivity(Intent(context, ManageCityActivity::class.java))
        }
        setting.setOnClickListener {
            startActivity(Intent(context, SettingActivity::class.java))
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

            // Restores the saved background of the newly selected city. The size check guards
            // against a position that is left over after the list shrank. A city with no reported
            // sky keeps the current background.
            override fun onPageSelected(position: Int) {
                if (position >= showCitys.size) return
                savedBackground[showCitys[position].cityCode]?.let {
                    setBackground(it)
                }
            }

        })
    }

    /**
     * Pager adapter over showCitys that reuses the built pages kept in childFragment.
     */
    inner class WeatherPageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Example: if the city at index 1 was replaced by a different one, the cached fragment's
         * coordinates no longer match, so a new WeatherFragmentNew is created and stored at index
         * 1.
         */
        override fun getItem(position: Int): Fragment {
            val info = showCitys[position]
            if (childFragment.size > position) {
                val f = childFragment[position]
                if (f.arguments?.getString("latitude") == info.latitude
                    && f.arguments?.getString("longitude") == info.longitude
                ) {
                    return f
                }
            }
            val fragment = WeatherFragmentNew.newInstance(info)
            if (childFragment.size > position) {
                childFragment[position] = fragment
            } else {
                childFragment.add(fragment)
            }
            return fragment
        }

        override fun getCount(): Int {
            return showCitys.size
        }

        // Pages are kept by city, so after a delete or a new located city each page shows its own.
        override fun getItemId(position: Int) = "${showCitys[position].latitude},${showCitys[position].longitude}".hashCode().toLong()

        /**
         * POSITION_NONE makes every notifyDataSetChanged re-place all pages, so shifts in
         * showCitys indices are picked up.
         */
        override fun getItemPosition(`object`: Any) = POSITION_NONE

        override fun getPageTitle(position: Int): CharSequence? {
            return showCitys[position].cityName
        }

        /**
         * Every change to the city list passes through here. The indicator is refreshed, and the
         * whole list is saved as JSON under CITYS_INFO, which initView reads back.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            simplePagerIndicator.notifyDataSetChanged()
            SPUtil.getInstance().putString(CITYS_INFO, GsonUtils.parseToJsonString(showCitys))
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun addOrDeleteCity(msg: EventBusMsg) {
        if (msg.type == MsgType.addCity || msg.type == MsgType.deleteCity) {
            if (msg.data is CityBean) {
                val info = msg.data as CityBean
                if (msg.type == MsgType.addCity) {
                    // Cities are matched by their latitude and longitude strings; adding a city
                    // that is already shown only jumps to its page.
                    showCitys.forEachIndexed { index, cityBean ->
                        if (cityBean.latitude == info.latitude && cityBean.longitude == info.longitude) {
                            viewPage.currentItem = index
                            return
                        }
                    }
                    // Users without VIP are capped. For example, with 10 cities shown, an 11th add
                    // opens PayActivity and the city is not added.
                    if (showCitys.size >= 10 && !GetDataUtils.isVip()) {
                        startActivity(Intent(context, PayActivity::class.java))
                        return
                    }
                    showCitys.add(info)
                    pageAdapter.notifyDataSetChanged()
                    // Jumps to the newly appended last page.
                    viewPage.currentItem = showCitys.size - 1
                } else if (msg.type == MsgType.deleteCity) {
                    // showCitys is searched by CityBean equality, while the cached fragment is
                    // found by its coordinate arguments. Removing that fragment keeps
                    // childFragment indices aligned with showCitys; when none matches,
                    // remove(null) changes nothing.
                    showCitys.remove(msg.data)
                    val deleteFragment = childFragment.find {
                        it.arguments?.getString("latitude") == info.latitude && it.arguments?.getString("longitude") == info.longitude
                    }
                    childFragment.remove(deleteFragment)
                    pageAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun chooseCity(msg: EventBusMsg) {
        // The index arrives in msg.data, and values at or past the list size are ignored.
        if (msg.type == MsgType.chooseCity && msg.data is Int) {
            if (showCitys.size > msg.data as Int) {
                viewPage.currentItem = msg.data as Int
            }
        }
    }

    @Subscribe
    fun changeBackground(msg: EventBusMsg){
        if (msg.type != MsgType.changeBackground) return
        val cityCode = msg.bundle.getString("city_code") ?: return
        val findCity = showCitys.find {
            it.cityCode == cityCode
        }?:return
        val sky = msg.bundle.getString("city_sky")?:return
        savedBackground[cityCode] = sky
        if (viewPage.currentItem < showCitys.size && findCity == showCitys[viewPage.currentItem]){
            setBackground(sky)
        }
    }

    /**
     * "RAIN" uses the rain type with a rain_background drawable that is loaded once; any other sky
     * string goes to the bitmap type. The dynamic view is made visible on first use.
     */
    private fun setBackground(sky: String) {
        val context = context ?: return
        if (dynamic.visibility == View.GONE) {
            dynamic.visibility = View.VISIBLE
        }
        if (sky == "RAIN") {
            dynamic.setType(rain)
            if (rain.mBackground == null) {
                rain.mBackground = ContextCompat.getDrawable(
                    context,
                    R.drawable.rain_background
                )
            }
        } else {
            bitmapType.setSky(sky)
            dynamic.setType(bitmapType)
        }
    }

    /**
     * Releases the location client and unsubscribes, so no more events reach this destroyed
     * fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.onDestroy()
        EventBusUtils.unregister(this)
    }

    private fun locationClient() {
        /**
         * 初始化定位，定位结果放到第一个页面
         */
        mLocationClient?.onDestroy()
        // The previous client is destroyed first, so repeated calls (permission granted, return
        // from settings) leave only one client running; the application context is used for it.
        mLocationClient = AMapLocationClient(BaseConstant.application)
        //设置定位回调监听
        mLocationClient?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                // Loading is hidden on every outcome, whether success or failure.
                dismissLoading()
                if (amapLocation != null) {
                    if (amapLocation.errorCode == 0) {
                        val cityBean = CityBean()
                        cityBean.address = amapLocation.address
                        cityBean.cityName = amapLocation.city
                        cityBean.cityCode = LOCATION_CODE
                        cityBean.latitude = amapLocation.latitude.toString()
                        cityBean.longitude = amapLocation.longitude.toString()
                        // Index 0 is treated as the located city, marked with LOCATION_CODE. It is
                        // added when the list is empty, and otherwise replaces index 0 only when
                        // the coordinates differ, so the same spot does not rebuild the pages.
                        if (showCitys.size == 0) {
                            showCitys.add(cityBean)
                            pageAdapter.notifyDataSetChanged()
                        } else {
                            showCitys.first().apply {
                                if (latitude != amapLocation.latitude.toString() || longitude != amapLocation.longitude.toString()) {
                                    showCitys[0] = cityBean
                                    pageAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    } else {
                        toast(R.string.locationFail)
                        //定位失败
                        Log.e(
                            "AmapError", "location Error, ErrCode:"
                                    + amapLocation.errorCode + ", errInfo:"
                                    + amapLocation.errorInfo
                        )
                    }
                } else {
                    toast(R.string.locationFail)
                }
                // One-shot: the client is stopped and destroyed after the first result, and
                // mLocationClient keeps referring to it until the next locationClient call.
                mLocationClient?.stopLocation()//停止定位
                mLocationClient?.onDestroy()//销毁定位客户端
            }
        })
        //设置定位参数
        mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving//设置定位模式
        mLocationOption.isNeedAddress = true//设置返回逆地理地址信息
        mLocationOption.httpTimeOut = 20000//设置网络请求超时时间
        mLocationOption.isOnceLocation = true//设置单次定位
        mLocationClient?.setLocationOption(mLocationOption)
        mLocationClient?.startLocation()//启动定位
    }
}
