package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Tints the status bar area with a view laid over the top of the activity's decor view.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        statusBarTintView = new View(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(statusBarTintView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    /**
     * Resource 0 clears the tint.
     */
    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }

    public void setStatusBarTintDrawable(Drawable drawable) {
        statusBarTintView.setBackgroundDrawable(drawable);
    }

    /**
     * Redraws the tint, for example after its drawable's alpha changed.
     */
    public void updateStatusBarTintView() {
        statusBarTintView.invalidate();
    }
}
