/*
 * Adapter for a mixed list: only CityDataBean items get their showCity and address written into
 * the row's two text views.
 */
package com.elmemex.weather.adapter

import android.content.Context
import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerHolder
import com.elmemex.weather.bean.CityDataBean

class ChooseCityAdapter(
    context: Context,
    list: ArrayList<Any>,
    itemLayoutId: Int
) :
    BaseRecyclerAdapter<Any>(context, list, itemLayoutId) {

    override fun convert(holder: BaseRecyclerHolder?, item: Any?, position: Int) {
        if (item is CityDataBean) {
            // Chained because setText returns the holder.
            holder?.setText(R.id.tv_city, item.showCity)?.setText(R.id.tv_address, item.address)
        }
    }
}
