/*
 * Bridges JavaScript running in a WebView to the host app. Each @JavascriptInterface method logs
 * or decodes its string arguments and hands the work to webViewShareCallback. Most methods post
 * the call through mHandler, so the callback runs on the handler's thread rather than on the
 * WebView bridge thread that invokes these methods. The string-returning getters,
 * savePictureToAlbum, takeUserImageMultiple, openNewWindow and sendSms instead call the callback
 * directly on the bridge thread. JSON is mostly decoded before posting (setAlias decodes inside
 * its Runnable), and mHandler must be set through the two-argument constructor before any posting
 * method runs.
 */
package com.dallelix.insurance.webview

import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import com.google.gson.reflect.TypeToken
import com.minofen.appbasemodule.utils.GsonUtil
import com.minofen.appbasemodule.utils.Utils
import com.minofen.appbasemodule.utils.ZALog
import com.minofen.appbasemodule.webview.LocalShareData
import org.json.JSONArray
import org.json.JSONException
import java.lang.reflect.Type

class ZAJSClass : ZAJSInterface {
  @JavascriptInterface
  override fun getuuID(): String {
    // Runs synchronously on the bridge thread, so JavaScript receives the id as the call's return
    // value. A null callback or a null id throws NullPointerException back into the bridge call
    // instead of returning a default.
    return webViewShareCallback?.getuuID() ?: throw NullPointerException()
  }

  /**
   * Only the two-argument constructor assigns this. Every posting method reads it, and with the
   * no-arg constructor the first such read throws UninitializedPropertyAccessException.
   */
  lateinit var mHandler: Handler
  /**
   * Receives every forwarded call and is read again inside each Runnable at run time. A null value
   * makes most methods do nothing, but several throw NullPointerException instead, as noted per
   * method.
   */
  var webViewShareCallback: ZAWebView.WebViewJavaScriptCallback? = null

  constructor(mHandler: Handler, webViewShareCallback: ZAWebView.WebViewJavaScriptCallback?) {
    this.mHandler = mHandler
    this.webViewShareCallback = webViewShareCallback
  }

  /**
   * Leaves mHandler unassigned and the callback null. Both must be set before the posting methods
   * are usable.
   */
  constructor() {
  }

  /**
   * Turns a semicolon-separated type string into share type codes. `matches` requires the whole
   * piece to match `\d`, so only single-digit pieces survive. For example "1;2;10;a" gives [1, 2],
   * "" gives an empty array, and null gives null.
   */
  private fun convertType(type: String?): IntArray? {
  return type
            ?.split(Regex(";"))
            ?.filter { it matches Regex("\\d") }
            ?.map { it.toInt() }
            ?.toIntArray()
  }

  @JavascriptInterface
  override fun setWebviewTheme(themeDataContent: String?) {
    Log.i(ZAWebView.TAG, "setWebviewTheme\tthemeData = $themeDataContent")
    // The anonymous TypeToken subclass captures the generic type for Gson. Parsing happens here on
    // the bridge thread, so malformed JSON throws before anything is posted.
    val type: Type = object : TypeToken<ZAWebView.ThemeData?>() {}.type
    val themeData: ZAWebView.ThemeData? = GsonUtil.gson.fromJson(themeDataContent, type)
    // The parsed object is captured by the Runnable. The callback is checked again when the
    // Runnable runs, so a callback cleared in the meantime is skipped.
    mHandler.post(object : Runnable {
      override fun run() {
        if (webViewShareCallback != null)
          webViewShareCallback!!.setWebviewTheme(themeData)
      }
    })
  }

  @JavascriptInterface
  override fun setActionBar(themeContent: String?) {
    Log.i(ZAWebView.TAG, "setActionBar\ttheme = $themeContent")
    // Same pattern as setWebviewTheme: decode on the bridge thread, then post the resulting
    // object.
    val type: Type = object : TypeToken<ZAWebView.Theme?>() {}.type
    val theme: ZAWebView.Theme? = GsonUtil.gson.fromJson(themeContent, type)
    mHandler.post(object : Runnable {
      override fun run() {
        if (webViewShareCallback != null)
          webViewShareCallback!!.setActionBar(theme)
      }
    })
  }

