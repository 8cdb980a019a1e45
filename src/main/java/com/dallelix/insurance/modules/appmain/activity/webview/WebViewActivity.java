/*
 * Hosts one HQWebViewFragment in the activity_base container and passes activity events on to it.
 * On first creation a new fragment is added. After recreation the restored fragment is looked up
 * instead, so the field points at the instance the fragment manager holds. New intents go to the
 * fragment, and soft-keyboard show and hide changes reach the page's JavaScript as an
 * onKeyboardChange event. The same fragment is passed to addActivityLifeCycleMonitor in onCreate
 * and to removeActivityLifeCycleMonitor in onDestroy.
 */
package com.dallelix.insurance.modules.appmain.activity.webview;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment;
import com.dallelix.insurance.util.KeyboardChangeListener;
import com.dallelix.insurance.webview.ZAWebView;
import com.minofen.appbasemodule.utils.ZALog;

import kotlin.Pair;

public class WebViewActivity extends ActivityBase implements KeyboardChangeListener.KeyBoardListener {
    private static final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Assigned once in onCreate, either a fresh instance or the one found in the container after
     * recreation.
     */
    private HQWebViewFragment webViewFragment;
    private boolean frombackground = false;
    private View mDecorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so hideNavigationBar can set system UI flags on the decor view.
        mDecorView = getWindow().getDecorView();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Recreated from saved state, the activity gets its fragment back from the fragment manager.
        webViewFragment = savedInstanceState == null ? new HQWebViewFragment()
                : (HQWebViewFragment) fragmentManager.findFragmentById(R.id.activity_base);
        // The listener calls back into onKeyboardChange on this activity when the keyboard appears
        // or disappears.
        KeyboardChangeListener keyboardChangeListener=new KeyboardChangeListener(this);
        keyboardChangeListener.setKeyBoardListener(this);
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores the saved fragment itself and a second add would stack two in the
        // container.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.activity_base, webViewFragment);
        }
        fragmentTransaction.commit();

        // The instance registered here is the same one removed in onDestroy, so both calls see the
        // same fragment.
        addActivityLifeCycleMonitor(webViewFragment);

    }

    @Override
    protected void handleTaskPageEvent(String eventName, Bundle params) {
        super.handleTaskPageEvent(eventName, params);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZALog.i(TAG, "onNewInent:" + this);
        // Guards the case where no fragment was found in the container after recreation.
        if (webViewFragment != null) {
            webViewFragment.onNewIntent(intent);
        }
    }

    /**
     * Hides the navigation bar and lays content out behind it. IMMERSIVE_STICKY lets a swipe show
     * the bars briefly before they hide again.
     */
    private void hideNavigationBar() {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION       //隐藏导航栏
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        mDecorView.setSystemUiVisibility(uiOptions);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZALog.i(TAG, "onConfigurationChanged");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the activity has been stopped at least once; nothing here sets it back to
        // false.
        frombackground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZALog.i(TAG, "onDestroy");
        removeActivityLifeCycleMonitor(webViewFragment);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Only isShow goes to the page; keyboardHeight is not part of the event, and nothing is
        // sent while the fragment has no webview.
        ZAWebView zawv = webViewFragment.getWebview();
        if(zawv != null) {
            zawv.sendJSEvent("onKeyboardChange", new Pair<>("isShow", isShow));
        }
    }
}
