package com.dallelix.insurance.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry
import com.minofen.appbasemodule.utils.ZALog

object MenuContrall {
    private const val TAG = "MenuContrall"

    /**
     * web and redirect entries open target.action as a URL in the web view; native entries start
     * the activity class that target.action names.
     */
    @JvmStatic
    fun openModule(context: Context, entry: MenuEntry) {
        val action = entry.target?.action
        if (entry.isWebview() || entry.isRedirect()) {
            WebviewUtils.openWebView(context, action)
        } else if (entry.isNative() && action != null) {
            try {
                val intent = Intent(context, Class.forName(action))
                if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (e: Exception) {
                ZALog.e(TAG, "openModule: " + e.message)
            }
        }
    }
}
