/*
 * Passes each request on unchanged, then writes the response's status code, message and protocol
 * to the debug log before returning it.
 */
package com.dallelix.insurance.modulebase

import android.util.Log

import okhttp3.Interceptor
import okhttp3.Response

class ResponseLogInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The rest of the chain runs first, so the log shows the final response; if proceed
        // throws, nothing is logged.
        val response = chain.proceed(chain.request())
        Log.d("intecepter", "code     =  : " + response.code)
        Log.d("intecepter", "message  =  : " + response.message)
        Log.d("intecepter", "protocol =  : " + response.protocol)
        return response
    }
}
