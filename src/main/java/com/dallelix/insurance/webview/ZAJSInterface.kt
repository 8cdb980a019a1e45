/*
 * Declares the calls a web page can make into the app through a WebView JavaScript bridge, each
 * marked with @JavascriptInterface. Arguments from script arrive as strings, booleans or an Int; a
 * few methods hand a String back directly, while many take a callback string instead. WebView runs
 * bridge methods on its own background thread rather than the main thread, so implementations that
 * touch views must switch threads first.
 */
package com.dallelix.insurance.webview

import android.webkit.JavascriptInterface

abstract class ZAJSInterface{
    /**
     * Defaults to "JXAppJSInterface"; the internal setter means only code in this module can
     * change it.
     */
    var name = "JXAppJSInterface"
        internal set

    @JavascriptInterface
    abstract fun init()

    @JavascriptInterface
    abstract fun showAppLocalProgress(show: Boolean)

    /**
     * Like many methods below, this returns nothing and receives a callback string from the page,
     * leaving any reply to the implementation.
     */
    @JavascriptInterface
    abstract fun getUserInfo(callback: String?)

    @JavascriptInterface
    abstract fun login()

    @JavascriptInterface
    abstract fun logout()

    @JavascriptInterface
    abstract fun gotoMain()

    @JavascriptInterface
    abstract fun takeUserImage(params: String)

    @JavascriptInterface
    abstract fun savePictureToAlbum(pictureStr: String?)

    @JavascriptInterface
    abstract fun setWebViewMenu(menuData: String?)

    @JavascriptInterface
    abstract fun closeWebview(type: String?)

    @JavascriptInterface
    abstract fun faceRecognize(callback: String?, name: String?)

    @JavascriptInterface
    abstract fun takeFaceCompare(params: String)

    @JavascriptInterface
    abstract fun phoneCall(number: String)

    @JavascriptInterface
    abstract fun onJSInvokeResult(type: String?, data: String?)

    @JavascriptInterface
    abstract fun setWebviewTheme(themeDataContent: String?)

    @JavascriptInterface
    abstract fun setActionBarBackItem(content: String?)

    @JavascriptInterface
    abstract fun setActionBar(themeContent: String?)

    @JavascriptInterface
    abstract fun getDicDataByType(type: String?, callback: String?)

    @JavascriptInterface
    abstract fun getCurrentVersionName(callback: String?)

    @JavascriptInterface
    abstract fun showToast(params: String)

    @JavascriptInterface
    abstract fun sendSms(mobiles: String?, message: String?)

    @JavascriptInterface
    abstract fun showActionBarPanel(type: String?, show: Boolean)

    @JavascriptInterface
    abstract fun hideSearchBox(hide: Boolean)

    @JavascriptInterface
    abstract fun takeUserImageMultiple(count: Int)

    @JavascriptInterface
    abstract fun setApplicationIconBadgeNumber(number: String)

    /**
     * One of four methods that return a String straight to the calling script; the others are
     * getuuID, getRegistrationID and isPushStopped.
     */
    @JavascriptInterface
    abstract fun getApplicationIconBadgeNumber():String

    @JavascriptInterface
    abstract fun getCurrentPosition(callback: String?)

    @JavascriptInterface
    abstract fun showActionBar(show: Boolean)

    @JavascriptInterface
    abstract fun getStandardImageInfo(param: String)

    /**
     * Separate from takeUserImage despite the similar name: this takes a nullable callback, that
     * one a non-null params string.
     */
    @JavascriptInterface
    abstract fun takeUserImag(callback: String?)

    @JavascriptInterface
    abstract fun ocrBankCard(callback: String?)

    @JavascriptInterface
    abstract fun ocrIdCard(callback: String?)

    @JavascriptInterface
    abstract fun saveStandardPhoto(params: String)

    @JavascriptInterface
    abstract fun takeUploadedUserImage(params: String)

    @JavascriptInterface
    abstract fun getDicItemByValue(type: String?, key: String?, callback: String?)

    @JavascriptInterface
    abstract fun requestOccupationDicItem()
    @JavascriptInterface
    abstract fun openNewWindow(url: String?)
    @JavascriptInterface
    abstract fun getuuID(): String

    /**
     * Plural counterpart of setWebViewMenu; both take one nullable string.
     */
    @JavascriptInterface
    abstract fun setWebViewMenus(menuDatas: String?)

    @JavascriptInterface
    abstract fun setAlias(params: String)

    @JavascriptInterface
    abstract fun cleanTags()

    @JavascriptInterface
    abstract fun getRegistrationID(): String
    /**
     * Takes the same arguments as appLocalShare plus a trailing iconUrl, which comes after
     * callback.
     */
    @JavascriptInterface
    abstract fun setAppLocalShareData(
        type: String?,
        url: String?,
        imageUrl: String?,
        title: String?,
        desc: String?,
        callback: String?, iconUrl: String?
    )
    @JavascriptInterface
    abstract fun appLocalShare(type: String?, url: String?, imageUrl: String?, title: String?, desc: String?, callback: String?)

    @JavascriptInterface
    abstract fun getBaseMessage(callback: String?)

    /**
     * 判断是否停止push
     */
    @JavascriptInterface
    abstract fun isPushStopped():String
    /**
     * resumePush, stopPush and openPushSetting take no arguments and return nothing; isPushStopped
     * reports the state as a String.
     */
    @JavascriptInterface
    abstract fun resumePush()
    @JavascriptInterface
    abstract fun stopPush()
    @JavascriptInterface
    abstract fun openPushSetting()
    /**
     * Takes only a callback, like getBaseMessage and getCurrentPosition.
     */
    @JavascriptInterface
    abstract fun getDeviceInfo(callback: String?)
}
