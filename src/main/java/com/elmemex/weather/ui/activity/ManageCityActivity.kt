/*
 * Lists the cities in the shared showCitys list and lets the user add, open or delete one. The
 * list is never changed here. Deletions and choices are posted on the EventBus for subscribers to
 * apply. The list is redrawn on resume to pick up changes made by other screens, such as the city
 * chooser.
 */
package com.elmemex.weather.ui.activity

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerHolder
import com.elmemex.weather.bean.CityBean
import com.elmemex.weather.utils.EventBusMsg
import com.elmemex.weather.utils.MsgType
import kotlinx.android.synthetic.main.activity_manage_city.*
import org.greenrobot.eventbus.EventBus

class ManageCityActivity : BaseActivity() {

    companion object {
        /**
         * Kept in the companion so other screens can fill it; it is passed to the adapter and
         * lives as long as the process.
         */
        val showCitys = arrayListOf<CityBean>()
    }

    private val adapter by lazy {
        object : BaseRecyclerAdapter<CityBean>(this, showCitys, R.layout.item_manage_city) {
            override fun convert(holder: BaseRecyclerHolder, item: CityBean, position: Int) {
                holder.setText(R.id.tv_city, item.cityName).setText(R.id.tv_address, item.address)
                holder.itemView.findViewById<View>(R.id.delete).setOnClickListener {
                    // Delete only posts the city. The redraw right after shows the removal only if
                    // a subscriber has already taken the city out of showCitys by then.
                    post(MsgType.deleteCity, item)
                    notifyDataSetChanged()
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_manage_city
    }

    override fun initView() {
        actionBar1.setLeftIcon(R.drawable.ic_back_24dp, View.OnClickListener { finish() })
        actionBar1.setCenterText(R.string.manage_city)
        add.setOnClickListener { startActivity(ChooseCityActivity.getIntent(this)) }
        cityList.layoutManager = LinearLayoutManager(this)
        cityList.adapter = adapter
        // A tapped row sends its position in showCitys with chooseCity, then closes this screen.
        adapter.setListener { _, position ->
            post(MsgType.chooseCity, position)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws after returning from the chooser, in case the shared list grew meanwhile.
        adapter.notifyDataSetChanged()
    }

    /**
     * Wraps a type and payload in an EventBusMsg; its bundle stays empty here.
     */
    private fun post(msgType: MsgType, msgData: Any) {
        EventBus.getDefault().post(EventBusMsg().apply {
            type = msgType
            data = msgData
        })
    }
}
