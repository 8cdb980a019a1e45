/*
 * Builds one shared Retrofit for the host URL on an OkHttp client that adds headers, caching,
 * optional body logging, a custom SSL setup and long timeouts. The retrofit field is built when
 * the object is first used; setRetrofit replaces it for every later getRetrofit caller.
 * ResponseConverterFactory is asked before the lenient Gson converter, and the coroutine adapter
 * before RxJava2.
 */
package com.dallelix.insurance.modulebase

import com.google.gson.GsonBuilder
import com.dallelix.insurance.appbase.AppBuildConfig
import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.converter.ResponseConverterFactory
import com.dallelix.insurance.encryption.SM3Digest
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.minofen.appbasemodule.net.ZAHttpClient
import com.minofen.appbasemodule.net.ZASSLSocketFactory
import com.minofen.appbasemodule.net.ZATrustManager
import com.minofen.appbasemodule.securety.PackageUtil

import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitModule {

    private const val TAG = "RetrofitModule"

    /**
     * Read as minutes in providerHttpClient, so 3 gives a three-minute connect timeout.
     */
    const val CONNECT_TIMEOUT = 3L

    /**
     * Also minutes: a three-minute read timeout.
     */
    const val READ_TIMEOUT = 3L

    fun getRetrofit(): Retrofit {
        return retrofit
    }

    fun setRetrofit(retrofit: Retrofit) {
        this.retrofit = retrofit
    }

    /**
     * Built during object initialisation, which calls providerHttpClient, so the HQAppManager
     * application context must exist before RetrofitModule is first touched.
     */
    private var retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(AppBuildConfig.getHostUrl())
            .addConverterFactory(ResponseConverterFactory)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(providerHttpClient())
            .build()

    fun providerHttpClient(): OkHttpClient {
        val context = HQAppManager.instance.applicationContext
        val cacheFile = File(context.getCacheDir(), "cache_network")
        // Starts from the ZAHttpClient client's settings, so its own interceptors stay and these
        // are appended after them.
        val builder = ZAHttpClient.instance.getOkHttpClient().newBuilder()

        // Network interceptors run after this one, so the body log includes the headers added
        // here.
        // CacheIntercept also runs first-hand, so an offline request asks the cache before the
        // network; as a network interceptor it makes the answers cacheable.
        val cacheIntercept = CacheIntercept()
        builder.addInterceptor(providerInterceptor()) //统一添加headers
            .addInterceptor(cacheIntercept)
            .addNetworkInterceptor(providerHttpLoggingInterceptor())
            .addNetworkInterceptor(cacheIntercept)
            .cache(Cache(cacheFile, 100 * 1024 * 1024L))

        // Overrides whatever socket factory and trust manager the base client had.
        builder.sslSocketFactory(
            ZASSLSocketFactory.getInstance(),
            ZATrustManager.getInstance()
        )
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.MINUTES)   //连接时间
            .readTimeout(READ_TIMEOUT, TimeUnit.MINUTES)
        return builder.build()
    }

    fun providerHttpLoggingInterceptor(): HttpLoggingInterceptor  {
        val interceptor = HttpLoggingInterceptor()
        // Only development builds log full headers and bodies; all others log nothing.
        if (AppBuildConfig.isDevelopmentBuildType()) {
            interceptor.level = HttpLoggingInterceptor.Level.BODY
        } else {
            interceptor.level = HttpLoggingInterceptor.Level.NONE
        }
        return interceptor
    }

    fun providerInterceptor(): Interceptor {
        return Interceptor { chain ->
            val request: Request
            val oldRequest = chain.request()

            val url = chain.request().url.toString()
            // A random UUID string followed by the millisecond timestamp's digits; it is sent as
            // requestId and also starts the login sign.
            val requestId:String = UUID.randomUUID().toString()+System.currentTimeMillis()
            // addHeader appends, so a same-named header already on the request is kept next to the
            // new one.
            val builder = oldRequest.newBuilder()
                .addHeader("Accept", "application/json")
                .addHeader("requestId", "${requestId}")
                .addHeader("authToken", PackageUtil.getDeviceID())
                .addHeader("Content-type", "application/json")
                .addHeader("token", UserProfile.get().getUserToken())
            //登录签名
            if(url.contains("login")){
                // A null body writes nothing, so the hash is then taken over empty content.
                val body:RequestBody? = chain.request().body
                // Added for any URL containing "login"; the value is requestId followed by the SM3
                // hash of the body's content.
                val content = Buffer().also { body?.writeTo(it) }.readUtf8()
                builder.addHeader("sign","${requestId}${SM3Digest.getSM3Sign(content, "UTF-8")}")
            }


            //content-length 为 0 时改为传空 JSON 对象
            if (oldRequest.body?.contentLength() == 0L) {
                val emptyRequest = RequestBody.create("application/json".toMediaTypeOrNull(), JSONObject().toString())
                // post() also changes the method, so an empty PUT or DELETE goes out as a POST
                // with {}; a login sign was computed over the original empty body.
                request = builder.post(emptyRequest).build()
            } else {
                request = builder.build()
            }
            // Hands the rebuilt request on to CacheIntercept and the network interceptors.
            chain.proceed(request)
        }
    }
}
