/*
 * OkHttp interceptor that forces requests to be served from cache when the device reports no
 * network. On every response it rewrites the caching headers so responses can be stored and
 * reused. The cache objects are created at construction from the application's cache directory.
 */
package com.dallelix.insurance.modulebase

import com.dallelix.insurance.appbase.HQAppManager
import com.minofen.appbasemodule.utils.Utils

import java.io.File
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class CacheIntercept : Interceptor{
    var file:File
    var cache:Cache
    init {
        file = File(HQAppManager.instance.getApplicationContext().cacheDir, "cache_network")
        cache=Cache(HQAppManager.instance.getApplicationContext().cacheDir, 10 * 1024 * 1024.toLong())
        Cache(file, (100 * 1024 * 1024).toLong())
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        // A network type of "-1" is treated as offline. FORCE_CACHE then makes OkHttp answer from
        // cache or return a 504 instead of using the network.
        if (Utils.getNetWorkType(HQAppManager.instance.getApplicationContext()) == "-1") {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build()
        }

        val response = chain.proceed(request)
        val cacheControl = CacheControl.Builder()
                .maxAge(5, TimeUnit.MINUTES)
                .maxStale(5, TimeUnit.DAYS)
                .build()

        return response.newBuilder()
                .header("Cache-Control", cacheControl.toString())
                .removeHeader("Pragma")
                .build()
    }

}
