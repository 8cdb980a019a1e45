/*
 * Hosts a ZAWebView in a fragment and answers the page's JavaScript bridge calls with native
 * actions, replying by calling a named JavaScript function with a JSON or plain string payload.
 * onActivityCreated registers the bridge callback, then initArguments reads url, title and flags
 * from the fragment arguments or, if there are none, from the activity intent, and loads the page.
 * Bridge calls that need another screen (camera, picker, face check, upload) keep their context in
 * fields such as takeCompareJsParam, imageParam and recognizeCallback, and onActivityResult picks
 * the flow back up by request code. The action bar is rebuilt from backMenuItem and
 * rightPanelItems, with clicks routed through one shared OnItemClickListener; the back key and the
 * left back item both go through processBackEvent first. An RxBus subscription made in onCreate
 * clears WebView cookies on each login event and is released in onDestroy.
 */
package com.dallelix.insurance.modules.appmain.activity.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.google.gson.reflect.TypeToken;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;
import com.dallelix.insurance.application.AppBaseApplication;
import com.dallelix.insurance.location.LocationService;
import com.dallelix.insurance.modulebase.BaseResponse;
import com.dallelix.insurance.modulebase.Continuation;
import com.dallelix.insurance.modulebase.DictJsResult;
import com.dallelix.insurance.modulebase.DictListJsResult;
import com.dallelix.insurance.modulebase.Dictionary;
import com.dallelix.insurance.modulebase.RequestBaseItem;
import com.dallelix.insurance.modulebase.ResponseBean;
import com.dallelix.insurance.modules.FaceRecognize.activity.RecognizeCameraActivity;
import com.dallelix.insurance.modules.FaceRecognize.activity.RecognizingActivity;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.jsonbean.FaceAuthorizationRequest;
import com.dallelix.insurance.modules.appmain.jsonbean.LiveAuthorizationRequest;
import com.dallelix.insurance.modules.appmain.jsonbean.OcrParam;
import com.dallelix.insurance.modules.appmain.jsonbean.TakeCompareJSResult;
import com.dallelix.insurance.modules.appmain.jsonbean.UploadImageParam;
import com.dallelix.insurance.modules.appmain.jsonbean.UploadImageResult;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.dallelix.insurance.modules.usercenter.activity.LoginActivity;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.modules.usercenter.viewmodel.UserCenterViewModel;
import com.dallelix.insurance.util.FileCopyUtils;
import com.dallelix.insurance.util.ImageUtil;
import com.dallelix.insurance.util.MD5Tool;
import com.dallelix.insurance.util.RxBus;
import com.dallelix.insurance.util.ShareCallbackManager;
import com.dallelix.insurance.util.V3Sign;
import com.dallelix.insurance.util.WXShareUtil;
import com.dallelix.insurance.util.WebviewUtils;
import com.dallelix.insurance.webview.BaseInfoBean;
import com.dallelix.insurance.webview.GPSData;
import com.dallelix.insurance.webview.LocationBean;
import com.dallelix.insurance.webview.ZAWebView;
import com.dallelix.insurance.widget.dialog.ShareDialog;
import com.imnjh.imagepicker.util.FileUtil;
import com.minofen.appbasemodule.download.ImageManager;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.ActionBarPanel.BasePanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;
import com.minofen.appbasemodule.ui.FragmentBase;
import com.minofen.appbasemodule.utils.GsonUtil;
import com.minofen.appbasemodule.utils.Utils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.webview.LocalShareData;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import rx.Subscription;
import rx.functions.Action1;

/**
 * webview
 */

public class HQWebViewFragment extends FragmentBase {

