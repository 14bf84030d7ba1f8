/*
 * Posts form requests to the account server with OkHttp and hands the answer back on the main
 * thread through RequestCallback. A 2xx body goes to onSuccess unparsed. Any other status becomes
 * onFailure with "HTTP <code>" and no exception.
 */
package com.elmemex.weather.utils

import com.elmemex.base.BaseConstant
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/** Calls the account server; its address is the system property account.server. */
object HttpUtils {

    interface RequestCallback {
        fun onSuccess(response: String?)
        fun onFailure(msg: String?, e: Exception?)
    }

    private val client = OkHttpClient()

    /** Posts the method and the params, sorted by name, as a form; answers on the main thread. */
    fun getData(params: Map<String, String>, method: String, callback: RequestCallback) {
        val form = FormBody.Builder().add("method", method)
        // Sorting gives a fixed body order: method first, then params by name, e.g.
        // method=login&mobile=…&password=….
        params.toSortedMap().forEach { (name, value) -> form.add(name, value) }
        // Without the property set, requests go to the local default given here.
        val url = System.getProperty("account.server", "http://localhost:8091")!!
        client.newCall(Request.Builder().url(url).post(form.build()).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // IOException covers network errors and cancellation, and its message may be null.
                BaseConstant.mainHandler.post { callback.onFailure(e.message, e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on OkHttp's background thread, before posting, because reading
                // it is network I/O.
                val body = response.body()?.string()
                BaseConstant.mainHandler.post {
                    if (response.isSuccessful) callback.onSuccess(body)
                    else callback.onFailure("HTTP " + response.code(), null)
                }
            }
        })
    }
}
