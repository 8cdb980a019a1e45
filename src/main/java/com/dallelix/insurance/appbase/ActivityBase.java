package com.dallelix.insurance.appbase;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dallelix.insurance.R;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ModuleActivityBase;

/**
 * Base activity of the app: action bar panels with a back item, and status bar colouring.
 */
public class ActivityBase extends ModuleActivityBase {

    protected ActionBarPanel.BasePanelAdapter leftPanel;
    protected ActionBarPanel.BasePanelAdapter rightPanel;

    /**
     * Puts a back item in the left panel; a click on it finishes the activity.
     */
    public void setLeftBackPanel() {
        leftPanel = new ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        rightPanel = new ActionBarPanel.BasePanelAdapter(this, ActionBarPanel.PanelType.RIGHT);
        leftPanel.addPanelItem(getResources().getDrawable(R.mipmap.icon_back_gray), "返回");
        setActionBarPanel(leftPanel, rightPanel, new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.BasePanelAdapter adapter, View view, int position) {
                if (panelType == ActionBarPanel.PanelType.LEFT) {
                    finish();
                }
            }
        });
    }

    /**
     * Colours the status bar. isTranslate lets the content run under a transparent bar instead of
     * the colour; isDarkText asks for dark status icons on a light bar.
     */
    public void setStatusColor(Activity activity, boolean isTranslate, boolean isDarkText, int colorRes) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (isTranslate) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (isDarkText) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(isTranslate ? Color.TRANSPARENT : activity.getResources().getColor(colorRes));
    }

    /**
     * Makes the status bar fully transparent, with the content drawn beneath it.
     */
    public void setStatusBarFullTransparent() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Hook for page events of the task; the base does nothing.
     */
    protected void handleTaskPageEvent(String pageName, Bundle bundle) {
    }

    /**
     * Whether the page takes part in task-state queries; the login and main pages answer false.
     */
    protected boolean needQueryTaskState() {
        return true;
    }
}
