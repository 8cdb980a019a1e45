/*
 * Hosts the bottom-tab home screen behind the splash from SplashManager. When the splash hides, an
 * empty user token leads to LoginActivity after 500 ms; otherwise init wires the bottom bar and
 * selects the stored tab. Selecting a tab reuses an existing fragment of the wanted class, or adds
 * a new one. Every tab except home maps to HQWebViewFragment, so those tabs share one fragment and
 * differ only in the URL set on it. defaultPageIndex holds the current tab, which onNewIntent
 * reselects, and back must be pressed twice within two seconds to finish.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppBuildConfig;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.modules.appmain.SplashManager;
import com.dallelix.insurance.modules.appmain.activity.fragment.FragmentHome;
import com.dallelix.insurance.modules.appmain.activity.fragment.HQWebViewFragment;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.WebviewUtils;
import com.dallelix.insurance.widget.SingleSeleactLinearLayout;
import com.minofen.appbasemodule.ui.FragmentBase;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.List;

public class MainActivity extends ActivityBase implements SingleSeleactLinearLayout.OnItemSelectedListener  {

    private static final String TAG = MainActivity.class.getSimpleName();
    public static final String KEY_TARGET_PAGE = "target_page";
    private MainModel mainModel;
    /**
     * Indexes come from the bottom layout's onItemSelected. TAB_ATTENDANCE has no switch case, so
     * it gets HQWebViewFragment with no URL set.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_JIEXUE = 1;
    public static final int TAB_ATTENDANCE = 2;
    public static final int TAB_PRODUCT = 3;
    public static final int TAB_My = 4;
    /**
     * Current tab, starting at home; setSelect updates it last, after its comparisons.
     */
    private int defaultPageIndex = TAB_HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SplashManager.init(this, new SplashManager.SplashCallback() {
            @Override
            public void onSplashHide() {
                HQAppManager.setSplashFinish(true);
                // Login routing is delayed 500 ms through mHandler; the login flag is cleared
                // before LoginActivity starts.
                if(UserProfile.get().getUserToken().equals("")){
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                HQAppManager.setLoginFlag(false);
                                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                MainActivity.this.startActivity(intent);
                                MainActivity.this.finish();
                            }
                        },500);
                }else{
                    // init runs only on this branch, so mainModel stays null for users sent to
                    // login.
                    init();
                }
            }

            @Override
            public void onSplashShow() {
                Log.i(TAG,"onSplashShow");
                HQAppManager.setSplashFinish(false);
            }
        });
    }

    SingleSeleactLinearLayout bottomLayout;
    FrameLayout tabAttendance;
    private void init() {
        mainModel = ViewModelProviders.of(this).get(MainModel.class);
        bottomLayout = findViewById(R.id.tab_bottom_layout);
        tabAttendance = findViewById(R.id.tab_attendance);

        // Marks the user as logged in once the main screen is being set up.
        HQAppManager.setLoginFlag(true);
        ViewGroup viewGroup = (ViewGroup)bottomLayout.getParent();
        int count = viewGroup.getChildCount();
        Log.i(TAG,"count\t"+count);
        for(int i=0;i<count;i++){
            Log.i(TAG,"child\tview:"+viewGroup.getChildAt(i));
        }
        Log.i(TAG,"bottomLayout:"+bottomLayout);
        bottomLayout.setOnItemSelectListner(this);
        bottomLayout.setSelect(defaultPageIndex);
        // The attendance view opens an H5 page in a separate web view instead of switching
        // fragments.
        tabAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebviewUtils.INSTANCE.openWebView(MainActivity.this
                        , AppBuildConfig.getHostUrlH5()+"clockIn?fromNative=true");
            }
        });
    }

    /**
     * 显示指定的fragment,隐藏其他fragment
     */
    private <T extends FragmentBase> T showFragment(Class<? extends FragmentBase> clazz) {
        // Every fragment of the requested class is shown and all others hidden in one commit. The
        // last match is returned, or null when none exists yet.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        List<Fragment> list = fragmentManager.getFragments();
        if (list != null && !list.isEmpty()) {
            for (Fragment f : list) {
                if (clazz.isInstance(f)) {
                    fragment = f;
                    transaction.show(f);
                } else {
                    transaction.hide(f);
                }
            }
        }
        transaction.commit();
        return (T) fragment;
    }

    /**
     * Needs a public no-arg constructor; the tag is the class name. Returns null if reflection
     * fails.
     */
    private <T extends FragmentBase> T addFragment(Class<? extends FragmentBase> clazz) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = null;
        try {
            fragment = clazz.newInstance();
            transaction.add(R.id.main_layoutCotent, fragment, clazz.getName());
            transaction.commit();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return (T) fragment;
    }

    public void setSelect(int index){
        // A commit after state is saved throws IllegalStateException, so the tab switch is skipped
        // entirely.
        if(getSupportFragmentManager().isStateSaved()){
            return;
        }
        // Default for indexes without a case, such as TAB_ATTENDANCE.
        Class clazz = HQWebViewFragment.class;
        switch (index){
            case TAB_HOME:
                clazz = FragmentHome.class;
                break;
            case TAB_JIEXUE:
                clazz = HQWebViewFragment.class;
                break;
            case TAB_PRODUCT:
                clazz = HQWebViewFragment.class;
                break;
            case TAB_My:
                clazz = HQWebViewFragment.class;
                break;
        }
        FragmentBase fragment = showFragment(clazz);
        if (fragment == null) {
            fragment = addFragment(clazz);
        }

        // The home fragment re-checks its token on every selection, including reselection from
        // onNewIntent.
        if (fragment instanceof FragmentHome) {
            ((FragmentHome) fragment).checkToken();
        }

        if (fragment instanceof HQWebViewFragment) {
            if (index == TAB_JIEXUE) {
                // A "pre" build always gets the placeholder page for this tab.
                if (!AppBuildConfig.getBuildType().equals("pre")) {
                    try {
                        // Only the first agent-info entry is checked. A missing user, missing list
                        // or empty list throws, shows the wait-for-home message and leaves the
                        // previous URL in place.
                        if (TextUtils.isEmpty(UserProfile.get().getJybUser().getAgentInfo().get(0).getPersonCode()) &&
                                TextUtils.isEmpty(UserProfile.get().getJybUser().getAgentInfo().get(0).getTempPersonCode())) {
                            ((HQWebViewFragment) fragment).setTargetUrl(AppBuildConfig.getHostUrlH5() + "emptyPage?from=jiexue");
                        } else {
                            ((HQWebViewFragment) fragment).setTargetUrl(AppBuildConfig.getHostUrl() + "/learning/#/pages/index");
                        }
                    } catch (Exception e) {
                        showResultInfo("请等待首页加载完成");
                    }
                } else {
                    ((HQWebViewFragment) fragment).setTargetUrl(AppBuildConfig.getHostUrlH5()+"toBeDone?from=product");
                }

            } else if (index == TAB_PRODUCT) {
                ((HQWebViewFragment) fragment).setTargetUrl(AppBuildConfig.getHostUrl() + "/msshtml/#/productList");
            } else if (index == TAB_My) {
                ((HQWebViewFragment) fragment).setTargetUrl(AppBuildConfig.getHostUrlH5() + "center");
            }

        }
        // The fragment's action bar is reset only when the tab actually changes.
        if(defaultPageIndex != index){
            fragment.setFragmentActionBar();
        }
        // The product tab gets a white status bar; every other tab gets a fully transparent bar
        // with the action bar hidden.
        if(index == TAB_PRODUCT){
            setStatusColor(this,false,true, R.color.white);
        }else{
            setStatusBarFullTransparent();
            showActionBar(false);
        }
        defaultPageIndex = index;
    }


    /**
     * Returns the first non-hidden fragment in manager order, or null if all are hidden.
     */
    private Fragment getCurrentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        for (Fragment fragment : fragments) {
            if (!fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Override
    protected void handleTaskPageEvent(String pageName, Bundle bundle) {
        super.handleTaskPageEvent(pageName, bundle);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Time of the last back press in milliseconds; starting at 0 makes the first press always show
     * the toast.
     */
    long backPressTime=0;

    /**
     * 退出应用
     */
    private void realExit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        HQAppManager.setSplashFinish(false);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // For example, a press 1500 ms after the last one exits, while one at 2500 ms shows
            // the toast again and restarts the window.
            if (System.currentTimeMillis() - backPressTime > 2000) {
                Toast.makeText(this, R.string.onkeydown_quit, Toast.LENGTH_SHORT).show();
                backPressTime = System.currentTimeMillis();
            } else {
                realExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach every attached fragment, including hidden ones, before the null-data
        // check.
        handleFragmentOnActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }
    }

    private void handleFragmentOnActivityResult(int requestCode, int resultCode, Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        if (fragmentList == null) return;
        for (Fragment fragment : fragmentList) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        ZALog.i("onNewIntent:" + this);
        super.onNewIntent(intent);
        // An isExit extra finishes this activity; otherwise the current tab is reselected.
        boolean isExit = intent.getBooleanExtra("isExit", false);
        if (isExit) {
            finish();
            return;
        }
        setSelect(defaultPageIndex);
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
        // The home fragment refreshes on each resume while it is the visible fragment.
        if (getCurrentFragment() instanceof FragmentHome) {
            ((FragmentHome) getCurrentFragment()).refresh();
        }
        // mainModel is null until init has run, meaning before the splash ends or when the user
        // was sent to login.
        if (mainModel != null) {
            mainModel.checkMessage();
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG,"onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        Log.i(TAG,"onPause");
        super.onPause();
    }

    @Override
    protected void onStart() {
        Log.i(TAG,"onStart");
        super.onStart();
    }

    @Override
    protected boolean needQueryTaskState() {
        return false;
    }

    @Override
    public void onItemSelected(int index) {
        setSelect(index);
    }

    /**
     * Marker event type with no fields, posted through RxBus.
     */
    public static class LoginEvent implements RxBus.Event {

    }
}
