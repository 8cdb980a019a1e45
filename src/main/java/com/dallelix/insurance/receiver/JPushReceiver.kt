/*
 * Reacts to JPush events: custom messages go to the base handler, and opening a notification
 * launches WebViewActivity on the message center page.
 */
package com.dallelix.insurance.receiver

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.dallelix.insurance.appbase.AppBuildConfig
import com.dallelix.insurance.modules.appmain.activity.webview.WebViewActivity

class JPushReceiver : JPushMessageReceiver() {
    override fun onMessage(context: Context?, message: CustomMessage?) {
        super.onMessage(context, message)
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        val mIntent = Intent(context, WebViewActivity::class.java)
        // The page URL is the H5 host from AppBuildConfig with "messageCenterHome" appended,
        // passed under the "url" extra.
        mIntent.putExtra("url", AppBuildConfig.getHostUrlH5() + "messageCenterHome")
        mIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context!!.startActivity(mIntent)
    }
}
