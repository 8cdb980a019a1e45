/*
 * Builds a bottom sheet of equal-width text buttons in code. onCreate uses hasType on data.typeSet
 * to choose which WeChat targets to offer, adds one button per target plus a cancel button through
 * addItem, and pins the window full-width to the screen bottom. A target button dismisses the
 * dialog, stores its type in the static shareType, and passes the share data with its WeChat scene
 * to WXShareUtil.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallelix.insurance.util.WXShareUtil;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.webview.LocalShareData;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * A row of share targets at the bottom of the screen: WeChat friend (type 1) and moments (type 2),
 * limited to those named in data.typeSet (both when it names neither). A pick hands data to
 * WXShareUtil.
 */
public class ShareDialog extends Dialog {

    public static final int TYPE_WECHAT_FRIEND = 1, TYPE_WECHAT_MOMENTS = 2;
    // type picked last; WXEntryActivity reports it with the share result
    public static String shareType = "";

    private final Activity activity;
    private final LocalShareData data;

    public ShareDialog(Activity activity, LocalShareData data) {
        super(activity);
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout row = new LinearLayout(getContext());
        // named is false when typeSet is null, empty or holds only other values, and then both
        // targets are offered. For {2} only moments appears; for {1, 2} both appear.
        boolean named = hasType(TYPE_WECHAT_FRIEND) || hasType(TYPE_WECHAT_MOMENTS);
        if (!named || hasType(TYPE_WECHAT_FRIEND)) {
            addItem(row, "微信好友", TYPE_WECHAT_FRIEND, SendMessageToWX.Req.WXSceneSession);
        }
        if (!named || hasType(TYPE_WECHAT_MOMENTS)) {
            addItem(row, "朋友圈", TYPE_WECHAT_MOMENTS, SendMessageToWX.Req.WXSceneTimeline);
        }
        // Scene -1 makes this button only dismiss, so type 0 is never stored.
        addItem(row, "取消", 0, -1);
        setContentView(row);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private boolean hasType(int type) {
        if (data.typeSet != null) {
            for (int t : data.typeSet) {
                if (t == type) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A scene of -1 only closes the dialog. */
    private void addItem(LinearLayout row, String text, final int type, final int scene) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        int pad = Utils.dip2px(getContext(), 16);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (scene >= 0) {
                    // Static, so each pick overwrites the last one. The type is kept as text, "1"
                    // or "2".
                    shareType = String.valueOf(type);
                    WXShareUtil.getInstance(activity).shareWebPage(data, scene);
                }
            }
        });
        // Width 0 with weight 1 splits the row evenly; with three buttons, each gets a third.
        row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }
}
