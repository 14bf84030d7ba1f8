/*
 * Lets the user pick a city and reports the choice to the rest of the app by posting an addCity
 * EventBusMsg on the default EventBus, then closing. The user can type into a search box, tap an
 * entry in the hot-city grid, or use the device's located city. initData loads the whole city
 * table from a CSV asset into allList, choosing the file by the global language value, and wires
 * up the search and hot-city adapters. Each keystroke then rebuilds the shared list that the
 * search adapter displays. When opened with the first flag, the screen shows the location row and
 * asks for location through RequestLocationDialog; the permission callback then starts
 * LocationViewModel, whose result fills cityBean.
 */
package com.elmemex.weather.ui.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.NetworkUtils
import com.elmemex.base.util.statusbarutil.StatusBarUtil
import com.elmemex.base.util.toast
import com.elmemex.weather.R
import com.elmemex.weather.adapter.ChooseCityAdapter
import com.elmemex.weather.adapter.HotCityAdapter
import com.elmemex.weather.base.HOT_CITY
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.bean.CityDataBean
import com.elmemex.weather.ui.LocationViewModel
import com.elmemex.weather.ui.RequestLocationDialog
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import com.elmemex.weather.utils.readCsv
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the click listener for the search result list; hot-city clicks use a separate anonymous
 * listener set in initData.
 */
class ChooseCityActivity : BaseActivity(), BaseRecyclerAdapter.OnItemClickListener {