    /**
     * Log tag passed to ZALog and Log throughout this class.
     */
    public static final String TAG = "webview";
    /**
     * Public, static and not final: used both as the intent extra key for the name in
     * faceRecognize and as the starting value of recognizeCallback.
     */
    public static String NAME = "name";
    /**
     * Request codes for startActivityForResult; each one used here is matched by a case in
     * onActivityResult, so the values must stay distinct from one another.
     */
    private static final int RESULT_IMAGE_TAKE = 101;
    private static final int RESULT_IMAGE_TAKE_UPLOAD = 102;
    private static final int RESULT_IMAGE_OCR = 104;
    //多图选择
    private static final int RESULT_IMAGE_TAKE_MULTIPLE = 109;
    /**
     * Public request codes for the face flows: standard photo, liveness capture, liveness
     * verifying and recognition.
     */
    public static final int RESULT_STANDARD_PHOTO = 108;
    public static final int RESULT_LIVENESS_VERIFY = 110;
    public static final int RESULT_LIVENESS_VERIFYING = 111;
    public static final int RESULT_RECOGNIZE = 112;
    /**
     * All three panel indices are 0: the back item is the single item of a left panel, the close
     * item is the single item of the right panel built when showclose is set, and right menu items
     * are numbered from 0.
     */
    private static final int PANEL_BACK = 0;
    private static final int PANEL_CLOSE = 0;
    private static final int PANEL_RIGHT_ITEM = 0;
    private static final int RESULT_OCC_ITEM = 100;
    /**
     * Height in pixels of the mini-program share thumbnail; the width follows the image's aspect
     * ratio, so a 400x200 image becomes 200x100.
     */
    private static final int THUMB_SIZE = 100;
    /**
     * One dispatcher shared by both panels; setLeftActionBarPanel and setRightActionBarPanel swap
     * its left and right delegates rather than making new dispatchers.
     */
    private OnItemClickListener onItemClickListener = new OnItemClickListener();
    /**
     * Read from the "showclose" argument in initArguments; when true, setLeftActionBarPanel also
     * builds a right panel holding a single close item.
     */
    boolean showclose = false;
    /**
     * Kept as a string only so getApplicationIconBadgeNumber can return what the page last set.
     */
    private String badageNumber = "";
    /**
     * Created on first use by handleDefaultBack if nothing was set through setBackCallback.
     */
    private BackCallback backCallback;
    /**
     * Set by the page through setWebviewTheme; panel text colors use its text color, and fall back
     * to black while it is null.
     */
    private ZAWebView.ThemeData themeData;
    private ZAWebView.MenuItemData leftMenuitem;
    /**
     * The item last given to setLeftActionBarPanel; processBackEvent runs its JavaScript, if any,
     * before trying web history.
     */
    ZAWebView.MenuItemData backMenuItem;
    protected ZAWebView webview;
    WXShareUtil wxShare;
    ActionBarPanel.BasePanelAdapter left_panel;
    ActionBarPanel.BasePanelAdapter right_panel;
    /**
     * Right menu items as the page last described them; setRightActionBarPanel stores the
     * unfiltered list here and the share helpers append to it.
     */
    List<ZAWebView.MenuItemData> rightPanelItems;
    /**
     * Page to load; setTargetUrl and the "url" argument both write it, and initArguments loads it
     * when it is not empty.
     */
    String targetUrl;
    MainModel mainModel;
    /**
     * Saved by takeFaceCompare and read in both liveness result cases: its JSON goes to
     * RecognizingActivity and its javascript names the reply function.
     */
    private ZAWebView.JSParam takeCompareJsParam;
    /**
     * JavaScript function that receives the base64 image from the RESULT_RECOGNIZE flow;
     * faceRecognize overwrites it before starting the camera.
     */
    public String recognizeCallback = NAME;
    /**
     * Parsed by takeUploadedUserImage and used in the RESULT_IMAGE_TAKE_UPLOAD case for the upload
     * request and the reply callback name.
     */
    UploadImageParam imageParam = null;
    /**
     * Held so onDestroy can unsubscribe from RxBus.
     */
    private Subscription loginSubscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.webview_root_layout);
        wxShare = WXShareUtil.getInstance(getContext());
        // Every LoginEvent on the bus clears all WebView cookies; the bridge's login() sends such
        // an event too, so it also reaches this subscriber.
        loginSubscription = RxBus.getInstance().toObservable().subscribe(new Action1<RxBus.Event>() {
            @Override
            public void call(RxBus.Event event) {
                if (event instanceof MainActivity.LoginEvent) {
                    clearCookie();
                }
            }
        });
    }

    public void setTargetUrl(String url) {

        // An empty url is ignored, so an earlier target stays in place.
        if (Utils.isEmpty(url)) {
            return;
        }
        targetUrl = url;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ViewModel is scoped to this fragment, so downloads, uploads and dictionary lookups
        // share one MainModel instance for its lifetime.
        mainModel = ViewModelProviders.of(this).get(MainModel.class);
        webview = getView().findViewById(R.id.webview);
        // Applies a theme that was already delivered before the view existed.
        if (themeData != null) {
            setActionBarBackground(new ColorDrawable(themeData.getBackgroundColor()));
        }
        // The bridge callback is registered before initArguments loads the page, so calls the page
        // makes while loading reach webviewJsInvoke.
        webview.setWebViewShareCallback(webviewJsInvoke);
        // Remote WebView debugging is turned on only when the app is built debuggable, and only on
        // API 19 and later where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webview.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        initArguments();
        leftMenuitem = new ZAWebView.MenuItemData();
        // Pages shown outside MainActivity get a left back item titled "返回", which
        // setLeftActionBarPanel turns into the gray back icon.
        if (!(getActivity() instanceof MainActivity)) {
            leftMenuitem.setTitle("返回");
            setLeftActionBarPanel(leftMenuitem);
        }
        if (showclose) {
            // With showclose set, each finished page load logs the current history index.
            webview.setWebviewStateCallback(new ZAWebView.WebviewStateCallback() {
                @Override
                public void pageLoadingFinish() {

                    int currentindex = webview.copyBackForwardList().getCurrentIndex();
                    ZALog.d(TAG, "current page index = " + currentindex);
                }
            });
        }

    }

    public ZAWebView getWebview() {
        return webview;
    }

    /**
     * Each key is read from the same source: the fragment arguments when present, otherwise the
     * activity intent. This runs from onActivityCreated and again from setFragmentActionBar, and
     * every run that has a non-empty targetUrl calls loadUrl again.
     */
    private void initArguments() {
        // Not attached means getActivity would be null below.
        if (!isAdded()) {
            return;
        }
        showActionBar(true);
        Intent intent = getActivity().getIntent();
        Bundle arguments = getArguments();
        String url = null;
        if (arguments == null) {
            url = intent.getStringExtra("url");
        } else {
            url = arguments.getString("url");
        }

        //webview type,nativemoudle regard it as shareout type
        currentShareType = arguments == null ? intent.getStringExtra("webtype") : arguments.getString("webtype");
        showclose = arguments == null ? intent.getBooleanExtra("showclose", false) : arguments.getBoolean("showclose", false);
        // A non-empty "url" argument overrides any value from setTargetUrl; an empty one keeps it.
        if (!Utils.isEmpty(url)) {
            targetUrl = url;
        }
        if (!Utils.isEmpty(targetUrl)) {
            webview.loadUrl(targetUrl);
        }
        String title = arguments == null ? intent.getStringExtra("webview_title") : arguments.getString("webview_title");
        // Without a "webview_title" argument the app name is shown as the title.
        if (Utils.isEmpty(title)) {
            title = getResources().getString(R.string.app_name);
        }
        setActionBarTitle(title);
    }

    @Override
    public void setFragmentActionBar() {
        initArguments();
        setLeftActionBarPanel(leftMenuitem);
        setRightActionBarPanel(rightPanelItems);
    }

    /**
     * Receives every call the page makes through ZAWebView's bridge; most handlers answer by
     * invoking the JavaScript function name they were given with a Gson-serialized result.
     */
    ZAWebView.WebViewJavaScriptCallback webviewJsInvoke = new ZAWebView.WebViewJavaScriptCallback() {
        @Override
        public void setWebviewTheme(ZAWebView.ThemeData data) {
            if (data == null) {
                return;
            }
            themeData = data;

            setActionBarBackground(new ColorDrawable(Color.WHITE));
            if (isActivityCreated && getActivity() != null) {
                ViewGroup left = getActivity().findViewById(R.id.actionbar_left_panel);
                ViewGroup right = getActivity().findViewById(R.id.actionbar_right_panel);
                setMeneTextColor(left);
                setMeneTextColor(right);
                TextView textView = getActivity().findViewById(R.id.za_title_txt);
                textView.setTextColor(data.getTextColor());
            }
        }

        @Override
        public void setActionBar(ZAWebView.Theme data) {

            ZALog.d(TAG, "setActionBar:111111 "+data);
            if (data == null) {
                return;
            }
            ZALog.d(TAG, "setActionBar:2222222 "+data.toString());
            setActionBarTitle(data.getTitle(), Color.BLACK);
            setWebviewTheme(data.getTheme());
            setActionBarBackItem(data.getLeading());
            setWebviewMenuItems(data.getTrailing());
        }

        @Override
        public void appLocalShare(LocalShareData data) {
            data.shareType = currentShareType;
            setShareCallback(data);
            ShareDialog shareDialog = new ShareDialog(getActivity(), data);
            shareDialog.show();
        }

        @Override
        public void setAppLocalShareData(final LocalShareData data) {
            ZALog.e(TAG, "set app local share data = " + data.url);
            data.shareType = currentShareType;
            setShareCallback(data);
            final ZAWebView.ShareMenuItemData item = new ZAWebView.ShareMenuItemData();
            if (!TextUtils.isEmpty(data.iconUrl)) {
                ImageManager.instance().startDownloadImage(0, data.iconUrl, null, new ImageManager.ImageDownloadCallback() {
                    @Override
                    public void downloadCallback(String url, boolean success, Bitmap bitmap, Object userData) {
                        item.setIcon(bitmap);
                        setRightMenu(item,data);
                    }
                });
            } else {
                setRightMenu(item,data);
            }
        }

        // Titled "分享" when there is no icon and left untitled when there is one. At most one older
        // share item is removed, so the right panel holds a single share button after repeated
        // calls.
        private void setRightMenu(ZAWebView.ShareMenuItemData item, LocalShareData data) {
            if (TextUtils.isEmpty(data.iconUrl)) {
                item.setTitle("分享");
            } else {
                item.setTitle("");
            }
            item.setAttachData(data);
            if (null == rightPanelItems) {
                rightPanelItems = new ArrayList<>();
            }
            // 清理之前已经设置过得右侧分享按钮
            for (ZAWebView.MenuItemData tempItem : rightPanelItems) {
                if (tempItem != null && tempItem.getAttachData() != null && tempItem.getAttachData() instanceof LocalShareData) {
                    rightPanelItems.remove(tempItem);
                    break;
                }
            }
            rightPanelItems.add(item);
            setRightActionBarPanel(rightPanelItems);
        }

        @Override
        public void setAppLocalShareMiniData(final LocalShareData data) {
            ZALog.e(TAG, "set app local share data = " + data.url);
            setShareCallback(data);
            ImageManager.instance().startDownloadImage(0, data.imageUrl, null, new ImageManager.ImageDownloadCallback() {
                @Override
                public void downloadCallback(String url, boolean success, Bitmap bitmap, Object userData) {
                    ZALog.d("download callback = "+success+" image = "+bitmap);
                    if (success && bitmap != null) {
                        // Aspect ratio of the source, e.g. 300x150 gives 2.0 and a 200x100
                        // thumbnail.
                        float scale = bitmap.getWidth() / (float) bitmap.getHeight();
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, (int) (THUMB_SIZE * scale), THUMB_SIZE, true);
                        wxShare.shareMini(data.webPageUrl, data.path, data.title, thumbBmp, data.desc, 0);
                    } else {
                        Toast.makeText(getContext(), "分享图片下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // Matches by substring of the file name, so an id "12" also matches "123.jpg"; a missing
        // or unlistable folder counts as not found.
        private boolean isImageExist(String dir, String targetName) {
            File parentFile = new File(dir);
            if (!parentFile.exists()) {
                return false;
            }
            if (parentFile.listFiles() == null) {
                return false;
            }
            for (File file : parentFile.listFiles()) {
                // A file with no name ends the scan with false rather than skipping that file.
                if (file.getName() == null) {
                    return false;
                }
                if (file.getName().contains(targetName)) {
                    return true;
                }
            }
            return false;
        }

        // Deletes every file whose name contains id, which is how the "D" flag of
        // saveStandardPhoto removes a standard photo.
        private void deleteFile(String dir, String id) {
            File parentFile = new File(dir);
            if (!parentFile.exists()) {
                return;
            }

            if (parentFile.listFiles() == null) {
                return;
            }
            for (File file : parentFile.listFiles()) {
                if (file.getName().contains(id)) {
                    file.delete();
                }
            }
        }

        // The inverse of deleteFile: deletes every file whose name does not contain id, leaving
        // only that photo in the member folder for the "U" flag.
        private void deleteFiles(String dir, String id) {
            File parentFile = new File(dir);
            if (!parentFile.exists()) {
                return;
            }

            if (parentFile.listFiles() == null) {
                return;
            }
            for (File file : parentFile.listFiles()) {
                if (!file.getName().contains(id)) {
                    file.delete();
                }
            }
        }

        @Override
        public void showAppLocalProgress(boolean show) {
            activityBase.showProgressDialog(show);
        }

        @Override
        public void setWebviewTitle(String title) {
            setActionBarTitle(title);
            showRightActionBar(false);
            if (rightPanelItems != null) {
                for (int i = 0; i < rightPanelItems.size(); i++) {
                    rightPanelItems.clear();
                }
            }
        }

        @Override
        public void showActionBar(boolean show) {

            if (getActivity() == null||activityBase==null) {
                return;
            }
            activityBase.showActionBar(show);
        }

        @Override
        public void setWebviewMenuItems(ZAWebView.MenuItemData[] items) {
            if (rightPanelItems == null) {
                rightPanelItems = new ArrayList<>();
            }
            rightPanelItems.clear();
            for (int i = 0; i < items.length; i++) {
                final ZAWebView.MenuItemData item = items[i];
                if (!TextUtils.isEmpty(item.getIconUrl())) {
                    ImageManager.instance().startDownloadImage(0, item.getIconUrl(), null, new ImageManager.ImageDownloadCallback() {
                        @Override
                        public void downloadCallback(String url, boolean success, Bitmap bitmap, Object userData) {
                            item.setIcon(bitmap);
                            rightPanelItems.add(item);
                            item.setTitle("");
                            setRightActionBarPanel(rightPanelItems);
                        }
                    });
                } else {
                    rightPanelItems.add(item);
                }
            }
            setRightActionBarPanel(rightPanelItems);
        }

        @Override
        public void getDicDataByType(String type, String callback) {
            Continuation<ResponseBean> answer = new Continuation<ResponseBean>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resume(ResponseBean responseBean) {
                    // With no response the dictionary is read from the bundled asset dict/<type>.
                    // An IOException is only printed, so the page gets no reply in that case.
                    if (responseBean == null) {
                        try {
                            InputStream inputStream = getActivity()
                                    .getResources()
                                    .getAssets()
                                    .open("dict/" + type);
                            // available() sizes the buffer for the whole asset and readFully fills
                            // it completely.
                            byte[] buffer = new byte[inputStream.available()];
                            new DataInputStream(inputStream).readFully(buffer);
                            inputStream.close();
                            String result = new String(buffer);
                            ResponseBean responseBean2 = GsonUtil.gson.fromJson(result, ResponseBean.class);
                            // "occupation" replies with the occupation item list; any other type
                            // replies with the item list of the first dictionary entry.
                            if (type.equals("occupation")) {
                                webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictListJsResult("true", type, null, responseBean2.getOccupation().getOccItemList())));
                            } else {
                                webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictListJsResult("true", type, null, responseBean2.getDictionary().get(0).getDictItemList())));
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (type.equals("occupation")) {
                        webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictListJsResult("true", type, null, responseBean.getOccupation().getOccItemList())));
                    } else {
                        webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictListJsResult("true", type, null, responseBean.getDictionary().get(0).getDictItemList())));
                    }
                }

                @Override
                public void resumeWithException(Throwable throwable) {
                }
            };
            answer.resumeUnlessSuspended(mainModel.getJson(type, answer));

        }

        @Override
        public void getDicItemByValue(String type, String value, String callback) {
            Continuation<ResponseBean> answer = new Continuation<ResponseBean>() {
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resume(ResponseBean responseBean) {
                    if (responseBean == null) {
                        webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictJsResult("false", type, null, null)));
                        return;
                    }
                    try {
                        if (type.equals("occupation")) {
                            Dictionary dictionary = responseBean.getOccupation();
                            for (int i = 0; i < dictionary.getOccItemList().size(); i++) {
                                if (value.equals(dictionary.getOccItemList().get(i).getValue())) {
                                    webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictJsResult("true", type, dictionary.getOccItemList().get(i), null)));
                                    return;
                                }
                            }
                        }
                        // Also reached for "occupation" when the occupation list had no match.
                        for (int i = 0; i < responseBean.getDictionary().size(); i++) {
                            for (int j = 0; j < responseBean.getDictionary().get(i).getDictItemList().size(); j++) {
                                if (responseBean.getDictionary().get(i).getDictItemList().get(j).getValue().equals(value)) {
                                    webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictJsResult("true", type, responseBean.getDictionary().get(i).getDictItemList().get(j), null)));
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(new DictJsResult("false", type, null, null)));
                }

                @Override
                public void resumeWithException(Throwable throwable) {

                }
            };
            answer.resumeUnlessSuspended(mainModel.getJson(type, answer));
        }

        @Override
        public void takeUserImag(String javascript) {
            ZALog.d(TAG, "takeUserImag: " + javascript);
            Intent intent = new Intent(getActivity(), RecognizeCameraActivity.class);
            startActivityForResult(intent, RESULT_STANDARD_PHOTO);
        }

        @Override
        public void takeUserImage(boolean showCamera, boolean needClip, int width, int height) {
            ZALog.d(TAG, "takeUserImage:isCut   " + needClip);
            ZALog.d(TAG, "takeUserImage:width " + width);
            ZALog.d(TAG, "takeUserImage:height " + height);
            ZALog.d(TAG, "takeUserImage:onlyCamera  " + showCamera);
            Intent intent = new Intent();
            if (showCamera) {
                intent.setAction("com.dallelix.insurance.imageselect.capture");
            } else {
                intent.setAction("com.dallelix.insurance.imageselect.all");
            }
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("crop", needClip);
            intent.putExtra("crop_image_width", width);
            intent.putExtra("crop_image_height", height);
            startActivityForResult(intent, RESULT_IMAGE_TAKE);
        }

        @Override
        public void takeUserImageMultiple(int photoCount) {
            Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
            intent.setPackage(activityBase.getPackageName());
            // A count of 0 or below still allows one image, e.g. -3 becomes 1.
            intent.putExtra("image_max_count", Math.max(1, photoCount));
            startActivityForResult(intent, RESULT_IMAGE_TAKE_MULTIPLE);
        }

        @Override
        public void setActionBarBackItem(ZAWebView.MenuItemData data) {
            setLeftActionBarPanel(data);
        }

        @Override
        public void requestOccupationDicItem() {
        }

        @Override
        public void closeWebview(String backAction) {

            if (getActivity() == null) {
                return;
            }
            if (backAction.equals(ZAWebView.Companion.getWEBVIEW_CLOSE_AND_GOHOME())) {
                //关闭页面并返回主程主页
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (backAction.equals(ZAWebView.Companion.getWEBVIEW_CLOSE())) {
                finish();
            }
        }

        @Override
        public void showActionBarPanel(String panelType, boolean needshow) {
            if (panelType.equals("1") && left_panel != null) {
                left_panel.showItem(PANEL_BACK, needshow);
                return;
            }
            if (panelType.equals("2") && right_panel != null) {
                showRightActionBar(needshow);
                return;
            }
            if (panelType.equals("3")) {
                if (left_panel != null) {
                    left_panel.showItem(PANEL_BACK, needshow);
                }
                showRightActionBar(needshow);
            }
        }

        // Toggles every item of the current right panel; with no panel the count is 0 and nothing
        // happens.
        private void showRightActionBar(boolean needshow) {
            int count = right_panel == null ? 0 : right_panel.getCount();
            for (int i = 0; i < count; i++) {
                right_panel.showItem(i, needshow);
            }
        }

        @Override
        public void openNewWindow(String url) {
            WebviewUtils.INSTANCE.openWebView(getContext(), url);
        }

        @Override
        public void sendSms(String[] phoneNumber, String message) {

            String uri = "smsto:";
            int len = phoneNumber == null ? 0 : phoneNumber.length;
            for (int i = 0; i < len; i++) {
                if (i != 0) {
                    uri = uri + ";";
                }
                uri = uri + phoneNumber[i];
            }
            try {
                Uri smsToUri = Uri.parse(uri);
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", message);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void hideSearchBox(boolean needHide) {

        }

        @Override
        public void savePictureToAlbum(String base64) {
            ZALog.d(TAG, "savePictureToAlbum: " + base64);
            Observable.just(base64)
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String s) throws Exception {
                            String base64 = "";
                            // Accepts raw base64 or a "header,payload" string and keeps the
                            // payload; with more than one comma nothing is kept and decoding gets
                            // an empty string.
                            String[] base64Array = s.split(",");
                            if (base64Array.length == 1) {
                                base64 = base64Array[0];
                            } else if (base64Array.length == 2) {
                                base64 = base64Array[1];
                            }
                            return ImageUtil.str2Bitmap(base64);
                        }
                    })
                    .map(new Function<Bitmap, File>() {
                        @Override
                        public File apply(Bitmap bitmap) throws Exception {
                            if (bitmap == null) {
                                return null;
                            }
                            return ImageUtil.saveBitmap2Gallery(bitmap);
                        }
                    })
                    .map(new Function<File, Boolean>() {
                        @Override
                        public Boolean apply(File file) throws Exception {
                            if (file == null) {
                                return false;
                            }
                            // Announces the new file so gallery apps can list it.
                            ImageUtil.sendBroadcast(file);
                            return true;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean aBoolean) throws Exception {
                            Toast.makeText(getContext(), aBoolean ? "保存成功" : "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Toast.makeText(getContext(), "保存失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        }

        @Override
        public void login() {
            UserProfile userProfile = UserProfile.get();
            userProfile.setUserToken(null);
            userProfile.setJybUser(null);
            userProfile.setUser(null);
            userProfile.save();
            clearCookie();
            startActivity(new Intent(getActivity(), LoginActivity.class));
            RxBus.getInstance().send(new MainActivity.LoginEvent());
        }

        @Override
        public void logout() {
            ZALog.d(TAG, "logout: ");
            showProgress(true);
            UserCenterViewModel userCenterViewModel = ViewModelProviders.of(HQWebViewFragment.this).get(UserCenterViewModel.class);
            userCenterViewModel.logOut();
            userCenterViewModel.getLogOutResult().observe(HQWebViewFragment.this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    showProgress(false);
                    UserProfile userProfile = UserProfile.get();
                    userProfile.setUserToken(null);
                    userProfile.setUser(null);
                    userProfile.setJybUser(null);
                    userProfile.save();
                    File file = HQAppManager.instance.getApplicationContext().getExternalCacheDir();
                    if (file.exists()) {
                        FileUtil.deleteDirectory(file);
                    }
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });

            // A failure only hides progress and shows the message; the user stays logged in.
            userCenterViewModel.getFailedMessage().observe(HQWebViewFragment.this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    showProgress(false);
                    showResultInfo(s);
                }
            });
        }

        @Override
        public void getUserInfo(String callback) {
            webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(UserProfile.get()));

        }

        @Override
        public void getDeviceInfo(String susscessCallback) {
            webview.invokeJavaScriptMethod(susscessCallback, GsonUtil.gson.toJson(RequestBaseItem.BaseHeader.getInstance()));
        }

        @Override
        public String getApplicationIconBadgeNumber() {
            return badageNumber;
        }

        @Override
        public void setApplicationIconBadgeNumber(String number) {
            badageNumber = number;
            ZALog.d(TAG, "setApplicationIconBadgeNumber: " + number);
            if (getActivity() instanceof MainActivity) {
            }
        }

        @Override
        public String getuuID() {
            return "" + UUID.randomUUID();
        }

        @Override
        public void setAlias(ZAWebView.AliasBean alias) {
            JPushInterface.setAlias(getActivity(), 0, "");
        }

        @Override
        public void phoneCall(String phoneNumber) {
            ZALog.d(TAG, "phoneCall: " + phoneNumber);
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void gotoMain() {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        @Override
        public void openPushSetting() {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

        @Override
        public void stopPush() {
            JPushInterface.stopPush(getActivity());
        }

        @Override
        public String isPushStopped() {
            NotificationManagerCompat  manager = NotificationManagerCompat.from(getActivity());
            boolean isOpened =  manager.areNotificationsEnabled();
            return isOpened&&!JPushInterface.isPushStopped(getActivity())?"N":"Y";
        }

        @Override
        public void resumePush() {
            JPushInterface.resumePush(getActivity());
            if(isPushStopped().equals("Y")){
                openPushSetting();
            }
        }

        @Override
        public void cleanTags() {
            JPushInterface.cleanTags(getActivity(), 0);
        }

        @Override
        public void getCurrentPosition(final String success) {
            ZALog.d(TAG, "getCurrentPosition: " + success);
            LocationService locationService = HQAppManager.instance.locationService;
            locationService.start();
            locationService.registerListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    LocationBean locationBean = new LocationBean();
                    locationBean.setAddr(bdLocation.getAddress().address);
                    locationBean.setRadius(bdLocation.getRadius());
                    locationBean.setLongitude(bdLocation.getLongitude());
                    locationBean.setTime(Utils.getCurrentTimeDetail());
                    locationBean.setCountryCode(bdLocation.getCountryCode());
                    locationBean.setLatitude(bdLocation.getLatitude());
                    locationBean.setTitle("我的位置");
                    locationBean.setStreet(bdLocation.getStreet());
                    locationBean.setProvince(bdLocation.getProvince());
                    locationBean.setCity(bdLocation.getCity());
                    locationBean.setLocationDescribe(bdLocation.getLocationDescribe());
                    locationBean.setDistrict(bdLocation.getDistrict());
                    locationBean.setCountry(bdLocation.getCountry());
                    webview.invokeJavaScriptMethod(success, GsonUtil.gson.toJson(locationBean));
                    // Stopping and unregistering this listener keeps later fixes from calling the
                    // page again.
                    locationService.stop();
                    locationService.unregisterListener(this);
                }
            });
        }

        @Override
        public String getRegistrationID() {

            return JPushInterface.getRegistrationID(getActivity());
        }

        @Override
        public void init() {
            JPushInterface.init(getActivity());
        }

        @Override
        public void getCurrentVersionName(String callback) {
            webview.invokeJavaScriptMethod(callback, Utils.getAppVersion(getActivity()));
        }

        @Override
        public void getBaseMessage(final String callback) {

            ZALog.d(TAG, "getBaseMessage: " + callback);
            final Handler handler = new Handler();
            if (getActivity() == null) {
                return;
            }
            Consumer<GPSData> send = new Consumer<GPSData>() {
                @Override
                public void accept(GPSData gpsData) throws Exception {
                    ZALog.d(TAG, "accept: " + gpsData.toString());
                    final BaseInfoBean baseInfoBean = new BaseInfoBean();
                    baseInfoBean.deviceModel = Utils.getDeviceName();
                    baseInfoBean.deviceOSAndVersion = Utils.getSdkVersion();
                    baseInfoBean.wifiList = Utils.getWifiList(getActivity());
                    baseInfoBean.setGPSData(gpsData);
                    ZALog.d(TAG, "onReceiveLocation: " + GsonUtil.gson.toJson(baseInfoBean));
                    webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(baseInfoBean));

                }
            };
            Consumer<Throwable> error = new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    ZALog.d(TAG, "accept: " + throwable.getMessage());
                    final BaseInfoBean baseInfoBean = new BaseInfoBean();
                    baseInfoBean.deviceModel = Utils.getDeviceName();
                    baseInfoBean.deviceOSAndVersion = Utils.getSdkVersion();
                    baseInfoBean.wifiList = Utils.getWifiList(getActivity());
                    // On a location failure the page still gets the device fields, with GPS data
                    // of "-1", "-1" and the failure text.
                    baseInfoBean.setGPSData(new GPSData("-1", "-1", "定位失败"));
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            webview.invokeJavaScriptMethod(callback, GsonUtil.gson.toJson(baseInfoBean));
                        }
                    };
                    handler.post(runnable);

                }
            };
            ((AppBaseApplication) getActivity().getApplication()).getLocation(send, error);
        }

        @Override
        public void showToast(String param) {
            showResultInfo(param);
        }

        @Override
        public void saveStandardPhoto(final ZAWebView.JSParam param) {
            // Without a member id there is no folder to use, so the page gets "-1".
            if (getMemberId() == null) {
                showResultInfo("数据异常,请重新登录再试");
                ZAWebView.SaveStandardPhotoData data = new ZAWebView.SaveStandardPhotoData("-1", "MemberId数据异常");
                webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                return;
            }
            String parentPath = getActivity().getExternalCacheDir().getPath() + File.separator + getMemberId();
            if (isImageExist(parentPath, param.getParams().getStandardImageId())) {
                if (param.getParams().getOperationFlag().equals("D")) { //如果是删除则删除图片
                    deleteFile(parentPath, param.getParams().getStandardImageId());
                    ZAWebView.SaveStandardPhotoData data = new ZAWebView.SaveStandardPhotoData("0", "");
                    webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                } else if (param.getParams().getOperationFlag().equals("U")) {

                    deleteFiles(parentPath, param.getParams().getStandardImageId());
                    ZAWebView.SaveStandardPhotoData data = new ZAWebView.SaveStandardPhotoData("0", "");
                    webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                } else if (param.getParams().getOperationFlag().equals("I")) {
                    ZAWebView.SaveStandardPhotoData data = new ZAWebView.SaveStandardPhotoData("0", "");
                    webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                }

            } else if (param.getParams().getOperationFlag().equals("I") || param.getParams().getOperationFlag().equals("U")) {
                downloadStandardImage(param.getParams().getStandardImageId(), new Observer<String>() {
                    @Override
                    public void onChanged(@Nullable String s) {
                        // The photo is saved as <standardImageId>.jpg inside the member folder.
                        String filepath = parentPath + File.separator + param.getParams().getStandardImageId() + ".jpg";
                        // Refuses ids that resolve outside the member folder, e.g. "../x" lands
                        // beside it and gets the "-1" reply.
                        if (!isInDirectory(parentPath, filepath)) {
                            ZAWebView.SaveStandardPhotoData dataJs = new ZAWebView.SaveStandardPhotoData("-1", "标准照不存在");
                            webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(dataJs));
                            return;
                        }
                        File file = new File(parentPath);
                        // mkdir creates only the member folder itself, so the external cache
                        // folder is expected to exist.
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        //存文件到存储
                        Bitmap bitmap = ImageUtil.str2Bitmap(s);
                        // An undecodable download only shows a toast; the page gets no reply in
                        // that case.
                        if (bitmap == null) {
                            showResultInfo("Bitmap不正确");
                            return;
                        }
                        ImageUtil.saveBitmap2File(bitmap, filepath);
                        ImageUtil.instance().getZooOcrImg(filepath);
                        ZAWebView.SaveStandardPhotoData data = new ZAWebView.SaveStandardPhotoData("0", "已下载");
                        webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));

                    }
                });
            } else {
                ZAWebView.SaveStandardPhotoData dataJs = new ZAWebView.SaveStandardPhotoData("-1", "标准照不存在");
                webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(dataJs));
            }
        }

        // Hashes the JSON of two request objects with V3Sign.sha256Hex, asks MainModel to download
        // the photo for the id, and listens only for the next failure message and the next
        // download result.
        private void downloadStandardImage(String standardImageId, Observer<String> observer) {
            FaceAuthorizationRequest fr = new FaceAuthorizationRequest("", "");
            LiveAuthorizationRequest lr = new LiveAuthorizationRequest("");
            String requestSignStr = V3Sign.sha256Hex(GsonUtil.gson.toJson(fr));
            String livebodyStr = V3Sign.sha256Hex(GsonUtil.gson.toJson(lr));
            ZALog.d(TAG, "saveStandardPhoto:" + "faceCompareHash " + requestSignStr);
            ZALog.d(TAG, "saveStandardPhoto:" + "liveHash " + livebodyStr);
            mainModel.downloadFacePhoto(requestSignStr, livebodyStr, standardImageId);
            observeNext(mainModel.getTencentFailure(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    showResultInfo(s);
                }
            });
            observeNext(mainModel.getDownloadImageResult(), observer);
        }

        /** Replaces this fragment's observer of data with one that skips the value already there. */
        private void observeNext(LiveData<String> data, final Observer<String> observer) {
            // Drops every observer this fragment had on the LiveData, so only the latest request's
            // observer receives results.
            data.removeObservers(HQWebViewFragment.this);
            // A one-element array lets the anonymous observer read a flag that is changed after it
            // is created.
            final boolean[] started = {false};
            // When the fragment is at least started, observe delivers the LiveData's current value
            // synchronously, while started[0] is still false, so the stale value is dropped.
            data.observe(HQWebViewFragment.this, new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {
                    if (started[0]) {
                        observer.onChanged(s);
                    }
                }
            });
            // Set only after observe returns, so later values reach the caller's observer.
            started[0] = true;
        }

        @Override
        public void takeFaceCompare(ZAWebView.JSParam param) {
            takeCompareJsParam = param;
            Intent intent = new Intent(getActivity(), RecognizeCameraActivity.class);
            startActivityForResult(intent, RESULT_LIVENESS_VERIFY);
        }

        @Override
        public void getStandardImageInfo(final ZAWebView.JSParam param) {
            if (getActivity() == null) {
                showResultInfo("Appy异常，请重进！!");
                return;
            }
            ZALog.d(TAG, "getStandardImageInfo: " + param.toString());
            final ZAWebView.StandardImageInfoData data = new ZAWebView.StandardImageInfoData();
            // Status "0" tells the page there is no usable photo.
            if (getMemberId() == null) {
                showResultInfo("数据异常,请重新登录再试");
                data.setStatus("0");
                webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                return;
            }
            String parentPath = getActivity().getExternalCacheDir().getPath() + File.separator + getMemberId();
            File file = new File(parentPath);
            if (!file.exists()) {
                file.mkdir();
            }
            for (File f : file.listFiles()) {
                if (f != null && f.getName() != null && f.getName().contains(param.getParams().getStandardImageId())) {
                    if ("1".equals(param.getParams().isRetry())) {
                        f.delete();
                        downloadImage(param, parentPath, data);
                        return;
                    } else {
                        data.setStatus("1");
                        if ("1".equals(param.getParams().isNeedImage())) {
                            if (!TextUtils.isEmpty(param.getParams().getStandardImageId())) {
                                String base64Str = ImageUtil.bitmapToBase64(f.getPath());
                                data.setImageBase64(base64Str);
                            }
                        }
                        webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                        // Only the first matching file is used.
                        return;//结束流程
                    }
                }
            }

            if (TextUtils.isEmpty(param.getParams().getStandardImageId())) {
                data.setStatus("0");
                webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
            } else {
                downloadImage(param, parentPath, data);
            }
        }

        @Override
        public void faceRecognize(String recognizeCallback, String name) {
            HQWebViewFragment.this.recognizeCallback = recognizeCallback;
            Intent intent = new Intent(getActivity(), RecognizeCameraActivity.class);
            intent.putExtra(NAME, name);
            startActivityForResult(intent, RESULT_RECOGNIZE);
        }

        // Downloads and saves the photo like saveStandardPhoto, but replies with status, message
        // and code "1", plus the downloaded base64 itself when isNeedImage is "1"; an undecodable
        // image gets only a toast.
        private void downloadImage(ZAWebView.JSParam param, String parentPath, ZAWebView.StandardImageInfoData data) {
            downloadStandardImage(param.getParams().getStandardImageId(), new Observer<String>() {
                @Override
                public void onChanged(@Nullable String s) {

                    File file = new File(parentPath);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    //优化图片质量存起来
                    String filepath = parentPath + File.separator + param.getParams().getStandardImageId() + ".jpg";
                    // Ids resolving outside the member folder get status "0" instead of a file.
                    if (!isInDirectory(parentPath, filepath)) {
                        data.setStatus("0");
                        webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                        return;
                    }
                    Bitmap bitmap = ImageUtil.str2Bitmap(s);
                    if (bitmap == null) {
                        showResultInfo("Bitmap不正确");
                        return;
                    }
                    ImageUtil.saveBitmap2File(bitmap, filepath);
                    ImageUtil.instance().getZooOcrImg(filepath);
                    if ("1".equals(param.getParams().isNeedImage())) {
                        data.setImageBase64(s);
                    }
                    data.setStatus("1");
                    data.setResultMsg("已下载");
                    data.setResultCode("1");
                    webview.invokeJavaScriptMethod(param.getJavascript(), GsonUtil.gson.toJson(data));
                }
            });
        }

        @Override
        public void takeUploadedUserImage(String data) {
            imageParam = GsonUtil.gson.fromJson(data, UploadImageParam.class);
            Intent intent = new Intent();
            if ("Y".equals(imageParam.getOnlyCamera())) {

                intent.setAction("com.dallelix.insurance.imageselect.capture");
            } else {
                intent.setAction("com.dallelix.insurance.imageselect.all");
            }
            intent.setPackage(getContext().getPackageName());
            intent.putExtra("crop", false);
            startActivityForResult(intent, RESULT_IMAGE_TAKE_UPLOAD);
        }

        // Shared by bank card and ID card recognition: the request runs on IO and the reply goes
        // to the callback named in the request. Code "0000000" is success, and its response is
        // re-parsed and stamped "1".
        private void ocr(String data) {
            final OcrParam param = GsonUtil.gson.fromJson(data, OcrParam.class);
            showProgress(true);
            mainModel.ocrIdentify(param).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseResponse>() {
                        @Override
                        public void accept(BaseResponse baseResponse) throws Exception {
                            if (baseResponse.getCode().equals("0000000")) {
                                ResponseBean bean = GsonUtil.gson.fromJson(baseResponse.getResponse(), new TypeToken<ResponseBean>() {
                                }.getType());
                                bean.setCode("1");
                                bean.setMessage("成功");
                                webview.invokeJavaScriptMethod(param.getCallback(), GsonUtil.gson.toJson(bean));
                                showProgress(false);
                            } else {
                                // Throwing inside the success consumer makes RxJava hand the
                                // exception to the error consumer below, so the page gets the "-1"
                                // reply with the server's message.
                                throw new Exception(baseResponse.getMessage());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            showProgress(false);
                            // Positional constructor; the last two arguments carry code "-1" and
                            // the error text.
                            ResponseBean bean = new ResponseBean(
                                    null,
                                    null,
                                    false,
                                    null,
                                    null,
                                    null,
                                    null,
                                    false,
                                    "-1",
                                    throwable.getMessage());
                            webview.invokeJavaScriptMethod(param.getCallback(), GsonUtil.gson.toJson(bean));
                        }
                    });
        }

        @Override
        public void ocrBankCard(String data) {
            ocr(data);
        }

        @Override
        public void ocrIdCard(String data) {
            ocr(data);
        }
    };

    /**
     * Read from "webtype" in initArguments or set through setCurrentShareType, then stamped on
     * share data before a share dialog opens.
     */
    protected String currentShareType = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            //单个图片选择
            case RESULT_IMAGE_TAKE: {
                ArrayList<String> list = data.getStringArrayListExtra("file");
                ZALog.d(TAG, "onActivityResult: " + list.toString());
                showProgress(true);
                Observable<String> stringObservable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        list.set(0, ImageUtil.instance().getZooOcrImg(list.get(0)));
                        String base64 = ImageUtil.bitmapToBase64(list.get(0));
                        emitter.onNext(base64);
                    }
                });
                stringObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<String, ZAWebView.ImageUploadResult>() {
                            @Override
                            public ZAWebView.ImageUploadResult apply(String s) throws Exception {
                                return new ZAWebView.ImageUploadResult(list.get(0), s);
                            }
                        })
                        .subscribe(new Consumer<ZAWebView.ImageUploadResult>() {
                            @Override
                            public void accept(ZAWebView.ImageUploadResult imageUploadResult) throws Exception {
                                webview.setImageUploadResult(imageUploadResult);
                                showProgress(false);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showProgress(false);
                                throwable.printStackTrace();
                            }
                        });
            }
            break;
            //单张图片上传
            case RESULT_IMAGE_TAKE_UPLOAD: {
                showProgress(true);
                ArrayList<String> list = data.getStringArrayListExtra("file");
                showProgress(true);
                Observable<BaseResponse> stringObservable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        list.set(0, ImageUtil.instance().getZooOcrImg(list.get(0)));
                        emitter.onNext(list.get(0));
                    }
                }).flatMap(new Function<String, ObservableSource<BaseResponse>>() {
                    @Override
                    public ObservableSource<BaseResponse> apply(String s) throws Exception {
                        imageParam.setFile1(s);
                        return mainModel.uploadImage(imageParam);
                    }
                });

                stringObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<BaseResponse>() {
                            @Override
                            public void accept(BaseResponse baseResponse) throws Exception {
                                if (baseResponse.getResponse() != null) {
                                    UploadImageResult result = new UploadImageResult("1", baseResponse.getMessage());
                                    webview.invokeJavaScriptMethod(imageParam.getCallback(), GsonUtil.gson.toJson(result));
                                    showProgress(false);
                                } else {
                                    // Thrown in the success consumer, so the error consumer
                                    // replies "-1" with this message.
                                    throw new Exception(baseResponse.getMessage());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                showProgress(false);
                                UploadImageResult result = new UploadImageResult("-1", throwable.getMessage());
                                webview.invokeJavaScriptMethod(imageParam.getCallback(), GsonUtil.gson.toJson(result));
                                throwable.printStackTrace();
                            }
                        });
            }
            break;
            //多图选择
            case RESULT_IMAGE_TAKE_MULTIPLE: {
                final ArrayList<String> paths = data.getStringArrayListExtra("file");
                final List<ZAWebView.ImageUploadResult> imageUploadResults = new ArrayList<>();
                Observable.fromIterable(paths)
                        .map(new Function<String, ZAWebView.ImageUploadResult>() {
                            @Override
                            public ZAWebView.ImageUploadResult apply(String s) throws Exception {
                                String base64 = ImageUtil.bitmapToBase64(ImageUtil.instance().getZooOcrImg(s));
                                return new ZAWebView.ImageUploadResult("", base64);
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<ZAWebView.ImageUploadResult, String>() {
                            @Override
                            public String apply(ZAWebView.ImageUploadResult imageUploadResult) throws Exception {
                                imageUploadResults.add(imageUploadResult);
                                return "succeed";
                            }
                        })
                        .lastElement()
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                webview.setImageUploadResult(imageUploadResults);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
                break;
            }
            // Copies the captured photo into the member folder as member id plus current millis,
            // e.g. "M1" and 1234 give "M11234.jpg", overwrites it with getZooOcrImg's output and
            // replies to "_takeUserImag_" with status "1", base64, file name and "jpg".
            case RESULT_STANDARD_PHOTO: {
                String path = data.getStringExtra("path");
                String base64 = "";
                String member = getMemberId();
                if (member == null) {
                    showResultInfo("数据异常,请重新登录再试");
                    // Status "0" with empty fields tells the page no photo was stored.
                    webview.invokeJavaScriptMethod("_takeUserImag_", GsonUtil.gson.toJson(new ZAWebView.TakeUserImagData("0", "", "", "", "")));
                    return;
                }
                String fileName = member + System.currentTimeMillis();
                String parentPath = getActivity().getExternalCacheDir().getPath() + File.separator + member;
                File file = new File(parentPath);
                if (!file.exists()) {
                    file.mkdir();
                }
                parentPath += File.separator + fileName + ".jpg";
                FileCopyUtils.INSTANCE.copyFile(path, parentPath);
                String correctPath = ImageUtil.instance().getZooOcrImg(parentPath);
                FileCopyUtils.INSTANCE.copyFile(correctPath, parentPath);
                base64 = ImageUtil.bitmapToBase64(parentPath);
                webview.invokeJavaScriptMethod("_takeUserImag_", GsonUtil.gson.toJson(new ZAWebView.TakeUserImagData("1", "", base64, fileName, "jpg")));
                break;
            }
            // Forwards the captured photo path and the saved bridge param to RecognizingActivity,
            // whose result returns under RESULT_LIVENESS_VERIFYING.
            case RESULT_LIVENESS_VERIFY: {
                if (getMemberId() == null) {
                    showResultInfo("数据异常,请重新登录再试");
                    return;
                }
                String pathCurrentFile = data.getStringExtra("path");
                Intent intent = new Intent(getActivity(), RecognizingActivity.class);
                intent.putExtra("path", pathCurrentFile);
                intent.putExtra("jsParams", GsonUtil.gson.toJson(takeCompareJsParam));
                startActivityForResult(intent, RESULT_LIVENESS_VERIFYING);
            }
            break;
            // Parses the comparison result returned by RecognizingActivity, attaches the captured
            // image as base64, formats the scores and then signs them; signing must follow
            // formatting because the formatted scores are part of the hashed text.
            case RESULT_LIVENESS_VERIFYING: {

                TakeCompareJSResult result = GsonUtil.gson.fromJson(data.getStringExtra("takeCompareJsParam"), new TypeToken<TakeCompareJSResult>() {
                }.getType());
                if (!TextUtils.isEmpty(data.getStringExtra("path"))) {
                    result.getTencentResult().setImageBase64(ImageUtil.bitmapToBase64(data.getStringExtra("path")));
                }
                if (result.getTencentResult() != null) {
                    setFormatScore(result);
                    result.getTencentResult().setSign(getSign(result));
                }

                webview.invokeJavaScriptMethod(takeCompareJsParam.getJavascript(), GsonUtil.gson.toJson(result));
                break;
            }
            case RESULT_RECOGNIZE: {
                String pathFile = data.getStringExtra("path");
                String base64;
                pathFile = ImageUtil.instance().getZooOcrImg(pathFile);
                // This callback name selects base64 without its prefix; any other name gets
                // ImageUtil.bitmapToBase64's output. The reply is the bare string, not JSON.
                if (recognizeCallback.equals("recognizeCallbackNoPreffix")) {
                    base64 = ImageUtil.bitmapToBase64NoPreffix(pathFile);
                } else {
                    base64 = ImageUtil.bitmapToBase64(pathFile);
                }
                webview.invokeJavaScriptMethod(HQWebViewFragment.this.recognizeCallback, base64);
            }
            break;
        }
    }

    /**
     * Rewrites each present score with six decimals, e.g. "87.5" becomes "87.500000".
     */
    private void setFormatScore(TakeCompareJSResult result) {
        if (null != result.getTencentResult().getFaceLiveResult()) {
            float faceLiveScore = Float.parseFloat(result.getTencentResult().getFaceLiveResult().getScore());
            String faceLiveStrScore = String.format("%.6f", faceLiveScore);
            result.getTencentResult().getFaceLiveResult().setScore(faceLiveStrScore);
        }
        if (null != result.getTencentResult().getFaceCompareResult()) {
            float faceCompareScore = Float.parseFloat(result.getTencentResult().getFaceCompareResult().getScore());
            String faceCompareStrScore = String.format("%.6f", faceCompareScore);
            result.getTencentResult().getFaceCompareResult().setScore(faceCompareStrScore);
        }
    }

    /**
     * Concatenates the result's existing sign, its timestamp, and request id and score of the
     * compare result then the live result, with absent parts empty; e.g. "s", "t", "r1", "0.5" and
     * no live result give "str10.5". That text goes through MD5Tool keyed with the constant's
     * bytes and is returned as hex, or as an empty string on any exception.
     */
    private String getSign(TakeCompareJSResult result) {
        String faceCompareRequestId = "";
        String faceCompareScore = "";
        if (null != result.getTencentResult().getFaceCompareResult()) {
            faceCompareRequestId = TextUtils.isEmpty(result.getTencentResult().getFaceCompareResult().getRequestId()) ? "" : result.getTencentResult().getFaceCompareResult().getRequestId();
            faceCompareScore = result.getTencentResult().getFaceCompareResult().getScore();
        }
        String faceLiveRequestId = "";
        String faceLiveScore = "";
        if (null != result.getTencentResult().getFaceLiveResult()) {
            faceLiveRequestId = TextUtils.isEmpty(result.getTencentResult().getFaceLiveResult().getRequestId()) ? "" : result.getTencentResult().getFaceLiveResult().getRequestId();
            faceLiveScore = result.getTencentResult().getFaceLiveResult().getScore();
        }

        try {
            MD5Tool md5Tool = new MD5Tool("SIGN_KEY_PLACEHOLDER".getBytes());
            byte[] source = md5Tool.ComputeHash(result.getTencentResult().getSign() + result.getTencentResult().getTimestamp() + faceCompareRequestId + faceCompareScore + faceLiveRequestId + faceLiveScore);
            return MD5Tool.byte2hex(source);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 重新设置分享状态回调，将该Fragment的Javascript回调加入到分享状态回调中
     */
    private void setShareCallback(final LocalShareData data) {
        // ShareCallbackManager holds one callback at a time, so each call replaces the previous
        // registration; the result text goes unchanged to the page's callback when one was given.
        ShareCallbackManager.setShareCallBack(new ShareCallbackManager.ShareCallback() {
            @Override
            public void onShareResult(int code, String str) {
                ZALog.i(TAG, "onShareResult\tresultCode:" + code + "\tresultMsg:" + str);
                if (data != null && !TextUtils.isEmpty(data.callback)) {
                    invokeJavaScriptMethod(data.callback, str);
                }
            }
        });
    }

    /**
     * Builds a new left panel with one item at PANEL_BACK. A "返回" title swaps in the gray back
     * icon in every theme branch, and the item becomes backMenuItem. A back click runs
     * processBackEvent and falls back to handleDefaultBack. With showclose, right_panel is
     * replaced by a single close item that finishes the activity.
     */
    public void setLeftActionBarPanel(final ZAWebView.MenuItemData item) {
        ZALog.e("webdev","hq fragment = setLeftActionBarPanel "+getActivity());
        if (getActivity() == null) {
            return;
        }
        showActionBar(true);
        left_panel = new ActionBarPanel.BasePanelAdapter(getActivity(), ActionBarPanel.PanelType.LEFT);
        Object drawable = item.getIcon();
        if ("返回".equals(item.getRealTitle())) {
            // 后退为灰色图片
            Resources res = getResources();
            if (null != themeData) {
                if (themeData.getStyle() == 0) {
                    drawable = res.getDrawable(R.mipmap.icon_back_gray);
                } else {
                    drawable = res.getDrawable(R.mipmap.icon_back_gray);
                }
            } else {
                drawable = res.getDrawable(R.mipmap.icon_back_gray);
            }
        }
        left_panel.addPanelItem(drawable, item.getRealTitle(), themeData == null ? Color.BLACK : themeData.getTextColor());
        left_panel.showItem(PANEL_BACK, true);
        left_panel.setTag(item);
        this.backMenuItem = item;
        onItemClickListener.setLeftItemClickListener(new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.BasePanelAdapter pannelAdapter,
                                    View view, int position) {
                if (type == ActionBarPanel.PanelType.LEFT) {
                    if (type == ActionBarPanel.PanelType.LEFT && position == PANEL_BACK) {
                        if (!processBackEvent()) {
                            handleDefaultBack();
                        }
                    }
                }
            }
        });

        if (showclose) {
            right_panel = new ActionBarPanel.BasePanelAdapter(getActivity(), ActionBarPanel.PanelType.RIGHT);
            right_panel.addPanelItem(null, "关闭");
            right_panel.showItem(PANEL_CLOSE, true);
            onItemClickListener.setRightItemClickListener(new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
                @Override
                public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.BasePanelAdapter pannelAdapter, View view, int position) {
                    if (type == ActionBarPanel.PanelType.RIGHT && position == PANEL_CLOSE) {
                        finish();
                    }
                }
            });

        }
        // Installs both panels with the shared dispatcher; right_panel may still be the one from
        // an earlier call or null.
        setActionBarPanel(left_panel, right_panel, onItemClickListener);
    }

    public void notifyCommand2Web(String command, String data) {
        if (webview != null) {
            webview.notifyCommand2Web(command, data);
        }
    }

    public void invokeJavaScriptMethod(String javascript, String data) {
        if (webview != null) {
            webview.invokeJavaScriptMethod(javascript, data);
        }
    }

    /**
     * Does nothing when there is no activity or every item is null, leaving the previous right
     * panel and rightPanelItems in place. Otherwise the unfiltered list is stored and each
     * non-null item becomes a panel item; a "搜索" title is replaced by the search icon, and a
     * downloaded icon wins over both.
     */
    public void setRightActionBarPanel(final List<ZAWebView.MenuItemData> items) {

        final List<ZAWebView.MenuItemData> itemDatas = filterEmptyMenuItemData(items);

        if (getActivity() == null || itemDatas == null || itemDatas.size() == 0) {
            return;
        }
        rightPanelItems = items;
        right_panel = new ActionBarPanel.BasePanelAdapter(getActivity(), ActionBarPanel.PanelType.RIGHT);
        for (int i = PANEL_RIGHT_ITEM; i < itemDatas.size(); i++) {
            Object drawable = null;
            ZAWebView.MenuItemData data = itemDatas.get(i);
            String title = data.getRealTitle();
            if (!Utils.isEmpty(title) && title.trim().equals("搜索")) {
                Resources resources = getResources();
                if (null != themeData) {
                    if (themeData.getStyle() == 0) {
                        drawable = resources.getDrawable(R.mipmap.icon_search_grey);
                    } else {
                        drawable = resources.getDrawable(R.mipmap.icon_search_grey);
                    }
                } else {
                    drawable = resources.getDrawable(R.mipmap.icon_search_grey);
                }
                // A search item shows only its icon.
                title = null;
            }
            if (data.getIcon() != null) {
                drawable = data.getIcon();
            }
            right_panel.addPanelItem(drawable, title,
                    themeData == null ? Color.BLACK : themeData.getTextColor());
            right_panel.showItem(i, true);
        }
        onItemClickListener.setRightItemClickListener(new ActionBarPanel.BasePanelAdapter.onItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType type, ActionBarPanel.BasePanelAdapter pannelAdapter, View view, int position) {
                // Clicks index the filtered list, whose order matches the panel items added above.
                // The item's JavaScript is tried first, then its URL, then its attached share
                // data.
                ZAWebView.MenuItemData data = itemDatas.get(position);
                if (!TextUtils.isEmpty(data.getJavascript())) {
                    webview.invokeJavaScriptMethod(data.getJavascript(), data.getParams());
                } else if (!TextUtils.isEmpty(data.getUrl())) {
                    webview.loadUrl(data.getUrl());
                } else {
                    if (data.getAttachData() != null) {
                        LocalShareData localShareData = null;
                        if (data.getAttachData() instanceof LocalShareData) {
                            localShareData = (LocalShareData) data.getAttachData();
                        } else {
                            // Attached data of another type, such as a parsed JSON map, is
                            // round-tripped through Gson into LocalShareData.
                            String str = GsonUtil.gson.toJson(data.getAttachData());
                            Type dataType = new TypeToken<LocalShareData>() {
                            }.getType();
                            try {
                                localShareData = GsonUtil.gson.fromJson(str, dataType);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        if (localShareData == null) {
                            showResultInfo("分享数据为空");
                            return;
                        }
                        localShareData.shareType = currentShareType;
                        setShareCallback(localShareData);
                        ShareDialog shareDialog = new ShareDialog(getActivity(), localShareData);
                        shareDialog.show();
                    }
                }
            }
        });
        setActionBarPanel(left_panel, right_panel, onItemClickListener);
    }

    /**
     * Returns the non-null items, e.g. [a, null, b] gives [a, b]; a null or empty input, or one
     * holding only nulls, gives null.
     */
    private List<ZAWebView.MenuItemData> filterEmptyMenuItemData(List<ZAWebView.MenuItemData> items) {
        List<ZAWebView.MenuItemData> itemDatas = null;
        if (items == null || items.size() == 0) {
            return itemDatas;
        }
        itemDatas = new ArrayList<>();
        for (ZAWebView.MenuItemData itemData : items
                ) {
            if (itemData != null)
                itemDatas.add(itemData);
        }
        if (itemDatas.size() == 0) {
            itemDatas = null;
        }
        return itemDatas;
    }

    /**
     * Splits panel clicks by panel type to the left or right delegate; while disabled every click
     * is dropped, and a panel type whose delegate is null is ignored.
     */
    public static class OnItemClickListener implements ActionBarPanel.BasePanelAdapter.onItemClickListener {

        private BasePanelAdapter.onItemClickListener leftItemClickListener;
        private BasePanelAdapter.onItemClickListener rightItemClickListener;

        private boolean enable = true;

        public OnItemClickListener() {
        }

        public OnItemClickListener(BasePanelAdapter.onItemClickListener leftItemClickListener,
                                   BasePanelAdapter.onItemClickListener rightItemClickListener) {
            super();
            this.leftItemClickListener = leftItemClickListener;
            this.rightItemClickListener = rightItemClickListener;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        @Override
        public void onItemClick(PanelType type, BasePanelAdapter pannelAdapter, View view, int position) {

            if (!enable) {
                return;
            }
            if (type == ActionBarPanel.PanelType.LEFT) {
                if (leftItemClickListener != null) {
                    leftItemClickListener.onItemClick(type, pannelAdapter, view, position);
                    return;
                }
            }
            if (type == ActionBarPanel.PanelType.RIGHT) {
                if (rightItemClickListener != null) {
                    rightItemClickListener.onItemClick(type, pannelAdapter, view, position);
                }
            }
        }

        public BasePanelAdapter.onItemClickListener getLeftItemClickListener() {
            return leftItemClickListener;
        }

        public void setLeftItemClickListener(BasePanelAdapter.onItemClickListener leftItemClickListener) {
            this.leftItemClickListener = leftItemClickListener;
        }

        public BasePanelAdapter.onItemClickListener getRightItemClickListener() {
            return rightItemClickListener;
        }

        public void setRightItemClickListener(BasePanelAdapter.onItemClickListener rightItemClickListener) {
            this.rightItemClickListener = rightItemClickListener;
        }

    }

    private void finish() {
        getActivity().finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (processBackEvent()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The back item's JavaScript comes first, so the page can take over back handling. Otherwise
     * an earlier history entry exists when the current index is above 0: cookies are synced for
     * the current page's original URL before going back. False tells the caller to close.
     */
    private boolean processBackEvent() {
        ZAWebView.MenuItemData item = backMenuItem;
        ZALog.e(TAG,"processBackEvent tag = "+item);
        if (item != null) {
            ZALog.d(TAG,"item = "+item.getJavascript());
            if(!Utils.isEmpty(item.getJavascript())){

                webview.invokeJavaScriptMethod(item.getJavascript(), item.getParams());
                return true;
            }
        }

        if (webview != null && webview.copyBackForwardList().getCurrentIndex() > 0&&webview.copyBackForwardList()!=null && webview.copyBackForwardList().getCurrentItem()!=null&&webview.copyBackForwardList().getCurrentItem().getOriginalUrl()!=null) {

            String preUrl =  webview.copyBackForwardList().getCurrentItem().getOriginalUrl();
            webview.synCookies(getActivity(), preUrl);
            webview.goBack();
            return true;
        }
        return false;
    }

    private void clearCookie() {
        // Removes every cookie in the app's WebView cookie store, not only those of the current
        // page.
        CookieManager.getInstance().removeAllCookie();
    }

    public void reloadUrl() {
        if (null != webview) {
            webview.reload();
        }
    }

    /**
     * Both paths are made canonical, so ".." and symbolic links are resolved before comparing. The
     * trailing separator rejects the folder itself and siblings sharing its prefix, e.g. base
     * "/c/m1" does not accept "/c/m12/a.jpg". An IOException counts as outside.
     */
    private static boolean isInDirectory(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取会员ID
     */
    private String getMemberId() {
        try {

            ZALog.d(TAG, "getMemberId: " + UserProfile.get().getJybUser());
            return UserProfile.get().getJybUser().getMember().getMemberId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each child is expected to contain a view with id pannel_text; that text takes the theme text
     * color, or black without a theme.
     */
    private void setMeneTextColor(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return;
        }
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            TextView textview = view.findViewById(R.id.pannel_text);
            textview.setTextColor(themeData == null ? Color.BLACK : themeData.getTextColor());
        }
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    private int findFrontCamera() {
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return camIdx;
            }
        }
        return -1;
    }

    /**
     * Opens the front camera to prove it is usable and releases it in finally; returns true only
     * when the open succeeded.
     */
    private boolean checkFrontCameraExist() {
        Camera mCamera = null;
        try {
            int frontCameraIndex = findFrontCamera();
            mCamera = Camera.open(frontCameraIndex);
        } catch (Exception e) {
            if (mCamera != null) {
                mCamera.release();
                return false;
            }
            return false;
        } finally {
            if (mCamera != null) {
                mCamera.release();
            }
        }
        return mCamera != null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ZALog.i(TAG, "onNewInent");
    }

    /**
     * Wraps the callback name and result into a JsDataResult and lets the WebView deliver it.
     */
    private void invokeShareResult(String callbackName, String shareResult) {
        Log.i(TAG, "invokeShareResult:" + shareResult);
        ZAWebView.JsDataResult jsResult = new ZAWebView.JsDataResult(callbackName, shareResult);
        webview.invokeDataResultJavaScriptMethod(jsResult);
    }

    public void setCurrentShareType(String shareType) {
        currentShareType = shareType;
    }


    /**
     * Unsubscribing stops this destroyed fragment from clearing cookies on later login events and
     * releases the bus's reference to it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        loginSubscription.unsubscribe();
    }

    /**
     * Default back action: finishes the given activity, or does nothing when it is null.
     */
    public static class DefaultBackCallback implements BackCallback {

        private Activity activity;

        public DefaultBackCallback(Activity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onBackPressed() {
            if (null != activity) {
                activity.finish();
            }
        }
    }

    /**
     * Creates the default callback with the current activity on first use, so a callback set
     * through setBackCallback always wins.
     */
    private void handleDefaultBack() {

        if (backCallback == null) {

            backCallback = new DefaultBackCallback(getActivity());
        }

        backCallback.onBackPressed();
    }

    public void setBackCallback(BackCallback backCallback) {
        this.backCallback = backCallback;
    }

    /**
     * Lets the host replace what happens when neither the page nor web history handles the back
     * item.
     */
    public interface BackCallback {
        public void onBackPressed();
    }
}
