package com.elmemex.weather.utils

import com.elmemex.weather.bean.CityDataBean
import java.io.InputStream

/**
 * Reads a city table: a header line, then `id,province,city,county,latitude,longitude` rows.
 * A row without a county is shown under its city.
 */
fun readCsv(inputStream: InputStream): ArrayList<Any> {
    val rows = ArrayList<Any>()
    inputStream.bufferedReader().useLines { lines ->
        lines.drop(1).map { it.split(",") }.filter { it.size >= 6 }.forEach { cols ->
            rows.add(CityDataBean().apply {
                id = cols[0]
                province = cols[1]
                city = cols[2]
                county = cols[3]
                latitude = cols[4]
                longitude = cols[5]
                showCity = county.takeUnless { it.isNullOrEmpty() } ?: city
                address = listOf(province, city, county).filter { !it.isNullOrEmpty() }.distinct().joinToString(" ")
            })
        }
    }
    return rows
}