    companion object {

        private const val IS_FIRST = "first_sss"

        /**
         * Builds the launch intent; isFirst defaults to false, so only callers that pass true get
         * the location row and the automatic location request.
         */
        fun getIntent(context: Context, isFirst: Boolean = false): Intent {
            val intent = Intent(context, ChooseCityActivity::class.java)
            intent.putExtra(IS_FIRST, isFirst)
            return intent
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_city
    }
    /**
     * The factory creates the view model through its no-argument constructor by reflection, so
     * LocationViewModel must keep one.
     */
    private val viewModel by lazy {
        ViewModelProvider(this@ChooseCityActivity, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                return modelClass.newInstance()
            }
        }).get(LocationViewModel::class.java)
    }
    private val requestLocationDialog by lazy {
        RequestLocationDialog(this)
    }
    /**
     * Backing list owned by searchAdapter: it is changed in place and never reassigned, because
     * the adapter holds this same instance.
     */
    private var list = ArrayList<Any>()
    private var searchAdapter: ChooseCityAdapter? = null
    /**
     * Full city table from the CSV asset; it stays empty until initData replaces it, so searching
     * before then yields no results.
     */
    private var allList = ArrayList<Any>()
    /**
     * Located city from LocationViewModel; it stays null until a location succeeds, and while it
     * is null a tap on the location text restarts the request.
     */
    private var cityBean: CityBean? = null

    private val isFirst by lazy {
        intent?.getBooleanExtra(IS_FIRST, false) ?: false
    }
    private var hotAdapter: HotCityAdapter? = null
    override fun initView() {
        StatusBarUtil.setTranslucentStatus(this)
        initClick()
        if (isFirst) {
            // Request code 11 is the value onRequestPermissionsResult checks before starting
            // location.
            requestLocationDialog.requestAction(this@ChooseCityActivity, 11)
            findViewById<LinearLayout>(R.id.location).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.location).visibility = View.GONE
        }
        findViewById<TextView>(R.id.locationCity).setOnClickListener {
            cityBean?.let {
                EventBus.getDefault().post(EventBusMsg().apply {
                    type = MsgType.addCity
                    data = it
                })
                finish()
            } ?: let {
                requestLocationDialog.requestAction(this@ChooseCityActivity, 11)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On request code 11 location starts. On success cityBean is stored, so the next tap on
        // the location text posts it. On failure the same text becomes a retry prompt.
        if (requestCode == 11)
            viewModel.startLocation({
                cityBean = it
                findViewById<TextView>(R.id.locationCity)?.text = it.cityName
            }, {
                findViewById<TextView>(R.id.locationCity)?.text = "定位失败，点击重试"
            })

    }

    private fun initClick() {
        findViewById<EditText>(R.id.textSearch).addTextChangedListener(object : TextWatcher {
            // Runs after onTextChanged has rebuilt the list. An empty box hides the results and
            // the delete icon, and shows the hot-city grid again only for zh_CN, since initData
            // hides it otherwise.
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()) {
                    gone(
                        findViewById(R.id.searchResultView),
                        findViewById(R.id.deleteIcon)
                    )
                    if (language == Language.zh_CN) {
                        visible(findViewById(R.id.hotCity))
                    }
                } else {
                    gone(findViewById(R.id.hotCity))
                    visible(
                        findViewById(R.id.searchResultView),
                        findViewById(R.id.deleteIcon)
                    )
                }
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // keep only the String entries, drop previous search results
                var i = 0
                while (list.size > i) {
                    if (list[i] !is String)
                        list.removeAt(i)
                    else
                        i++
                }
                // Matching is a plain substring test on province, county or city, so typing "an"
                // appends every CityDataBean with "an" in any of those fields. An empty query
                // appends nothing and leaves only the String entries.
                list.addAll(allList.filter {
                    it is CityDataBean && !s.isNullOrEmpty() && ((it.province?.contains(s) == true) || (it.county?.contains(
                        s
                    ) == true) || (it.city?.contains(s) == true))
                })
                searchAdapter?.notifyDataSetChanged()
            }

        })
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // Clearing the text triggers the watcher, which empties the results and restores the
        // hot-city grid.
        findViewById<ImageView>(R.id.deleteIcon).setOnClickListener {
            findViewById<EditText>(R.id.textSearch).setText("")
        }
    }

    override fun initData() {
        super.initData()


        // The CSV choice follows the global language set by HomeActivity; outside zh_CN the
        // hot-city grid is hidden and afterTextChanged never shows it again.
        if (language == Language.zh_CN) {
            allList = readCsv(assets.open("cityidloc-20180625.csv"))

        } else {
            findViewById<RecyclerView>(R.id.hotCity).visibility = View.GONE
            allList = readCsv(assets.open("globalcities.csv"))
        }

        searchAdapter = ChooseCityAdapter(this, list, R.layout.item_choose_city)
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.searchResultView).layoutManager = manager
        findViewById<RecyclerView>(R.id.searchResultView).adapter = searchAdapter
        searchAdapter!!.setListener(this)

        hotAdapter = HotCityAdapter(this@ChooseCityActivity, HOT_CITY, R.layout.item_hot_city)
        val gridLayoutManager = GridLayoutManager(this@ChooseCityActivity, 3)
        findViewById<RecyclerView>(R.id.hotCity).adapter = hotAdapter
        findViewById<RecyclerView>(R.id.hotCity).layoutManager = gridLayoutManager
        hotAdapter!!.setListener(object : BaseRecyclerAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val cityName = view.findViewById<TextView>(R.id.tv_city).text
                try {
                    // The first entry whose city, county or province contains the tapped name
                    // wins. The cast and the !! assertions throw on any entry that is not a
                    // complete CityDataBean, which lands in the catch below.
                    val cityBean = allList.find {
                        it as CityDataBean
                        it.city!!.contains(cityName) || it.county!!.contains(cityName) || it.province!!.contains(
                            cityName
                        )
                    } as CityDataBean?
                    cityBean?.let {
                        chooseCity(it)
                    }
                } catch (e: Exception) {
                    // no usable match: close without adding a city
                }
                // The screen closes whether or not a city was found.
                this@ChooseCityActivity.finish()
            }

        })
    }

    /**
     * String entries in the list are not selectable cities, so tapping one only closes the screen.
     */
    override fun onItemClick(view: View?, position: Int) {
        val item = searchAdapter?.getItem(position)
        if (item != null && item !is String) {
            if (item is CityDataBean) {
                chooseCity(item)
            }
        }
        finish()
    }

    private fun chooseCity(item: CityDataBean) {
        // The city is posted only when the network is both available and connected; otherwise a
        // toast is shown. Callers still finish in that case, so the choice is lost.
        if (NetworkUtils.isAvailable(this@ChooseCityActivity) && NetworkUtils.isConnected(
                this@ChooseCityActivity
            )
        ) {
            // Converts the CSV row into the CityBean that HomeActivity expects: id becomes
            // cityCode and showCity becomes the display name.
            val cityBean = CityBean()
            cityBean.cityCode = item.id
            cityBean.cityName = item.showCity
            cityBean.address = item.address
            cityBean.longitude = item.longitude
            cityBean.latitude = item.latitude
            EventBus.getDefault().post(EventBusMsg().apply {
                type = MsgType.addCity
                data = cityBean
            })
        } else toast(this@ChooseCityActivity, "没有网络，添加城市失败")
    }
}
