/*
 * Base activity that supplies a custom overlay action bar, status-bar spacing, an optional root
 * fragment, a progress overlay, throttled toasts and a stack of saved action-bar panel states. A
 * subclass calls initActivity and supportRootFragment before onCreate runs, because onCreate reads
 * those fields to pick between building the root fragment through the factory and inflating
 * activity_base as the content view. onCreate then looks up overlay_space and the title views, and
 * every later title, panel and layout call works on those views. The mode in supportNewStatusUI
 * and statusHeight together decide the overlay height, the title top margin and the content top
 * margin. A layout listener watches the overlay and undoes or restores the status padding when the
 * bar moves on screen.
 */
package com.minofen.appbasemodule.ui;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.ui.widget.ZAAppToast;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds layout state for the overlay bar; rootFragmentID, supportRootFragment and zaFactory must
 * be set before onCreate, or onCreate throws or fails.
 */
public class ModuleActivityBase extends AppCompatActivity {
  /**
   * Values for supportNewStatusUI; UNDEFINED is resolved in onCreate to NORMAL or FALSE, and
   * setNewStatusUIState maps it to NORMAL.
   */
  public static final int SUPPORT_NEWUI_FALSE = 0;
  public static final int SUPPORT_NEWUI_STATUSBAR_NORMAL = 1;
  public static final int SUPPORT_NEWUI_STATUSBAR_OVERLAY = 2;
  public static final int SUPPORT_NEWUI_UNDEFINED = -1;
  /**
   * Gets the first chance at key events and is told about back presses after the activity handles
   * them.
   */
  protected FragmentBase lastShowFragment;
  protected boolean isFullScreen = false;
  /**
   * Together with lastShowTime, this suppresses showing the same toast text again within 3000 ms.
   */
  private String oldMsg;
  /**
   * Nothing in this class assigns it; the status-bar methods skip their work while it is null.
   */
  public SystemBarTintManager tintManager;
  /**
   * The instance handed to the tint manager, whose alpha setStatusBarAlpha later changes.
   */
  Drawable statusBarDrawable;
  Drawable actionBarDrawable;
  //progress bar
  ImageView progressBar;
  /**
   * Looked up lazily on the first progress call and reused afterwards.
   */
  ViewGroup progressBarViewGroup;
  //action bar
  ImageView titleImage;
  TextView titleTextView;
  /**
   * Required when supportRootFragment is true; onCreate throws an Error if it is empty.
   */
  String rootFragmentID;
  //Show to add this fragment to root or not
  boolean addTobackStack = false;
  //Implements if the activity has to support back stack or not
  boolean supportRootFragment = false;
  //Implements if the activity support the new type of status bar
  int supportNewStatusUI = SUPPORT_NEWUI_STATUSBAR_NORMAL;
  /**
   * Found only when an adapter with items is applied; removeActionBarPanel empties them but leaves
   * them in the layout.
   */
  ViewGroup actionBarLeftPanel = null;
  ViewGroup actionBarRightPanel = null;
  /**
   * Every entry receives each onActivityResult call, in the order it was registered.
   */
  List<ActivityLifcycle> activityLifcycleArrayList = new ArrayList<>();
  boolean isActivityDestroy = false;
  /**
   * Nothing in this class sets it to true, yet setStatusBarAlpha does nothing while it is false.
   */
  boolean isActionBarOverlay = false;
  //hold the reference of the factory used to create fragment, this may be a shared one
  //with other activities
  IFragmentFactoryBase zaFactory;
  /**
   * The layout listener posts its corrections here, so they run after the current layout pass.
   */
  protected Handler mHandler = new Handler();
  FragmentBase rootFragment;
  ActionBarPanel.BasePanelAdapter actionBarLeftPanelAdapter;
  ActionBarPanel.BasePanelAdapter actionBarRightPanelAdapter;
  View customActionBarView;
  ViewGroup customActionBarRootView;
  /**
   * Set just before this class requests its own layout, so that the next listener call is skipped
   * instead of adjusting again.
   */
  boolean customActionBarLayoutChangedRequestBySelf;
  /**
   * -1 means the baseline is not yet recorded; initMyActionBarCustomView sets it to -1 and the
   * first listener call then fills it in.
   */
  int customActionBarDefaultTopPostionOnScreen;
  int customActionBarDefaultHeight;
  /**
   * Pixel height of action_bar_height; in new status UI the overlay height is this plus the status
   * padding.
   */
  int spaceRawHeight;
  /**
   * Comes from getStatusHeight, which returns 0 here, so all status padding is 0 unless a subclass
   * overrides it.
   */
  int statusHeight = 0;
  int imageDownloadGroupID;
  /**
   * Keeps the overlay height in step with its screen position. With a 24 px status height and a 56
   * px bar, the baseline is top 0 and height 80. If the top moves to 24 at height 80, the height
   * becomes 56 and the title margin drops by 24. If the top later returns to 0 at height 56, 24 is
   * added back to both.
   */
  private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
        int oldTop, int oldRight, int oldBottom) {
      int[] customActionBarTopPositionOnScreen = new int[2];
      customActionBarRootView.getLocationOnScreen(customActionBarTopPositionOnScreen);
      // Skips the layout pass caused by this listener's own change, so the correction is applied
      // only once.
      if (customActionBarLayoutChangedRequestBySelf) {
        customActionBarLayoutChangedRequestBySelf = false;
        return;
      }
      // The first layout after setup only records the baseline top and height.
      if (customActionBarDefaultTopPostionOnScreen == -1) {
        customActionBarDefaultTopPostionOnScreen = customActionBarTopPositionOnScreen[1];
        customActionBarDefaultHeight = bottom - top;
        return;
      }
      int height = bottom - top;
      // Moved down at full height means the padding is no longer needed; back at the baseline but
      // shorter means the padding was removed earlier and must return.
      if (customActionBarTopPositionOnScreen[1] > customActionBarDefaultTopPostionOnScreen
          && height == customActionBarDefaultHeight) {
        // Posting defers the layout-param change until the current layout pass has finished.
        mHandler.post(new Runnable() {
          @Override public void run() {
            int paddingTop = getActivityBaseViewPaddingTop();
            RelativeLayout.LayoutParams rootLayoutParam =
                (RelativeLayout.LayoutParams) customActionBarRootView.getLayoutParams();
            FrameLayout.LayoutParams actionBarLayoutParam = (FrameLayout.LayoutParams) customActionBarView.getLayoutParams();
            rootLayoutParam.height -= paddingTop;
            actionBarLayoutParam.topMargin -= paddingTop;
            customActionBarLayoutChangedRequestBySelf = true;
            customActionBarRootView.requestLayout();
          }
        });
      } else if (customActionBarTopPositionOnScreen[1] == customActionBarDefaultTopPostionOnScreen
          && height < customActionBarDefaultHeight) {
        mHandler.post(new Runnable() {
          @Override public void run() {
            int paddingTop = getActivityBaseViewPaddingTop();
            RelativeLayout.LayoutParams rootLayoutParam =
                (RelativeLayout.LayoutParams) customActionBarRootView.getLayoutParams();
            FrameLayout.LayoutParams actionBarLayoutParam = (FrameLayout.LayoutParams) customActionBarView.getLayoutParams();
            rootLayoutParam.height += paddingTop;
            actionBarLayoutParam.topMargin += paddingTop;
            customActionBarLayoutChangedRequestBySelf = true;
            customActionBarRootView.requestLayout();
          }
        });
      }
    }
  };
  /**
   * When true, the progress overlay's touch listener consumes ACTION_DOWN, so taps do not reach
   * the views beneath it.
   */
  boolean ismodal = false;
  //master list contain all previous action bar panels
  List<PanelBackUpItem> backUpItemList = new ArrayList<>();
  /**
   * The latest toast from showResultMessage; lastShowTime below marks when it was shown.
   */
  protected Toast toast = null;
  protected long lastShowTime = 0;

  protected boolean isActivityDestroy() {
    return isActivityDestroy;
  }

  /**
   * Same as the three-argument form with addTobackStack set to false; call it before onCreate.
   */
  protected void initActivity(IFragmentFactoryBase factory, String rootFragmentID) {
    this.zaFactory = factory;
    initActivity(factory, rootFragmentID, false);
  }

  protected void initActivity(IFragmentFactoryBase factory, String rootFragmentID,
      boolean addTobackStack) {
    this.zaFactory = factory;
    this.rootFragmentID = rootFragmentID;
    this.addTobackStack = addTobackStack;
  }

  /**
   * Chooses fragment mode, in which the factory installs the UI and setContentView calls pass
   * straight to the platform, or activity_base mode, in which content is added inside
   * activity_base.
   */
  protected void supportRootFragment(boolean supportRootFragment) {
    this.supportRootFragment = supportRootFragment;
  }

  /**
   * Null is ignored, and duplicates are kept, so a listener added twice gets each result twice;
   * remove takes out one occurrence.
   */
  public void addActivityLifeCycleMonitor(ActivityLifcycle lis) {
    if (lis != null) activityLifcycleArrayList.add(lis);
  }

  public void removeActivityLifeCycleMonitor(ActivityLifcycle lis) {
    if (lis != null) activityLifcycleArrayList.remove(lis);
  }

  /**
   * Does nothing on systems without the new status bar. With a 56 px bar and 24 px status height,
   * NORMAL sets the overlay height to 80 and OVERLAY to 56; FALSE changes the mode but resizes
   * nothing, because supportNewStatusUI() is then false.
   */
  public void setNewStatusUIState(int newStatusUI) {
    if (!Utils.isSystemSupportNewStatusBar()) {
      return;
    }
    if (newStatusUI == SUPPORT_NEWUI_UNDEFINED) newStatusUI = SUPPORT_NEWUI_STATUSBAR_NORMAL;

    supportNewStatusUI = newStatusUI;
    if (supportNewStatusUI() && !isFullScreen) {
      if (customActionBarRootView != null) {
        RelativeLayout.LayoutParams rootLayoutParam =
            (RelativeLayout.LayoutParams) customActionBarRootView.getLayoutParams();
        int paddingTop = getActivityBaseViewPaddingTop();
        rootLayoutParam.height = spaceRawHeight + paddingTop;
        customActionBarRootView.requestLayout();
      }
    }
  }

  /**
   * FALSE and UNDEFINED give false, as does any system without the new status bar.
   */
  public boolean supportNewStatusUI() {
    return Utils.isSystemSupportNewStatusBar() &&
        (supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_NORMAL
            || supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_OVERLAY);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    ZALog.d("ZAActivityBase onCreate 1111111111111 this = " + this + " supportNewStatusUI = " + supportNewStatusUI);
    super.onCreate(savedInstanceState);
    // An Error rather than an exception is thrown, so ordinary catch blocks for Exception do not
    // handle it.
    if (Utils.isEmpty(rootFragmentID) && supportRootFragment) {
      throw new Error("don't u forget to set root fragment for this activity?");
    }
    ZALog.d("ZAActivityBase onCreate " + isActivityInited());

    // Read before any layout math, since getActivityBaseViewPaddingTop returns it.
    statusHeight = getStatusHeight();
    if (supportRootFragment) {
      // The field starts as NORMAL, so this branch applies only if a subclass set it to UNDEFINED
      // first.
      if (supportNewStatusUI == SUPPORT_NEWUI_UNDEFINED) {
        if (Utils.isSystemSupportNewStatusBar()) {
          supportNewStatusUI = SUPPORT_NEWUI_STATUSBAR_NORMAL;
        } else {
          supportNewStatusUI = SUPPORT_NEWUI_FALSE;
        }
      }

      // drop any fragments left over before creating the root fragment
      clearFragments();
      // zaFactory is dereferenced here, so initActivity must have run before onCreate.
      rootFragment = zaFactory.createFragment(rootFragmentID);
      zaFactory.initActivity(this, rootFragment, addTobackStack);
    } else {
      if (supportNewStatusUI == SUPPORT_NEWUI_UNDEFINED) {
        supportNewStatusUI = SUPPORT_NEWUI_FALSE;
      }

      // Calls the platform method directly, because the override would look for activity_base
      // before it exists and throw.
      super.setContentView(R.layout.activity_base);
    }

    // Needs overlay_space in the hierarchy, so it runs only after the content is in place.
    initTitleBarLayout();
    // In root mode with new status UI, showing the bar also resets the base view's top margin to
    // 0.
    showActionBar(true);

    ZALog.d("ZAActivityBase onCreate finish " + isActivityInited());
  }

  /**
   * Throws an Error if activity_base is not in the current content view.
   */
  protected void setActivityBaseBackground(Drawable resource) {
    ViewGroup baseView = findViewById(R.id.activity_base);
    if (baseView == null) throw new Error("u must set contentview after onCreate");

    baseView.setBackgroundDrawable(resource);
  }

  /**
   * In activity_base mode the layout is inflated as children of activity_base, so the overlay bar
   * and progress group stay in place; calling this before onCreate has set up activity_base throws
   * an Error.
   */
  @Override public void setContentView(int layoutResID) {
    ZALog.d("setContentView = " + layoutResID + " this = " + this);
    if (supportRootFragment) {
      super.setContentView(layoutResID);
      return;
    } else {
      ViewGroup baseView = findViewById(R.id.activity_base);
      if (baseView == null) throw new Error("u must set contentview after onCreate");

      getLayoutInflater().inflate(layoutResID, baseView);
    }
  }

  /**
   * Outside root mode the view fills activity_base through MATCH_PARENT params.
   */
  @Override public void setContentView(View view) {
    if (supportRootFragment) {
      super.setContentView(view);
      return;
    } else {
      setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
    }
  }

  @Override public void setContentView(View view, ViewGroup.LayoutParams params) {
    if (supportRootFragment) {
      super.setContentView(view, params);
      return;
    } else {
      ViewGroup baseView = findViewById(R.id.activity_base);
      if (baseView == null) throw new Error("u must set contentview after onCreate");
      baseView.addView(view, params);
    }
  }

  /**
   * The decor view exists once content has been set, so showProgressDialog treats its presence as
   * "initialized".
   */
  public boolean isActivityInited() {
    return getWindow().peekDecorView() != null;
  }

  /**
   * Each fragment is removed in its own transaction; executePendingTransactions then runs them at
   * once, so none is left when the root fragment is added. Null entries are skipped.
   */
  private void clearFragments() {
    List<Fragment> list = getSupportFragmentManager().getFragments();
    if (list == null || list.size() == 0) return;

    ZALog.d("ZAActivityBase clearFragments");
    for (Fragment f : list) {
      if (f == null) continue;

      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.remove(f);
      ft.commit();
    }

    getSupportFragmentManager().executePendingTransactions();

  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    ZALog.d("onConfigurationChanged");
  }

  @Override protected void onResume() {
    super.onResume();
  }
  public FragmentBase getRootFragment() {
    return rootFragment;
  }

  /**
   * Hiding in root mode with new status UI sets the content top margin to the status padding for
   * NORMAL (24 with a 24 px status height) and to 0 for OVERLAY, so content reaches under the
   * status bar only in OVERLAY. Showing resets the margin to 0 in root mode with new status UI or
   * in full screen.
   */
  public void showActionBar(boolean enable) {
    ZALog.d("show action bar = " + enable);
    View overlaySpce = findViewById(R.id.overlay_space);
    if (enable) {
      if (overlaySpce != null) overlaySpce.setVisibility(View.VISIBLE);
      if (customActionBarRootView != null) customActionBarRootView.setVisibility(View.VISIBLE);

      if ((supportRootFragment && supportNewStatusUI())
          || isFullScreen) {
        ViewGroup baseView = findViewById(R.id.activity_base);
        if (baseView != null) {
          RelativeLayout.LayoutParams baseLayoutParams =
              (RelativeLayout.LayoutParams) baseView.getLayoutParams();
          baseLayoutParams.topMargin = 0;
          baseView.requestLayout();
        }
      }
    } else {
      if (overlaySpce != null) overlaySpce.setVisibility(View.GONE);
      if (customActionBarRootView != null) customActionBarRootView.setVisibility(View.GONE);

      if (supportRootFragment && supportNewStatusUI() && !isFullScreen) {
        ViewGroup baseView = findViewById(R.id.activity_base);
        if (baseView != null) {
          RelativeLayout.LayoutParams baseLayoutParams =
              (RelativeLayout.LayoutParams) baseView.getLayoutParams();
          if (supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_NORMAL) {
            baseLayoutParams.topMargin = getActivityBaseViewPaddingTop();
          } else {
            baseLayoutParams.topMargin = 0;
          }
          baseView.requestLayout();
        }
      }
    }

    // Whether the bar is shown or hidden, the title view inside the overlay is made visible again.
    updateCustomActionBarView();
  }

  /**
   * The platform ActionBar, when the window has one, is emptied and hidden; the overlay in
   * overlay_space takes its place.
   */
  private void initTitleBarLayout() {

    ActionBar actionBar = getActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);
      actionBar.setTitle("");
      actionBar.setBackgroundDrawable(null);
      getActionBar().hide();

    }
    initMyActionBarCustomView();
  }

  /**
   * Returns 0 here; subclasses may override it to give a real height.
   */
  public int getStatusHeight() {
    return 0;
  }

  /**
   * NORMAL and FALSE reserve statusHeight; OVERLAY and UNDEFINED reserve nothing.
   */
  private int getActivityBaseViewPaddingTop() {
    if (supportNewStatusUI == SUPPORT_NEWUI_STATUSBAR_NORMAL
        || supportNewStatusUI == SUPPORT_NEWUI_FALSE) {
      return statusHeight;
    }

    return 0;
  }

  /**
   * The content view must contain overlay_space with custom_actionbar_title_view, za_title_txt and
   * za_title_img inside it, because these are used without null checks.
   */
  private void initMyActionBarCustomView() {
    ZALog.d("initMyActionBarCustomView = " + isActionBarOverlay);
    customActionBarRootView = findViewById(R.id.overlay_space);
    RelativeLayout.LayoutParams rootLayoutParam =
        (RelativeLayout.LayoutParams) customActionBarRootView.getLayoutParams();
    customActionBarView = customActionBarRootView.findViewById(R.id.custom_actionbar_title_view);
    spaceRawHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
    titleTextView = customActionBarView.findViewById(R.id.za_title_txt);
    titleImage = customActionBarView.findViewById(R.id.za_title_img);

    // With new status UI the overlay grows by the padding (56 + 24 = 80), the title is pushed down
    // by the same amount, and the baseline is cleared so that the listener records it on the next
    // layout.
    if (supportNewStatusUI()) {
      int paddingTop = getActivityBaseViewPaddingTop();
      customActionBarLayoutChangedRequestBySelf = false;
      customActionBarDefaultTopPostionOnScreen = -1;
      ZALog.d("space rew height = " + spaceRawHeight);
      rootLayoutParam.height = spaceRawHeight + paddingTop;

      FrameLayout.LayoutParams actionBarLayoutParam =
          (FrameLayout.LayoutParams) customActionBarView.getLayoutParams();
      // The margin is added to rather than set, so this setup must run once per view.
      actionBarLayoutParam.topMargin += paddingTop;
      customActionBarRootView.addOnLayoutChangeListener(layoutChangeListener);
      ZALog.d("space height = " + rootLayoutParam.height + " status bar height = "
          + getStatusHeight());
    }
    updateCustomActionBarView();
  }

  private void updateCustomActionBarView() {
    if (customActionBarView == null) return;
    customActionBarView.setVisibility(View.VISIBLE);
  }

  /**
   * A null root does nothing. Each adapter item comes from getView(i, null, null) and is appended
   * to its panel; both adapters get the same click listener.
   */
  private void setActionBarPanelImpl(View root,
      ActionBarPanel.BasePanelAdapter left_panel_adapter,
      ActionBarPanel.BasePanelAdapter right_panel_adapter,
      ActionBarPanel.BasePanelAdapter.onItemClickListener itemClickListener) {
    ZALog.d("harish", "setActionBarPanelImpl = " + root + " ");
    if (root == null) return;
    // The old views are cleared first, otherwise the new items would be appended after them.
    removeActionBarPanel();

    actionBarLeftPanelAdapter = left_panel_adapter;
    actionBarRightPanelAdapter = right_panel_adapter;
    if (left_panel_adapter != null && left_panel_adapter.getCount() > 0) {
      actionBarLeftPanel = root.findViewById(R.id.actionbar_left_panel);
      actionBarLeftPanel.setVisibility(View.VISIBLE);
      for (int i = 0; i < left_panel_adapter.getCount(); i++) {
        View view = left_panel_adapter.getView(i, null, null);
        actionBarLeftPanel.addView(view);
      }

      actionBarLeftPanelAdapter.setItemClickListener(itemClickListener);
    }
    if (right_panel_adapter != null && right_panel_adapter.getCount() > 0) {
      actionBarRightPanel = root.findViewById(R.id.actionbar_right_panel);
      actionBarRightPanel.setVisibility(View.VISIBLE);
      for (int i = 0; i < right_panel_adapter.getCount(); i++) {
        View view = right_panel_adapter.getView(i, null, null);
        actionBarRightPanel.addView(view);
      }
      actionBarRightPanelAdapter.setItemClickListener(itemClickListener);
    }
  }

  /**
   * Panels are searched inside the custom title view, so actionbar_left_panel and
   * actionbar_right_panel must be part of it.
   */
  public void setActionBarPanel(ActionBarPanel.BasePanelAdapter left_panel_adapter,
      ActionBarPanel.BasePanelAdapter right_panel_adapter,
      ActionBarPanel.BasePanelAdapter.onItemClickListener itemClickListener) {
    setActionBarPanelImpl(customActionBarView, left_panel_adapter, right_panel_adapter,
        itemClickListener);
  }

  public void removeActionBarPanel() {
    if (actionBarLeftPanel != null) {
      actionBarLeftPanel.removeAllViews();
    }
    if (actionBarRightPanel != null) {
      actionBarRightPanel.removeAllViews();
    }
  }

  /**
   * Ignored without new status UI, without a tint manager, or in full screen; a null background
   * clears the tint with resource 0.
   */
  public void setStatusBarDrawable(Drawable background) {
    ZALog.d("setActionBarBackground = " + background + " tintManager = " + tintManager
        + " " + isActionBarOverlay);
    if (!supportNewStatusUI()) {
      return;
    }
    if (tintManager != null && !isFullScreen) {
      if (background == null) {
        tintManager.setStatusBarTintResource(0);
      } else {
        // Builds a separate Drawable from the caller's constant state; this instance is what later
        // alpha changes apply to.
        statusBarDrawable = background.getConstantState().newDrawable();
        tintManager.setStatusBarTintDrawable(statusBarDrawable);
      }
    }
  }

  /**
   * Alpha follows the Drawable range of 0 to 255 and needs the overlay flag, a previously set
   * status drawable and a tint manager.
   */
  public void setStatusBarAlpha(int alpha) {
    ZALog.d("setActionBarAlpha = " + statusBarDrawable + " isActionBarOverlay = "
        + isActionBarOverlay);
    if (!isActionBarOverlay || statusBarDrawable == null || tintManager == null) return;

    statusBarDrawable.setAlpha(alpha);
    tintManager.updateStatusBarTintView();
  }

  public void setActionBarBackground(Drawable background) {
    // Only stored; nothing in this class reads it back.
    actionBarDrawable = background;
  }

  public void setActionBarAlpha(int value) {
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  /**
   * Uses the view found in onCreate, so onCreate must have completed; the listener is removed
   * before the platform's teardown.
   */
  @Override protected void onDestroy() {
    isActivityDestroy = true;
    customActionBarRootView.removeOnLayoutChangeListener(layoutChangeListener);

    super.onDestroy();
    ZALog.d("ZAActivityBase onDestroy");
  }

  /**
   * Listeners are called after the platform's handling, in registration order.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    ZALog.d("webview", "on Activity result");
    for (ActivityLifcycle lis : activityLifcycleArrayList) {
      lis.onActivityResult(requestCode, resultCode, data);
    }
  }

  public void setActionBarTitle(CharSequence title, int color) {
    setActionBarTitleImpl(title, color);
  }

  public void setActionBarTitle(CharSequence title) {
    // Uses black text by default.
    setActionBarTitle(title, Color.parseColor("#000000"));
  }

  /**
   * titleTextView and titleImage are found inside customActionBarView, so the second lookup
   * usually reaches the same views; nothing happens before onCreate has found them.
   */
  private void setActionBarTitleImpl(CharSequence title, int color) {
    if (titleTextView == null) return;
    titleTextView.setVisibility(View.VISIBLE);
    titleImage.setVisibility(View.GONE);
    if (titleTextView != null) {
      titleTextView.setText(title);
      titleTextView.setTextColor(color);
    }

    //update title of custom action bar as well
    TextView titleTxt = customActionBarView.findViewById(R.id.za_title_txt);
    ImageView titleImg = customActionBarView.findViewById(R.id.za_title_img);
    titleTxt.setVisibility(View.VISIBLE);
    titleImg.setVisibility(View.GONE);
    if (titleTxt != null) {
      titleTxt.setText(title);
      titleTxt.setTextColor(color);
    }
  }

  /**
   * Shows the image title and hides the text; it needs the views found in onCreate.
   */
  public void setActionBarTitle(int resource) {
    titleTextView.setVisibility(View.GONE);
    titleImage.setVisibility(View.VISIBLE);
    if (titleImage != null) {
      titleImage.setImageResource(resource);
    }
    TextView titleTxt = customActionBarView.findViewById(R.id.za_title_txt);
    ImageView titleImg = customActionBarView.findViewById(R.id.za_title_img);
    titleTxt.setVisibility(View.GONE);
    titleImg.setVisibility(View.VISIBLE);
    if (titleImg != null) {
      titleImg.setImageResource(resource);
    }
  }

  /**
   * A true result from the fragment consumes the key, and the platform never sees it.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (lastShowFragment != null && lastShowFragment.onKeyDown(keyCode, event)) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (lastShowFragment != null && lastShowFragment.onKeyUp(keyCode, event)) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * The platform handles back first, which may pop the back stack or finish the activity, and then
   * the fragment is told.
   */
  @Override public void onBackPressed() {
    super.onBackPressed();
    if (lastShowFragment != null) {
      lastShowFragment.onBackPressed();
    }
  }

  public void setLastShowFragment(FragmentBase fm) {
    lastShowFragment = fm;
  }

  /**
   * The modal flag is updated only when showing and is reset to false when hiding. The loading
   * drawable must be an AnimationDrawable, because it is cast to one in both branches.
   */
  private boolean showProgressDialogImpl(boolean modal, boolean show) {

    if (show) {
      ismodal = modal;
    }
    if (progressBar == null) {
      progressBarViewGroup = findViewById(R.id.activity_base_progress_group);
      progressBar = findViewById(R.id.activity_base_progress);
      progressBar.setImageResource(R.drawable.loading_animation);
      // Returning ismodal on ACTION_DOWN makes a modal overlay swallow the touch, while a
      // non-modal one lets it pass through.
      findViewById(R.id.progress_main_view).setOnTouchListener(new View.OnTouchListener() {
        @Override public boolean onTouch(View v, MotionEvent event) {

          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return ismodal;
          }
          return false;
        }
      });
    }
    if (progressBar == null) return false;

    if (show) {
      progressBarViewGroup.setVisibility(View.VISIBLE);
      AnimationDrawable progressAnimation = (AnimationDrawable) progressBar.getDrawable();
      progressAnimation.start();
    } else {
      ismodal = false;
      AnimationDrawable progressAnimation = (AnimationDrawable) progressBar.getDrawable();
      progressAnimation.stop();
      progressBarViewGroup.setVisibility(View.GONE);
    }

    return true;
  }

  public boolean showProgressDialog(boolean show) {
    return showProgressDialog(show, false);
  }

  public boolean showProgressDialog(boolean show, boolean ismodal) {
    return showProgressDialog(show, null, ismodal);
  }

  /**
   * Returns false before the window has a decor view. The prompt is hidden on every call and shown
   * only when showing with non-empty text; showProgressDialog(true) gives a non-modal overlay with
   * no prompt.
   */
  public boolean showProgressDialog(boolean show, String promptText, boolean ismodal) {
    if (!isActivityInited()) {
      ZALog.d("activity base, activity is not initialzed");
      return false;
    }
    boolean ret = showProgressDialogImpl(ismodal, show);
    TextView textView =
        progressBarViewGroup.findViewById(R.id.activity_base_progress_prompt);
    textView.setVisibility(View.GONE);
    if (show && !Utils.isEmpty(promptText)) {
      textView.setText(promptText);
      textView.setVisibility(View.VISIBLE);
    }

    return ret;
  }

  /**
   * The root fragment is told before setIntent, so getIntent inside its callback still returns the
   * previous intent.
   */
  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (rootFragment != null) {
      rootFragment.onNewIntent(intent);
    }
    setIntent(intent);
  }

  /**
   * Empty text is ignored. Text equal to the last one is skipped within 3000 ms unless forceShow
   * is set: "Saved" at 0 ms shows, at 2000 ms is skipped, and at 3500 ms shows. lastShowTime moves
   * only when a toast is shown.
   */
  protected void showResultMessage(String msg, boolean forceShow) {
    if (Utils.isEmpty(msg)) return;

    if (!forceShow
        && msg.equals(oldMsg)
        && System.currentTimeMillis() - lastShowTime < 3000) {
      return;
    }
    oldMsg = msg;
    toast = ZAAppToast.makeText(this, msg);
    toast.show();
    lastShowTime = System.currentTimeMillis();
  }

  /**
   * Looks up the string resource and then applies the same repeat check.
   */
  protected void showResultInfo(int result) {
    showResultMessage(getResources().getString(result), false);
  }

  protected void showResultInfo(String info) {
    showResultMessage(info, false);
  }

  private void forceShowResultInfo(String info) {
    showResultMessage(info, true);
  }

  /**
   * Saves the current adapters, title text and click listener, taking the listener from the left
   * adapter first, then from the right. Returns the new entry's index: 0 for the first backup and
   * 1 for the next.
   */
  public int backUpActionBarPanel() {
    PanelBackUpItem item = new PanelBackUpItem();
    item.leftPanelBackUp = actionBarLeftPanelAdapter;
    item.rightPanelBackUp = actionBarRightPanelAdapter;
    // The concatenation turns the CharSequence into a String.
    item.title = titleTextView.getText() + "";
    if (item.leftPanelBackUp != null) {
      item.itemListenerBAckup = item.leftPanelBackUp.getItemClickListener();
    } else if (item.rightPanelBackUp != null) {
      item.itemListenerBAckup = item.rightPanelBackUp.getItemClickListener();
    }
    backUpItemList.add(item);

    return backUpItemList.size() - 1;
  }

  /**
   * An index at or past the end does nothing. The entry and every later one are removed, so
   * restoring 0 after two backups empties the list. The title is set only when non-empty, in
   * black, and when both adapters are null the current panels are left as they are.
   */
  public void restoreActionBarPanel(int toid) {
    if (toid >= backUpItemList.size()) return;

    PanelBackUpItem reItem = backUpItemList.get(toid);
    int size = backUpItemList.size();
    for (int i = size - 1; i >= toid; i--) {
      backUpItemList.remove(i);
    }

    if (!Utils.isEmpty(reItem.title)) {
      setActionBarTitle(reItem.title);
    }
    if (reItem.leftPanelBackUp == null
        && reItem.rightPanelBackUp == null) {
      return;
    }

    setActionBarPanel(reItem.leftPanelBackUp, reItem.rightPanelBackUp, reItem.itemListenerBAckup);
  }

  /**
   * One saved action-bar state kept in backUpItemList.
   */
  private class PanelBackUpItem {
    ActionBarPanel.BasePanelAdapter leftPanelBackUp;
    ActionBarPanel.BasePanelAdapter rightPanelBackUp;
    ActionBarPanel.BasePanelAdapter.onItemClickListener itemListenerBAckup;
    String title;
  }

  /**
   * Callback that receives the activity's onActivityResult arguments unchanged.
   */
  public interface ActivityLifcycle {
    void onActivityResult(int requestCode, int resultCode, Intent data);
  }
}
