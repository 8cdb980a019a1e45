/*
 * Configures a WebView for two-way messages with the page. JavaScript and DOM storage are turned
 * on, a ZAJSClass is added as the bridge under its own name, and ZAWebviewClient is set as the
 * client. Native-to-page messages go through evaluate, which runs on the main thread or posts
 * there; invokeJavaScriptMethod builds function calls and dispatchEvent builds CustomEvents. Page
 * requests reach the screen through the WebViewJavaScriptCallback set on the bridge, and the
 * nested classes are the JSON shapes these messages carry.
 */
package com.dallelix.insurance.webview

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.CookieManager
import android.webkit.WebView
import com.minofen.appbasemodule.utils.GsonUtil
import com.minofen.appbasemodule.webview.LocalShareData

/**
 * The app's WebView: exposes ZAJSClass to the page as window.JXAppJSInterface and calls the page back.
 * A callback is the call `fn("data")`, the data passed as one JS string; an event is a CustomEvent
 * dispatched on document (it bubbles to window) whose `detail` holds the event data.
 */
class ZAWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    companion object {
        val TAG = "ZAWebView"
        // closeWebview(type) values
        val WEBVIEW_CLOSE_AND_GOHOME = "closeAndGoHome"
        val WEBVIEW_CLOSE = "close"
    }

    /**
     * The bridge gets a Handler on the main looper; JavaScript interface methods run on a WebView
     * background thread, not the UI thread.
     */
    private val jsClass = ZAJSClass(Handler(Looper.getMainLooper()), null)
    var webviewStateCallback: WebviewStateCallback? = null

    init {
        // JavaScript is needed for the bridge and the callbacks; DOM storage lets pages use
        // localStorage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(jsClass, jsClass.name)
        webViewClient = ZAWebviewClient()
    }

    fun setWebViewShareCallback(callback: WebViewJavaScriptCallback?) {
        // The bridge holds the screen that handles page requests; it has none until this is set.
        jsClass.webViewShareCallback = callback
    }

    /** Calls the page function [function] with [data] as a JS string. */
    fun invokeJavaScriptMethod(function: String?, data: String?) {
        // A null or empty function name sends nothing.
        if (function.isNullOrEmpty()) return
        // Gson turns data into a quoted, escaped JS string, so quotes or newlines in it cannot
        // break the call; null data becomes fn(null).
        evaluate("$function(${GsonUtil.gson.toJson(data)})")
    }

    /**
     * Calls the function the result names with its result string.
     */
    fun invokeDataResultJavaScriptMethod(result: JsDataResult) = invokeJavaScriptMethod(result.callbackName, result.result)

    /** Result of takeUserImage: `_takeUserImage_("{path,base64}")`. */
    fun setImageUploadResult(result: ImageUploadResult) = invokeJavaScriptMethod("_takeUserImage_", GsonUtil.gson.toJson(result))

    /** Result of takeUserImageMultiple: `_takeUserImageMultiple_("[{path,base64},...]")`. */
    fun setImageUploadResult(results: List<ImageUploadResult>) =
        invokeJavaScriptMethod("_takeUserImageMultiple_", GsonUtil.gson.toJson(results))

    /** Event [command] whose detail is the string [data]. */
    fun notifyCommand2Web(command: String, data: String?) = dispatchEvent(command, GsonUtil.gson.toJson(data))

    /** Event [event] whose detail is `{first: second}`, e.g. onKeyboardChange {isShow: true}. */
    fun sendJSEvent(event: String, data: Pair<String, Any?>) = dispatchEvent(event, GsonUtil.gson.toJson(mapOf(data)))

    /** Event [event] whose detail is [data] as JSON (null when there is none). */
    fun sendJSEventWithDate(event: String, data: Any?) = dispatchEvent(event, GsonUtil.gson.toJson(data))

    /**
     * Turns on cookie acceptance and flushes stored cookies to persistent storage.
     */
    fun synCookies(context: Context, url: String?) {
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.flush()
    }

    /**
     * The event name is escaped by Gson, but detailJson is inserted as is, so it must already be
     * valid JSON; each caller passes Gson output.
     */
    private fun dispatchEvent(event: String, detailJson: String) =
        evaluate("document.dispatchEvent(new CustomEvent(${GsonUtil.gson.toJson(event)},{detail:$detailJson,bubbles:true}))")

    // WebView calls must run on the main thread; some results arrive on worker threads.
    private fun evaluate(js: String) {
        // Off the main thread, the script is posted to the view's queue and runs later rather than
        // at once.
        if (Looper.myLooper() == Looper.getMainLooper()) evaluateJavascript(js, null) else post { evaluateJavascript(js, null) }
    }

    interface WebviewStateCallback {
        fun pageLoadingFinish()
    }

    /** What the page may ask of the screen that shows it (HQWebViewFragment implements it). */
    interface WebViewJavaScriptCallback {
        fun setWebviewTheme(data: ThemeData?)
        fun setActionBar(data: Theme?)
        fun appLocalShare(data: LocalShareData)
        fun setAppLocalShareData(data: LocalShareData)
        fun setAppLocalShareMiniData(data: LocalShareData)
        fun showAppLocalProgress(show: Boolean)
        fun setWebviewTitle(title: String?)
        fun showActionBar(show: Boolean)
        fun setWebviewMenuItems(items: Array<MenuItemData>)
        /**
         * The callback strings name page functions to answer, the form invokeJavaScriptMethod
         * takes.
         */
        fun getDicDataByType(type: String?, callback: String?)
        fun getDicItemByValue(type: String?, value: String?, callback: String?)
        fun takeUserImag(callback: String?)
        /**
         * Its result comes back through the single-result setImageUploadResult as _takeUserImage_.
         */
        fun takeUserImage(showCamera: Boolean, needClip: Boolean, width: Int, height: Int)
        /**
         * Its results come back together through the list overload of setImageUploadResult.
         */
        fun takeUserImageMultiple(count: Int)
        fun setActionBarBackItem(data: MenuItemData?)
        fun requestOccupationDicItem()
        fun closeWebview(type: String)
        fun showActionBarPanel(panelType: String?, show: Boolean)
        fun openNewWindow(url: String)
        fun sendSms(numbers: Array<String>, message: String?)
        fun hideSearchBox(hide: Boolean)
        fun savePictureToAlbum(base64: String?)
        fun login()
        fun logout()
        fun getUserInfo(callback: String?)
        fun getDeviceInfo(callback: String?)
        /**
         * Declared as Kotlin properties, so Java implementers provide
         * getApplicationIconBadgeNumber and getRegistrationID.
         */
        val applicationIconBadgeNumber: String
        fun setApplicationIconBadgeNumber(number: String)
        fun getuuID(): String
        fun setAlias(alias: AliasBean?)
        fun phoneCall(number: String)
        fun gotoMain()
        fun openPushSetting()
        fun stopPush()
        fun isPushStopped(): String
        fun resumePush()
        fun cleanTags()
        fun getCurrentPosition(callback: String)
        val registrationID: String
        fun init()
        fun getCurrentVersionName(callback: String?)
        fun getBaseMessage(callback: String?)
        fun showToast(text: String)
        fun saveStandardPhoto(param: JSParam?)
        fun takeFaceCompare(param: JSParam?)
        fun getStandardImageInfo(param: JSParam?)
        fun faceRecognize(callback: String?, name: String?)
        fun takeUploadedUserImage(data: String)
        fun ocrBankCard(data: String?)
        fun ocrIdCard(data: String?)
    }

    class ThemeData {
        /**
         * Colors are ARGB ints, so the defaults give black text on white.
         */
        var backgroundColor = Color.WHITE
        var textColor = Color.BLACK
        var style = 0
    }

    class Theme {
        var title: String? = null
        var theme: ThemeData? = null
        var leading: MenuItemData? = null
        var trailing: Array<MenuItemData>? = null
        /**
         * Returns the Gson JSON of the whole object.
         */
        override fun toString(): String = GsonUtil.gson.toJson(this)
    }

    /** An action-bar item: runs [javascript] with [params], else loads [url], else shares [attachData]. */
    open class MenuItemData {
        var title: String? = null
        var iconUrl: String? = null
        var icon: Any? = null
        var javascript: String? = null
        var params: String? = null
        var url: String? = null
        var attachData: Any? = null
        /**
         * Read-only view of title.
         */
        val realTitle: String? get() = title
    }

    /**
     * Adds no members; only its type sets it apart from MenuItemData.
     */
    class ShareMenuItemData : MenuItemData()

    class JSParam {
        var javascript: String? = null
        var params: Params? = null
        override fun toString(): String = GsonUtil.gson.toJson(this)

        class Params {
            var standardImageId = ""
            var operationFlag = ""
            var isRetry: String? = null
            var isNeedImage: String? = null
            // Flags and scores are strings that default to "0"; isRetry and isNeedImage stay null
            // until set.
            var hasFaceLive = "0"
            var hasFaceCompare = "0"
            var faceLiveScore = "0"
            var faceCompareScore = "0"
        }
    }

    /**
     * As a data class, it compares by both fields, and Gson writes resultCode and resultMsg.
     */
    data class SaveStandardPhotoData(val resultCode: String, val resultMsg: String)

    class StandardImageInfoData {
        var status: String? = null
        var imageBase64: String? = null
        var resultMsg: String? = null
        var resultCode: String? = null
    }

    /**
     * Gson writes this as {path, base64}, the object the page finds inside the string it receives.
     */
    data class ImageUploadResult(val path: String, val base64: String)

    data class TakeUserImagData(val status: String, val message: String, val imageBase64: String, val fileName: String,
                                val fileType: String)

    /**
     * Pairs a page function name with its argument for invokeDataResultJavaScriptMethod; a null or
     * empty name makes that call send nothing.
     */
    data class JsDataResult(val callbackName: String?, val result: String?)

    class AliasBean

    class ImageParam {
        var onlyCamera: String? = null
        var isCut: String? = null
        /**
         * Width and height default to 0; onlyCamera and isCut are strings, not booleans.
         */
        var width = 0
        var height = 0
    }
}
