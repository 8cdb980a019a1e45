/*
 * Overlays a full-screen splash view on the activity's content and keeps it up until both a fixed
 * timer and a permission-then-update check have finished. The permission result becomes a status
 * code. If permission is granted, MainModel's update check runs, and a pending update opens a
 * dialog instead of hiding the splash. One lazily created instance holds the container, splash
 * view, callback and dialog, so handleSplashFinish and resume act on whatever the latest
 * initSplash set up. The callback brackets the splash: onSplashShow fires when the view is added,
 * onSplashHide once it is removed.
 */
package com.dallelix.insurance.modules.appmain;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.appmain.jsonbean.CheckUpdateResponse;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.dallelix.insurance.widget.dialog.UpdateExplainsDialog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.minofen.appbasemodule.utils.ZALog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class SplashManager {
    /**
     * Minimum splash time in milliseconds; zip cannot emit before this timer has fired.
     */
    private static final long SPLASH_SHOW_TIME = 3000;
    private View mSplashView = null;
    private SplashCallback mSplashCallback = null;
    private ViewGroup contentView = null;
    /**
     * Created on first getInstance call and kept afterwards, so a later init overwrites the
     * previous activity's views and callback.
     */
    private static SplashManager splashManager;
    private UpdateExplainsDialog updateDialog;

    private SplashManager() {
    }

    public static void init(FragmentActivity activity, SplashCallback mSplashCallback) {
        SplashManager manager = SplashManager.getInstance();
        manager.initSplash(activity, mSplashCallback);
    }

    public static SplashManager getInstance() {
        if (splashManager == null) {
            splashManager = new SplashManager();
        }
        return splashManager;
    }


    /**
     * Needs a FragmentActivity because the permission and update checks both bind to it.
     */
    private void initSplash(FragmentActivity activity, SplashCallback mSplashCallback) {
        contentView = activity.findViewById(android.R.id.content);
        mSplashView = addSplash(activity);
        // Added without a parent at inflate time, so these params make the splash cover the whole
        // content area.
        contentView.addView(mSplashView,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        this.mSplashCallback = mSplashCallback;
        if (mSplashCallback != null) {
            mSplashCallback.onSplashShow();
        }
        // zipWith emits once both sources have emitted and keeps only the check status. For
        // example, a check done at 1 s yields a result at 3 s, while a check taking 5 s yields it
        // at 5 s.
        Observable.timer(SPLASH_SHOW_TIME, TimeUnit.MILLISECONDS)
                .zipWith(checkPermissionAndUpdate(activity),
                        new BiFunction<Long, Integer, Integer>() {
                            @Override
                            public Integer apply(Long aLong, Integer integer) throws Exception {
                                return integer;
                            }
                        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        // STATUS_UPDATE leaves the splash up behind the update dialog; that
                        // dialog's listener calls handleSplashFinish later. A denied permission or
                        // an up-to-date version hides the splash at once.
                        if (integer != STATUS_UPDATE) {
                            handleSplashFinish(activity);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed permission or update check still removes the splash, so the
                        // screen is not left covered.
                        throwable.printStackTrace();
                        handleSplashFinish(activity);
                    }
                });
    }

    /**
     * Removes the splash, tells the callback if there is one, then dismisses any open update
     * dialog. An exception at any step skips the steps after it.
     */
    public void handleSplashFinish(Context activity) {
        try {
            contentView.removeView(mSplashView);
            if (mSplashCallback != null) {
                mSplashCallback.onSplashHide();
            }
            if (updateDialog != null && updateDialog.isShowing()) {
                updateDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflated with a null root; the layout params are supplied in initSplash.
     */
    private View addSplash(Context context) {
        return View.inflate(context, R.layout.view_splash, null);
    }

    /**
     * Status codes passed along the splash chain; initSplash only tests for STATUS_UPDATE.
     */
    private static int STATUS_PERMISSION_GRANTED = 1;
    private static int STATUS_PERMISSION_DENY = 2;
    private static int STATUS_UPDATE = 3;
    private static int STATUS_UPDATE_LATE = 5;
    private static int STATUS_LAST_VERSION = 4;

    /**
     * Any status other than granted is passed on unchanged, so a denial skips the update request
     * entirely.
     */
    public Observable<Integer> checkPermissionAndUpdate(FragmentActivity activity) {
        return checkPermission(activity)
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer status) throws Exception {
                        if (status == STATUS_PERMISSION_GRANTED) {
                            return checkUpdate(activity);
                        } else {
                            return Observable.just(status);
                        }
                    }
                });
    }

    /**
     * With several permissions, RxPermissions.request emits a single Boolean that is true only
     * when every listed permission is granted.
     */
    public Observable<Integer> checkPermission(FragmentActivity activity) {
        RxPermissions rxPermissions = new RxPermissions(activity);
        return rxPermissions.request(
                Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE
                , Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.CAMERA)
                .map(new Function<Boolean, Integer>() {
                    @Override
                    public Integer apply(Boolean aBoolean) throws Exception {
                        return aBoolean ? STATUS_PERMISSION_GRANTED : STATUS_PERMISSION_DENY;
                    }
                });
    }



    /**
     * The context must be a FragmentActivity. The MainModel is activity-scoped, so it is the same
     * instance MainActivity obtains. observeOn is placed before map so the map, which may show the
     * dialog, runs on the main thread.
     */
    private Observable<Integer> checkUpdate(Context context) {
        MainModel mainModel = ViewModelProviders.of((FragmentActivity) context).get(MainModel.class);
        return mainModel.checkUpdate()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .map(new Function<CheckUpdateResponse, Integer>() {
                    @Override
                    public Integer apply(CheckUpdateResponse baseResponse) throws Exception {
                        ZALog.d("SplashManager","apply: "+baseResponse.toString());
                        // A flag of "1" means the installed version is the latest; any other
                        // value, including null, shows the dialog.
                        if ("1".equals(baseResponse.getLastedFlag())) {
                            return STATUS_LAST_VERSION;
                        } else {
                            showUpdateDialog(context,baseResponse);
                            return STATUS_UPDATE;
                        }
                    }
                });
    }

    /**
     * Keeps the dialog in updateDialog so handleSplashFinish and resume can reach it.
     */
    private void showUpdateDialog(Context context, CheckUpdateResponse info) {
        updateDialog = new UpdateExplainsDialog(context,
                R.style.dialog_normal);
        updateDialog.setExplains(info.getDescription());
        // Only a force flag of "1" marks the update as forced.
        updateDialog.isForceUpdate = "1".equals(info.getForceFlag());
        updateDialog.setVersion(info.getTargetVersion());
        updateDialog.setOnClickListener("立即更新", new UpdateExplainsDialog.OnClickListener() {
            @Override
            public void onclick(int flag) {
                // Update-now opens the download URL with ACTION_VIEW and finishes the activity.
                // Any other flag just hides the splash.
                if(flag == UpdateExplainsDialog.UPDATENOW){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(info.getDownloadUrl()));
                    context.startActivity(intent);
                    ((FragmentActivity) context).finish();
                }else{
                    handleSplashFinish(context);
                }
            }
        });
        updateDialog.show();
    }

    /**
     * Shows the dialog again whenever one has been created and is not currently showing.
     */
    private void resume(){
        if(updateDialog!=null && !updateDialog.isShowing()){
            Log.i("App","dialog is show:"+updateDialog.isShowing());
            updateDialog.show();
        }
    }

    public static void onResume(){
        SplashManager.getInstance().resume();
    }

    /**
     * onSplashShow is called synchronously inside init; onSplashHide runs after the splash view is
     * removed.
     */
    public interface SplashCallback{
        void onSplashHide();
        void onSplashShow();
    }
}