  @JavascriptInterface
  override fun appLocalShare(type: String?, url: String?, imageUrl: String?, title: String?, desc: String?,
                         callback: String?) {
    ZALog.e(ZAWebView.TAG, "appLocalShare share type = " + type + "\nurl = " + url + "\nimageUrl = " + imageUrl +
        "\ntitle = " + title + "\ndesc = " + desc + "\nresult = " + callback)
    // The share data is fully built on the bridge thread before posting, so the Runnable only
    // reads it. Its typeSet comes from convertType, for example "1;3" becomes [1, 3].
    val data = LocalShareData()
    data.typeSet = convertType(type)
    data.url = url
    data.imageUrl = imageUrl
    data.title = title
    data.desc = desc
    data.callback = callback
    mHandler.post(object : Runnable {
      override fun run() {
        // Unlike setWebviewTheme, a callback that is null at run time throws NullPointerException
        // on the handler's thread instead of being skipped.
        webViewShareCallback?.let {
          it.appLocalShare(data)
        }?:run {
          throw NullPointerException()
        }
      }
    })
  }

  @JavascriptInterface
  override fun setAppLocalShareData(type: String?, url: String?, imageUrl: String?,
                                  title: String?, desc: String?, callback: String?, iconUrl: String?) {
    ZALog.e(ZAWebView.TAG, "setAppLocalShareData share type = " + type + " image url = " + imageUrl +
        " result = " + callback + "title" + title + "desc" + desc + "iconUrl" + iconUrl)
    // The callback is checked twice. Here, its absence means nothing is built or posted; at run
    // time, a null callback throws NullPointerException. This method also carries iconUrl, which
    // appLocalShare does not set.
    if (webViewShareCallback != null) {
      val data = LocalShareData()
      data.typeSet = convertType(type)
      data.url = url
      data.imageUrl = imageUrl
      data.title = title
      data.desc = desc
      data.callback = callback
      data.iconUrl = iconUrl
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.let {
            it.setAppLocalShareData(data)
          }?:run {
            throw NullPointerException()
          }
        }
      })
    }
  }


  @JavascriptInterface
  override fun hideSearchBox(hide: Boolean) {
    mHandler.post(object : Runnable {
      override fun run() {
        if (webViewShareCallback != null)
          webViewShareCallback!!.hideSearchBox(hide)
      }
    })
  }


  @JavascriptInterface
  override fun savePictureToAlbum(pictureStr: String?) {
    if (webViewShareCallback != null) {
      // Called directly on the bridge thread without posting.
      webViewShareCallback!!.savePictureToAlbum(pictureStr)
    }
  }


  /**
   * 显示加载层
   */
  @JavascriptInterface
  override fun showAppLocalProgress(show: Boolean) {
    if (webViewShareCallback != null) {
      mHandler.post(object : Runnable {
        override fun run() {
          // The elvis branch fires whenever the safe call yields null, which includes a callback
          // cleared before the Runnable runs.
          webViewShareCallback?.showAppLocalProgress(show)?:run {
            throw NullPointerException()
          }
        }
      })
    }
  }

  /**
   * js回调通知
   */
  @JavascriptInterface
  override fun onJSInvokeResult(type: String?, data: String?) {
    // The type argument is only logged. The data string is always forwarded as the WebView title,
    // whatever the type.
    Log.i(ZAWebView.TAG, "onJSInvokeResult\type = $type\tdata = $data")
    mHandler.post(object : Runnable {
      override fun run() {
        if (webViewShareCallback != null) {
          webViewShareCallback!!.setWebviewTitle(data)
        }
      }
    })
  }

  @JavascriptInterface
  override fun setWebViewMenu(menuData: String?) {
    ZALog.e(ZAWebView.TAG,"menu data = " + menuData)
    // A null string skips everything. Parse errors are caught and printed, and an item that parses
    // to null is not posted. The single item is wrapped in a one-element array so it uses the same
    // setWebviewMenuItems entry point as setWebViewMenus.
    if (menuData != null) {
      try {
        val item: ZAWebView.MenuItemData? = GsonUtil.gson.fromJson(menuData, ZAWebView.MenuItemData::class.java)
        if (webViewShareCallback != null && item != null) {
          mHandler.post(object : Runnable {
            override fun run() {
              webViewShareCallback?.setWebviewMenuItems(arrayOf(item))
            }
          })
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  @JavascriptInterface
  override fun setWebViewMenus(menuDatas: String?) {
    ZALog.e(ZAWebView.TAG,"menu data = " + menuDatas)

    // Null and empty strings return before any parsing.
    if (TextUtils.isEmpty(menuDatas)){
      return
    }

    try {
      val type = object : TypeToken<List<ZAWebView.MenuItemData>>() {}.type
      val itemDataList : List<ZAWebView.MenuItemData>? = GsonUtil.getListFromJSON(menuDatas,type)

      if (itemDataList != null) {
        for (item in itemDataList) {
          // attachData is serialized back to JSON and parsed again as LocalShareData. After this
          // loop, every non-null attachData therefore holds a LocalShareData, whatever Gson first
          // produced for it.
          if (item.attachData != null) {
            val attachDataStr :String  = GsonUtil.gson.toJson(item.attachData)
            item.attachData = GsonUtil.gson.fromJson<LocalShareData>(attachDataStr, LocalShareData::class.java)
          }
        }
      }

      // Posts even when the list is null; the null check inside run then skips the call. The
      // surrounding try guards only the parsing and conversion above, not code running later
      // inside the Runnable.
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.let { if (itemDataList != null) it.setWebviewMenuItems(itemDataList.toTypedArray()) }
        }
      })
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  @JavascriptInterface
  override fun showActionBar(show: Boolean) {
    ZALog.d(ZAWebView.TAG,"showActionBar = " + show)
    if (webViewShareCallback != null) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.showActionBar(show) ?:run {
            throw NullPointerException()
          }
        }
      })
    }
  }

  /**
   * 根据类型获取典型代码列表数据
   * @param type : 类型编码
   * @param callback : JS端回调方法名
   */
  @JavascriptInterface
  override fun getDicDataByType(type: String?, callback: String?) {
    ZALog.d(ZAWebView.TAG,"getdic data type = " + type +" webViewShareCallback = " + webViewShareCallback )
      // Neither type nor callback is checked for null; both go to the host callback exactly as
      // given.
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.let {
            it.getDicDataByType(type,callback)
          }
        }
      })
  }

  /**
   * 根据类型和键名获取典型代码列表中的下拉项数据
   * @param type : 类型编码 , key : 键名 , callback : JS端回调方法名
   */
  @JavascriptInterface
  override fun getDicItemByValue(type : String?, key : String?, callback: String?) {
    Log.d("webview", "getDicItemByValue: $type")
    Log.d("webview", "getDicItemByValue: $key")
    Log.d("webview", "getDicItemByValue: $callback")
    // Same forwarding as getDicDataByType, with the extra key passed through unchanged.
    mHandler.post(object : Runnable {
      override fun run() {
        webViewShareCallback?.let {
          it.getDicItemByValue(type, key, callback)
        }
      }
    })
  }

  @JavascriptInterface
  override fun takeUserImage(params: String) {
    ZALog.d("userimage","takeUserImage" + params)
    // Parsed on the bridge thread. The JSON carries the flags as strings.
    val imageParam:ZAWebView.ImageParam = GsonUtil.gson.fromJson(params, ZAWebView.ImageParam::class.java)
    mHandler.post(object : Runnable {
      override fun run() {
        if (webViewShareCallback != null) {
          // A flag counts as true only when it equals exactly "Y". A negative width or height is
          // clamped to 0, so width -5 and height 300 are passed as 0 and 300.
          webViewShareCallback!!.takeUserImage("Y" == imageParam.onlyCamera,
              "Y" == imageParam.isCut,
              if(imageParam.width>=0) imageParam.width else 0,
              if(imageParam.height>=0) imageParam.height else 0
          )
        }
      }
    })
  }

  @JavascriptInterface
  override fun takeUserImageMultiple(count: Int) {
    ZALog.i("userimage","takeUserImageMultiple\tcount:$count")
    // Called directly on the bridge thread, not posted, and the count is passed unchecked.
    webViewShareCallback?.takeUserImageMultiple(count)
  }

  @JavascriptInterface
  override fun setActionBarBackItem(content:String?) {
    ZALog.e(ZAWebView.TAG, "setActionBarBackItem = " + content)
    // Returns early when Utils.isEmpty reports the content as empty. Otherwise the JSON is parsed
    // here on the bridge thread before posting.
    if (Utils.isEmpty(content)) {
      return
    }
    val item: ZAWebView.MenuItemData = GsonUtil.gson.fromJson(content, ZAWebView.MenuItemData::class.java)
    mHandler.post(object : Runnable {
      override fun run() {
        if (webViewShareCallback != null) {
          webViewShareCallback!!.setActionBarBackItem(item)
        }
      }
    })
  }

  @JavascriptInterface
  override fun requestOccupationDicItem() {
    mHandler.post(object : Runnable {
      override fun run() {
        webViewShareCallback?.requestOccupationDicItem()
      }
    })
  }

  @JavascriptInterface
  override fun closeWebview(type: String?) {
    Log.d("webview", "closeWebview: $type")
    // A null type posts nothing. `it` is the non-null type captured by the Runnable.
    type?.let {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.closeWebview(it)
        }
      })
    }
  }

  @JavascriptInterface
  override fun showActionBarPanel(type: String?, show: Boolean) {
    ZALog.i(ZAWebView.TAG, "showActionBarPanel\ttype:$type\tshow:$show")
    // A null type is still forwarded; only the callback is checked.
    mHandler.post(object : Runnable {
      override fun run() {
        webViewShareCallback?.showActionBarPanel(type, show)
      }
    })
  }

  /**
   * JS接口-打开对应的页面
   */
  @JavascriptInterface
  override fun openNewWindow(url: String?) {
    // Runs on the bridge thread without posting, and a null url is ignored.
    url?.let {
      webViewShareCallback?.openNewWindow(it)
    }
  }

  /**
   * 发送短信
   * @params mobileListStr : 联系人列表 , message : 短信内容
   */
  @JavascriptInterface
  override fun sendSms(mobileListStr : String?, message : String?) {
    try {
      // The JSON array is copied into a String array with optString, which turns non-string
      // elements into text, so ["138", 139] becomes ["138", "139"]. Malformed JSON is caught and
      // printed, and no message is sent.
      val mobileList = JSONArray(mobileListStr)
      webViewShareCallback?.sendSms(Array<String>(mobileList.length(), init = {mobileList.optString(it)}), message)
    } catch (e: JSONException) {
      e.printStackTrace()
    }
  }

  /**
   * 登录
   */
  @JavascriptInterface
  override fun login() {
    mHandler.post(object : Runnable {
      override fun run() {
        webViewShareCallback?.login()
      }
    })
  }

 /**
     * 登出
     */
    @JavascriptInterface
    override fun logout() {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.logout()
        }
      })
    }

  @JavascriptInterface
  override fun getUserInfo(callback: String?) {
    Log.d("webview", "getUserInfo: $callback")
    mHandler.post(object : Runnable {
      override fun run() {
        // Throws NullPointerException on the handler's thread when the safe call yields null, for
        // example when the callback has been cleared.
        webViewShareCallback?.getUserInfo(callback)?:run {
          throw NullPointerException()
        }
      }
    })
  }

  /**
     * 获取设备信息
     */
    @JavascriptInterface
    override fun getDeviceInfo(callback : String?) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.getDeviceInfo(callback) ?: run {
            throw NullPointerException()
          }
        }
      })
    }

  @JavascriptInterface
  override fun getApplicationIconBadgeNumber(): String{
      // A synchronous getter. A null callback or a null badge value throws back into the bridge
      // call.
      return webViewShareCallback?.applicationIconBadgeNumber ?: throw NullPointerException()
    }

    /**
     * 设置角标（对iOS平台生效）
     */
    @JavascriptInterface
    override fun setApplicationIconBadgeNumber(number : String) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.setApplicationIconBadgeNumber(number)
        }
      })
    }

    /**
     * 设置alias
     */
    @JavascriptInterface
    override fun setAlias(params : String) {
      mHandler.post(object : Runnable {
        override fun run() {
          // Unlike the other decoders, the alias JSON is parsed inside the Runnable and only when
          // a callback exists. A parse error therefore surfaces on the handler's thread, not the
          // bridge thread.
          webViewShareCallback?.let{
            val alias = GsonUtil.gson.fromJson(params, ZAWebView.AliasBean::class.java)
            it.setAlias(alias)
          }
        }
      })
    }

    /**
     * 停止远程推送
     */
    @JavascriptInterface
    override fun stopPush() {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.stopPush()
        }
      })
    }

    /**
     * 远程推送是否被停止
     */
    @JavascriptInterface
    override fun isPushStopped(): String {
      // Same synchronous pattern as getuuID. The bridge caller gets the string directly, or a
      // NullPointerException.
      return webViewShareCallback?.isPushStopped() ?: throw NullPointerException()
    }

    /**
     * 恢复远程推送
     */
    @JavascriptInterface
    override fun resumePush() {
      Log.d("aaaaaaa","resumePush: aaaaa")
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.resumePush()
        }
      })
    }

    /**
     * 清除Tags
     */    @JavascriptInterface
    override fun cleanTags() {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.cleanTags()
        }
      })
    }

    @JavascriptInterface
    override fun getCurrentPosition(callback : String?) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.let {
            // A null callback name means nothing is requested from the host.
            if (callback != null) it.getCurrentPosition(callback)
          }
        }
      })
    }

    /**
     * 获取RegistrationID
     */
    @JavascriptInterface
    override fun getRegistrationID(): String {
      // A synchronous getter that throws NullPointerException if either the callback or the ID is
      // null.
      return webViewShareCallback?.registrationID ?: throw NullPointerException()
    }

    @JavascriptInterface
    override fun init() {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.init()
        }
      })
    }

    @JavascriptInterface
    override fun phoneCall(number : String) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.phoneCall(number)
        }
      })
    }

    @JavascriptInterface
    override fun openPushSetting() {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.openPushSetting()
        }
      })
    }

    @JavascriptInterface
    override fun getCurrentVersionName(callback: String?) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.getCurrentVersionName(callback)
        }
      })
    }

    @JavascriptInterface
    override fun takeUserImag(callback: String?) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.takeUserImag(callback)
        }
      })
    }

    @JavascriptInterface
    override fun getStandardImageInfo(params : String) {
      Log.d("webview", "getStandardImageInfo: $params")
      // Decoded on the bridge thread before posting. The posted call throws NullPointerException
      // when the safe call yields null.
      val param = GsonUtil.gson.fromJson(params, ZAWebView.JSParam::class.java)
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.getStandardImageInfo(param) ?:run {
            throw NullPointerException()
          }
        }
      })
    }

    @JavascriptInterface
    override fun getBaseMessage(callback : String?) {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.getBaseMessage(callback)
        }
      })
    }

    /**
     * 保存标准照
     */    @JavascriptInterface
    override fun saveStandardPhoto(params : String) {
      Log.d("webview", "saveStandardPhoto: $params")
      // Decoded before posting, but unlike getStandardImageInfo, a missing callback at run time is
      // simply skipped.
      val param = GsonUtil.gson.fromJson(params, ZAWebView.JSParam::class.java)
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.saveStandardPhoto(param)
        }
      })
    }

    /**
     * 人脸核身
     */
  @JavascriptInterface
  override fun takeFaceCompare(params: String) {
    Log.d("webview", "takeFaceCompare: $params")
    // Same decode-then-post flow as saveStandardPhoto, with the JSParam passed to face comparison.
    val param = GsonUtil.gson.fromJson(params, ZAWebView.JSParam::class.java)
    mHandler.post(object : Runnable {
      override fun run() {
        webViewShareCallback?.takeFaceCompare(param)
      }
    })
  }

  @JavascriptInterface
  override fun showToast(params : String) {
    mHandler.post(object : Runnable {
      override fun run() {
        // The raw params string is forwarded unparsed.
        webViewShareCallback?.showToast(params)
      }
    })
  }

  @JavascriptInterface
    override fun gotoMain() {
      mHandler.post(object : Runnable {
        override fun run() {
          webViewShareCallback?.gotoMain()
        }
      })
    }

    @JavascriptInterface
    override fun faceRecognize(callback: String?, name: String?) {
      Log.d("TAG", "faceRecognize: $callback")
      Log.d("TAG", "faceRecognize: $name")
      mHandler.post(object : Runnable {
        override fun run() {
          // Both arguments may be null and are forwarded unchanged.
          webViewShareCallback?.faceRecognize(callback, name)
        }
      })
    }

    /**
     * 上传图片
     */
  @JavascriptInterface
  override fun takeUploadedUserImage(params: String) {
    Log.d("webview", "takeUploadedUserImage:$params")
    mHandler.post(object : Runnable {
      override fun run() {
        // The params string is forwarded unparsed, unlike takeUserImage, which decodes its JSON
        // first.
        webViewShareCallback?.takeUploadedUserImage(params)
      }
    })
  }

  /**
   * 光学字符识别银行卡
   */
  @JavascriptInterface
  override fun ocrBankCard(params: String?) {
    Log.d("webview", "ocrIdentify:$params")
    mHandler.post(object : Runnable {
      override fun run() {
        // The params go to the callback as raw text; the log tag reads ocrIdentify, but the call
        // made is ocrBankCard.
        webViewShareCallback?.ocrBankCard(params)
      }
    })
  }

  /**
   * 光学字符识别身份证
   */
  @JavascriptInterface
  override fun ocrIdCard(callback: String?) {
    mHandler.post(object : Runnable {
      override fun run() {
        // Only the JavaScript callback name is passed, with no options.
        webViewShareCallback?.ocrIdCard(callback)
      }
    })
  }
}
