/*
 * Serves as the base fragment for hosts of type ModuleActivityBase. It caches the host on attach
 * and forwards action-bar, status-bar and progress-dialog requests to it, but most of these are
 * forwarded only after onActivityCreated has run. It also gives each instance a tag from a shared
 * counter, and a request ID with input and result bundles for reporting finished work to a
 * listener. Detach-safe toast helpers are included. onStart and onStop set and clear this fragment
 * as the activity's last shown fragment.
 */
package com.minofen.appbasemodule.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.minofen.appbasemodule.ui.widget.ZAAppToast;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;

public class FragmentBase extends Fragment
        implements KeyEvent.Callback, ModuleActivityBase.ActivityLifcycle {
    /**
     * -1 means no layout was set, and onCreateView then defers to Fragment's own view creation.
     */
    protected int layoutid = -1;

    /**
     * Shared by all instances and only ever increases, and the constructor reads it right after
     * incrementing.
     */
    static int fragmentTagCount = 0;
    final String fragmentTag;
    boolean isActionbarShow = true;
    boolean isShowProgress = false;
    boolean isModalProgress = false;
    int supportStatusBarState = -1;
    CharSequence title;
    Drawable statusBarDrawable;
    String logPageChildItemName;
    String appLogPageName;
    Bundle fragmentOrignalData;
    /**
     * Created empty for each instance. Subclasses fill it through getFragmentResultData before
     * notifyFragmentWorkFinish hands it to the listener.
     */
    Bundle fragmentResultData = new Bundle();
    /**
     * Reset to false on each attach and set to true in onActivityCreated. The forwarding methods
     * check it, so calls made earlier only store state or are dropped.
     */
    protected boolean isActivityCreated = false;
    /**
     * Starts true, is cleared on each pause, and is set again by onHiddenChanged. It tells callers
     * whether a hide or show change has come since the last pause.
     */
    boolean isHiddenChangedCalled = true;
    protected ModuleActivityBase activityBase;
    public FragmentBase() {
        // Incrementing before use gives the first fragment the tag "1", the second "2", and so on.
        fragmentTagCount++;
        fragmentTag = "" + fragmentTagCount;
    }

    public interface FragmentWorkFinishListener {
        void onFrgamentWorkFinish(int reqeustID, Bundle resultData);
    }

    FragmentWorkFinishListener fragmentWorkFinishListener;
    ActionBarPanel.BasePanelAdapter.onItemClickListener panelListener;

    /**
     * Sends the request ID and result bundle stored by setFragmentWorkFinishListener. With no
     * listener set, it does nothing.
     */
    protected void notifyFragmentWorkFinish() {
        if (fragmentWorkFinishListener != null) {
            fragmentWorkFinishListener.onFrgamentWorkFinish(fragmentRequestID, fragmentResultData);
        }
    }

    boolean isFragmentDestroyed = false;

    protected boolean isFragmentDestroyed() {
        return isFragmentDestroyed;
    }

    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onDestroy() {
        isFragmentDestroyed = true;
        super.onDestroy();
    }

    public void gotoUrl(String url) {

    }

    public void setOriginalData(Bundle originalData) {
        fragmentOrignalData = originalData;
    }

    int fragmentRequestID;

    /**
     * Must be called before notifyFragmentWorkFinish for the listener to hear anything. The
     * original data is stored just as setOriginalData does.
     */
    public void setFragmentWorkFinishListener(int requestid, Bundle originalData, FragmentWorkFinishListener l) {
        setOriginalData(originalData);
        fragmentRequestID = requestid;
        fragmentWorkFinishListener = l;
    }

    protected Bundle getFragmentOrignalData() {
        return fragmentOrignalData;
    }

    protected Bundle getFragmentResultData() {
        return fragmentResultData;
    }

    /**
     * The tag is the global count at this fragment's construction, so each fragment keeps its own.
     */
    public String getFragmentTag() {
        return fragmentTag;
    }

    public void setLayout(int layout) {
        layoutid = layout;
    }

    public int getLayout() {
        return layoutid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutid == -1) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // attachToRoot is false so the fragment manager, not the inflater, adds the view to the
        // container.
        return inflater.inflate(layoutid, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ZALog.d("onActivityCreated this = " + this);
        isActivityCreated = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    /**
     * The drawable is stored either way but reaches the activity only once its onActivityCreated
     * has run.
     */
    public void setStatusBarDrawable(Drawable drawable) {
        statusBarDrawable = drawable;
        if (isActivityCreated) {
            activityBase.setStatusBarDrawable(drawable);
        }
    }

    public void setFragmentActionBar() {
        if (isActivityCreated) {
            activityBase.removeActionBarPanel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void setActionBarTitle(int str) {
        setActionBarTitle(getString(str));
    }

    public void setActionBarTitle(int str, int color) {
        setActionBarTitle(getString(str), color);
    }

    /**
     * Returns early when detached. Otherwise it forwards only when the activity is created and the
     * cached host is set.
     */
    public void setActionBarTitle(CharSequence str) {
		if(getActivity() == null){
			return;
		}
        if (isActivityCreated && activityBase != null) {
            activityBase.setActionBarTitle(str);
        }
    }

    public void setActionBarTitle(CharSequence str, int color) {
        if (isActivityCreated && activityBase != null) {
            activityBase.setActionBarTitle(str, color);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on activityBase having been cached in onAttach, which runs before onStart.
        activityBase.setLastShowFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        isHiddenChangedCalled = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the activity's last shown fragment whenever this fragment stops, whichever
        // fragment the activity had stored.
        activityBase.setLastShowFragment(null);
    }

    public void showActionBar(boolean show) {
        isActionbarShow = show;
        if (isActivityCreated) {
            activityBase.showActionBar(show);
        }

    }

    public void setActionBarPanel(ActionBarPanel.BasePanelAdapter left_pannel_adapter, ActionBarPanel.BasePanelAdapter right_pannel_adapter, ActionBarPanel.BasePanelAdapter.onItemClickListener listener) {
        panelListener = listener;
        ZALog.d("fragment_panel", "setActionBarPanel this = " + this + " isActivityCreated = " + isActivityCreated);
        if (isActivityCreated) {
            activityBase.setActionBarPanel(left_pannel_adapter, right_pannel_adapter, listener);
        }
    }

    public void setActionBarBackground(Drawable drawable) {
        // A null drawable is replaced with plain white before forwarding.
        if (drawable == null) {
            drawable = new ColorDrawable(Color.WHITE);
        }
        if (isActivityCreated) {
            activityBase.setActionBarBackground(drawable);
        }
    }

    private void setActionBarAlpha(int alpha) {
        if (isActivityCreated) {
            activityBase.setActionBarAlpha(alpha);
        }
    }


    public boolean isHiddenChangedCalled() {
        return isHiddenChangedCalled;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiddenChangedCalled = true;

        if (activityBase != null && getActivity() != null) {
            return;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
        return false;
    }
    /**
     * Skips the toast when the fragment is detached or when Utils.isEmpty reports the text empty.
     */
    protected void showResultInfo(String info){
    	if(getActivity() == null){
			return;
		}
        if (Utils.isEmpty(info)) {
            return;
        }
        ZAAppToast.makeText(getActivity(),info).show();
	}
	
		/**
		 * Skips only when detached. The resource ID is resolved to text before the toast is shown.
		 */
		protected void showResultInfo(int info){
			if(getActivity() == null){
			return;
		}
        ZAAppToast.makeText(getActivity(),getResources().getString(info)).show();
		}

    protected void showProgress(boolean show) {
        showProgress(show, false);
    }

    protected void showProgress(boolean show, String promptTxt) {
        showProgress(show, promptTxt, false);
    }

    /**
     * On show, it records the modal flag and shows the dialog only when the fragment is visible,
     * its view has been measured and the activity is created. Otherwise the request stays in
     * isShowProgress. On hide, it always calls the activity and clears the modal flag only when
     * the activity reports success.
     */
    protected void showProgress(boolean show, boolean ismodal) {
        isShowProgress = show;
        if (show) {
            isModalProgress = ismodal;
            if (isVisible() && checkViewInflate() && isActivityCreated) {
                activityBase.showProgressDialog(show, ismodal);
            }
        } else {
            // There is no isActivityCreated check on this path, so activityBase must already be
            // set by onAttach.
            boolean result = activityBase.showProgressDialog(false, ismodal);
            if (result) {
                isModalProgress = false;
            }
        }
    }

    protected void showProgress(boolean show, String promptTxt, boolean ismodal) {
        isShowProgress = show;
        // Unlike the two-flag overload, either visible or laid out is enough here. The modal flag
        // is recorded only when the dialog call is made.
        if ((isVisible() || checkViewInflate()) && isActivityCreated) {
            activityBase.showProgressDialog(show, promptTxt, ismodal);
            isModalProgress = ismodal;
        }
    }

    private boolean checkViewInflate() {
        // A view that exists but has not been measured yet has width 0 and counts as not inflated.
        return !(getView() == null || getView().getWidth() <= 0);
    }

    public int getStatusHeight() {
        return activityBase.getStatusHeight();
    }

    protected void setLogPageChildItemName(String itemName) {
        logPageChildItemName = itemName;
    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ZALog.d("this "+this +" = onAttach ");
        // Reset so that a reattached fragment waits for onActivityCreated again before forwarding.
        isActivityCreated = false;
        // The host must be a ModuleActivityBase, and any other activity makes this cast throw
        // ClassCastException.
        activityBase = (ModuleActivityBase) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ZALog.d("this "+this +" = onDetach ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    //重写对返回键事件的处理方法，默认什么都不做
    protected void onBackPressed() {

    }

}
