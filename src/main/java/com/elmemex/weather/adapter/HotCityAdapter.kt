/*
 * Binds each hot-city name in a generic list to the tv_city text view of its row through
 * BaseRecyclerAdapter's convert hook.
 */
package com.elmemex.weather.adapter

import android.content.Context
import com.elmemex.weather.R
import com.elmemex.weather.base.adapter.BaseRecyclerAdapter
import com.elmemex.weather.base.adapter.BaseRecyclerHolder

class HotCityAdapter(
    context: Context,
    list: ArrayList<Any>,
    itemLayoutId: Int
) :
    BaseRecyclerAdapter<Any>(context, list, itemLayoutId) {

    override fun convert(holder: BaseRecyclerHolder?, item: Any?, position: Int) {
        // Items that are not strings are skipped, and the row's text is not set.
        if (item is String) {
            holder?.setText(R.id.tv_city, item)
        }
    }
}
