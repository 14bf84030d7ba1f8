/*
 * Singleton around one OkHttpClient that sends GET requests asynchronously and hands results to
 * the callback on the main thread through BaseConstant.mainHandler. getJson returns the Call so
 * the caller can cancel it.
 */
package com.elmemex.base.net

import com.elmemex.base.BaseConstant
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class BaseOkhttp private constructor() {

    interface RequestCallback {
        fun onSuccess(response: String?)
        fun onFailure(e: Exception?)
    }

    private val client = OkHttpClient()

    fun getJson(url: String, params: String, callback: RequestCallback): Call {
        // Params are appended raw: url "a/b" with params "x=1" gives "a/b?x=1"; empty params leave
        // the url unchanged.
        val call = client.newCall(Request.Builder().url(if (params.isEmpty()) url else "$url?$params").build())
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                BaseConstant.mainHandler.post { callback.onFailure(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                // The body is read on OkHttp's worker thread before posting, so the callback gets
                // a plain string.
                val body = response.body()?.string()
                BaseConstant.mainHandler.post {
                    // A call cancelled before the post runs gets neither a success nor an
                    // HTTP-error callback.
                    if (call.isCanceled) return@post
                    // A non-2xx status such as 404 becomes an IOException with the message "HTTP
                    // 404".
                    if (response.isSuccessful) callback.onSuccess(body)
                    else callback.onFailure(IOException("HTTP " + response.code()))
                }
            }
        })
        return call
    }

    companion object {
        /**
         * Created on the first getInstance call; Kotlin's lazy is synchronized by default.
         */
        private val baseOkhttp by lazy { BaseOkhttp() }

        fun getInstance() = baseOkhttp
    }
}
