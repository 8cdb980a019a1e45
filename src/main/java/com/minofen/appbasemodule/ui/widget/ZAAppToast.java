package com.minofen.appbasemodule.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ZAAppToast {
    /**
     * A short toast with the given text; the caller shows it.
     */
    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
