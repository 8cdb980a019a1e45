/*
 * Sets up the app manager at startup and, one second later, races two location providers for a
 * single fix, keeping the winning coordinates in the longitude and latitude fields. getLocation
 * merges the AMap and Baidu observables, takes whichever value comes first and fails if none
 * arrives within 20 seconds. The AMap coordinates pass through CoordinatesConvertUtil.bd_encrypt
 * before they are emitted, while Baidu's are emitted unchanged. On Android P and later, each
 * process other than the main one gets its own WebView data directory suffix before onCreate runs.
 */
package com.dallelix.insurance.application

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Process
import android.text.TextUtils
import android.webkit.WebView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.dallelix.insurance.appbase.HQAppManager
import com.dallelix.insurance.modules.appmain.jsonbean.MapCordinatesVo
import com.dallelix.insurance.util.CoordinatesConvertUtil
import com.dallelix.insurance.webview.GPSData
import com.tencent.mars.xlog.Log
import com.minofen.appbasemodule.utils.ZALog
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

class AppBaseApplication : Application() {

  companion object {
    const val TAG = "AppBaseApplication"
  }

  /**
   * Only getLocation's success callback changes these two fields, so they keep their initial
   * strings until a first fix arrives.
   */
  var longitude = "0.0"
  var latitude = " 0.0"

  override fun onCreate() {
    super.onCreate()
    HQAppManager.instance.init(applicationContext)
    // Handler() binds to the looper of the main thread, where onCreate runs. Because both
    // consumers are empty, this startup fetch only fills the fields, and any error, including the
    // timeout, is dropped.
    Handler().postDelayed({ getLocation(Consumer { }, Consumer { }) }, 1000L)
  }


  override fun onTerminate() {
    super.onTerminate()
    Log.appenderClose()
  }

  override fun attachBaseContext(base: Context) {
    super.attachBaseContext(base)

    // attachBaseContext runs before onCreate, so the suffix is set before anything in the process
    // can create a WebView.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      initWebViewDataDirectory(base)
    }
  }

  /**
   * 高德定位
   */
  private fun gaodeLocation(): Observable<GPSData> {
    // Observable.create runs this block once for each subscription, so every getLocation call
    // builds and starts a new AMap client.
    return Observable.create { emitter: ObservableEmitter<GPSData> ->
      Log.d("gaode", "subscribe: ")

      //声明mLocationOption对象
      //初始化定位参数
      val mLocationOption = AMapLocationClientOption()

      mLocationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)

      //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
      mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)

      //获取一次定位结果：
      mLocationOption.setOnceLocation(true)

      //获取最近精度最高的一次定位结果：
      mLocationOption.setOnceLocationLatest(true)

      //返回地址信息
      mLocationOption.setNeedAddress(true)

      //定位请求超时时间，单位是毫秒
      mLocationOption.setHttpTimeOut(20000L)

      //关闭缓存机制
      mLocationOption.setLocationCacheEnable(false)

      //声明mLocationClient对象
      lateinit var mLocationClient: AMapLocationClient

      // Inside the lambda, this still refers to the Application, which serves as the client's
      // Context.
      mLocationClient = AMapLocationClient(this)

      //设置定位回调监听
      val mLocationListener: AMapLocationListener = object : AMapLocationListener {
        override fun onLocationChanged(aMapLocation: AMapLocation) {

          // A fix counts only when errorCode is 0. Any other code completes the stream without a
          // value.
          if (aMapLocation.errorCode == 0) {
            //可在其中解析amapLocation获取相应内容。
            ZALog.d("gaode", "onLocationChanged: " + aMapLocation.errorCode)
            ZALog.d("gaode", "onLocationChanged:getLatitude " + aMapLocation.latitude)
            ZALog.d("gaode", "onLocationChanged:getLongitude " + aMapLocation.longitude)
            ZALog.d("gaode", "onLocationChanged: getAddress" + aMapLocation.address)


            val gaodeCordinate =
                MapCordinatesVo(BigDecimal(aMapLocation.latitude), BigDecimal(aMapLocation.longitude))
            // GPSData takes longitude first, then latitude, so the converted lon and lat are
            // passed in that order.
            val baiduCordinate = CoordinatesConvertUtil.bd_encrypt(gaodeCordinate)

            // If Baidu already won, firstElement has disposed this source, so the late AMap value
            // is not emitted.
            if (!emitter.isDisposed) {
              emitter.onNext(
                  GPSData(
                      "" + baiduCordinate.lon.toString(), "" + baiduCordinate.lat.toString(),
                      aMapLocation.address, "gaode"
                  )
              )
              emitter.onComplete()
            }

          } else {
            // 定位失败: ends without a value, so the Baidu result (or the timeout) decides

            emitter.onComplete()
          }
          // The stop happens on both branches, so the client ends after its first callback
          // whatever the result.
          mLocationClient.stopLocation()
        }
      }

      mLocationClient.setLocationListener(mLocationListener)
      mLocationClient.setLocationOption(mLocationOption)
      mLocationClient.startLocation()
    }
  }

  /**
   * 百度定位
   */
  private fun baiduLocation(): Observable<GPSData> {
    return Observable.create { emitter: ObservableEmitter<GPSData> ->
      ZALog.d("baidu", "subscribe:aaaaa ")

      val locationService = HQAppManager.instance.locationService
      locationService.start()

      // 只发送第一次成功的定位结果
      var isLocationSucceed = booleanArrayOf(false)

      locationService.registerListener(object : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation) {
          ZALog.d("baidu", "onReceiveLocation: " + bdLocation.addrStr)
          if (!TextUtils.isEmpty(bdLocation.addrStr)) {
            if (!isLocationSucceed[0]) {
              isLocationSucceed[0] = true
              emitter.onNext(
                  GPSData(
                      "" + bdLocation.longitude.toString(), "" + bdLocation.latitude.toString(),
                      bdLocation.addrStr, "baidu"
                  )
              )
              emitter.onComplete()
              // After the first accepted fix, the service is stopped and this listener is
              // unregistered so no further callbacks arrive.
              locationService.stop()
              locationService.unregisterListener(this)
            }
          }
        }
      })
    }
  }

  fun getLocation(consumer: Consumer<GPSData>, onError: Consumer<Throwable>) {
    // If both sources complete without a value, firstElement completes empty and neither consumer
    // is called. After 20 seconds with no value, onError receives a TimeoutException.
    Observable.merge(gaodeLocation(), baiduLocation())
        .firstElement() // 一个返回数据就行
        .timeout(20, TimeUnit.SECONDS)
        .subscribe(
            Consumer {
              longitude = it.Longitude
              latitude = it.Latitude
              consumer.accept(it)
            },
            Consumer { onError.accept(it) }
        )
  }

  // 返回当前进程名
  fun getProcessName(context: Context?): String? {
    if (context == null) return null
    var processName: String?
    try {
      // find matches the current pid. It gives null when the process is not listed, and any
      // exception also leads to null.
      processName = context.getSystemService(Context.ACTIVITY_SERVICE).let { manager ->
        (manager as ActivityManager).runningAppProcesses.find { it.pid == Process.myPid() }?.processName
      }
    } catch (e: Exception) {
      e.printStackTrace()
      processName = null
    }
    return processName
  }

  // 非主进程使用以进程名为后缀的 WebView 数据目录
  fun initWebViewDataDirectory(context: Context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      val processName = getProcessName(context)
      val packageName = context.packageName
      // The main process is named after the package, so only the other processes get a suffix.
      if (packageName != processName) {
        WebView.setDataDirectorySuffix(processName!!)
      }
    }
  }
}
