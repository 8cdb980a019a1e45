package com.dallelix.insurance.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity

object WebviewUtils {
    /**
     * Opens url in a new WebViewActivity; a non-Activity context starts it in a new task.
     */
    fun openWebView(context: Context, url: String?) {
        val intent = Intent(context, WebViewActivity::class.java).putExtra("url", url)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
