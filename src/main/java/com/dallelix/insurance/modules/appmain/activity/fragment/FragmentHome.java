/*
 * Builds the home screen: a banner carousel, two icon menus, a recommended-product list and a
 * message badge, filled from two MainModel instances, one scoped to this fragment and one to the
 * host activity. onViewCreated wires the views in initView, then calls setFragmentActionBar, then
 * intViewModel, which starts the user-info and product requests and observes their LiveData with
 * the view's lifecycle owner. A login result carries three layout lists that feed setBanner,
 * setTopMenu and getMainMenuList, and a product result replaces the recommended list. Taps open
 * web pages or modules, and refresh and onPause start and stop banner autoplay.
 */
package com.dallelix.insurance.modules.appmain.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.AppBuildConfig;
import com.dallelix.insurance.modules.appmain.activity.MainActivity;
import com.dallelix.insurance.modules.appmain.activity.adapter.ProductAdapter;
import com.dallelix.insurance.modules.appmain.jsonbean.InvitationShareParam;
import com.dallelix.insurance.modules.appmain.jsonbean.MenuEntry;
import com.dallelix.insurance.modules.appmain.jsonbean.MessageResponse;
import com.dallelix.insurance.modules.appmain.jsonbean.Notify;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.modules.appmain.jsonbean.ProductBean;
import com.dallelix.insurance.modules.appmain.viewmodel.MainModel;
import com.dallelix.insurance.modules.usercenter.jsonbean.AgentInfo;
import com.dallelix.insurance.modules.usercenter.jsonbean.HomeMould;
import com.dallelix.insurance.modules.usercenter.jsonbean.LoginResponseBean;
import com.dallelix.insurance.modules.usercenter.jsonbean.UserProfile;
import com.dallelix.insurance.test.TestActivity;
import com.dallelix.insurance.util.BannerImageLoader;
import com.dallelix.insurance.util.FileCopyUtils;
import com.dallelix.insurance.util.MenuContrall;
import com.dallelix.insurance.util.ThrottleObserver;
import com.dallelix.insurance.util.WebviewUtils;
import com.dallelix.insurance.widget.TabViewPager;
import com.dallelix.insurance.widget.dialog.ShareDialog;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.minofen.appbasemodule.ui.ActionBarPanel;
import com.minofen.appbasemodule.ui.FragmentBase;
import com.minofen.appbasemodule.utils.GsonUtil;
import com.minofen.appbasemodule.utils.RxViewUtils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.webview.LocalShareData;

import io.reactivex.Observable;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.functions.Action1;

public class FragmentHome extends FragmentBase {
    private static final String TAG = FragmentHome.class.getSimpleName();

    /**
     * Fragment-scoped model used for the user-info, token, product and message requests; a
     * separate activity-scoped MainModel is fetched where shared data is needed.
     */
    MainModel mainModel;
    private MainActivity mActivity;
    private View view;
    Drawable buleDrawable;
    Drawable titleBackgroundDrawable;
    Drawable topDrawable;

    // Banner 广告
    Banner mBanner;
    private TabViewPager tabViewPager;
    Observable observable;
    ScrollView sv;

    ActionBarPanel.BasePanelAdapter leftActionbarPanel;
    ActionBarPanel.BasePanelAdapter rightActionbarPanel;
    RecyclerView productList;
    List<Product> bitmapList;
    ProductAdapter productAdapter;
    private static final int REQUEST_SIGN = 99;
    private static final int MAX_REQUEST_NUM = 5;
    /**
     * One list instance kept for the fragment's view lifetime; each product result clears and
     * refills it before it is handed to the adapter.
     */
    List<Product> recommend_productList;
    List<Notify> notifyList;

    TextView tvMessage;
    private TabViewPager topMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first model lives with this fragment, while the second is scoped to the activity, so
        // the dictionary request lands on the instance the host activity and other fragments
        // share.
        mainModel = ViewModelProviders.of(this).get(MainModel.class);
        MainModel model = ViewModelProviders.of(getActivity()).get(MainModel.class);
        model.getDictList();

    }

    /**
     * Does nothing while mainModel is still null, which is the case until onCreate has run.
     */
    public void checkToken() {
        if (mainModel != null) {
            mainModel.checkToken();
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmenhome, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored so initView and initClick can look up child views after this method returns.
        this.view = view;
        mActivity = (MainActivity) getActivity();

        // The lists are created before intViewModel registers the observers that write into them.
        bitmapList = new ArrayList<>();
        recommend_productList = new ArrayList<>();
        notifyList = new ArrayList<>();


        // initView must run first because refresh, reached through setFragmentActionBar, calls
        // mBanner.startAutoPlay and mBanner is only assigned in initView.
        initView();
        setFragmentActionBar();
        buleDrawable = new ColorDrawable(getResources().getColor(R.color.titleBg));
        topDrawable = getResources().getDrawable(R.drawable.title_bar_bg);
        titleBackgroundDrawable = topDrawable;
        intViewModel();

    }

    private void intViewModel() {


        // The push registration ID of this device is sent along with the user-info request.
        mainModel.getUserInfor(JPushInterface.getRegistrationID(getActivity()));
        mainModel.getLoginResult().observe(getViewLifecycleOwner(), new Observer<LoginResponseBean>() {
            @Override
            public void onChanged(LoginResponseBean loginResponseBean) {
                // The profile is saved before the layout steps, so it is kept even if one of the
                // later steps throws; any exception, such as a missing auth info or home layout,
                // is reported only while the fragment is visible.
                try {
                    UserProfile.saveFromAuthouInfo(loginResponseBean);
                    setBanner(loginResponseBean.getAuthInfo().getHomeMould().getMP40());
                    setTopMenu(loginResponseBean.getAuthInfo().getHomeMould().getMP20());
                    getMainMenuList(loginResponseBean.getAuthInfo().getHomeMould().getMP30());
                } catch (Exception e) {
                    if (isVisible()) {
                        showResultInfo(e.getMessage());
                    }
                }

            }
        });
        // Request failures arrive as message strings and are shown to the user.
        mainModel.getFailure().observe(getViewLifecycleOwner(), new ThrottleObserver() {
            @Override
            public void onChange(String t) {
                showResultInfo(t);
            }
        });
        // Requesting before observing loses nothing, because LiveData hands its latest value to an
        // observer when it becomes active.
        mainModel.getBand();
        mainModel.getBandResult().observe(getViewLifecycleOwner(), new Observer<ProductBean>() {
            @Override
            public void onChanged(ProductBean bandBean) {
                recommend_productList.clear();
                recommend_productList.addAll(bandBean.getTopicList());
                productAdapter.setData(recommend_productList);
            }
        });
    }

    /**
     * Icon URLs are collected in list order, so banner position i in the click handler maps back
     * to list.get(i); an item with a null resource URL shows a prompt instead of opening a page.
     */
    private void setBanner(List<HomeMould> list) {
        ArrayList<String> menus = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            menus.add(list.get(i).getIcon());
        }

        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Log.d(TAG, "OnBannerClick: " + position);
                if (list.get(position).getResourceUrl() == null) {
                    showResultInfo("请配置跳转连接");
                    return;
                }

                WebviewUtils.INSTANCE.openWebView(getActivity(), list.get(position).getResourceUrl());


            }
        });
        Log.d(TAG, "setBanner: " + menus.toString());
        // Images must be set before start so the carousel begins with the new set.
        mBanner.setImages(menus).start();
    }

    /**
     * Each layout entry becomes one menu entry in the same order.
     */
    private void setTopMenu(List<HomeMould> list) {
        ArrayList<MenuEntry> menus = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            menus.add(MenuEntry.fromHomeModel(list.get(i)));
        }

        topMenu.setIconEntryList(menus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored, whatever the request code.
        if (data == null) {
            return;
        }
        // Copies the returned photo into the external cache, in a folder named after the user, as
        // user name plus current milliseconds; for user "u" at time 1000 the target is
        // <cache>/u/u1000.jpg.
        if (requestCode == HQWebViewFragment.RESULT_STANDARD_PHOTO) {
            String path = data.getStringExtra("path");
            String fileName = UserProfile.get().getUser().getUserName() + System.currentTimeMillis();
            String filepath = getActivity().getExternalCacheDir().getPath() + File.separator + UserProfile.get().getUser().getUserName() + File.separator + fileName + ".jpg";
            ZALog.d(TAG, "onActivityResult: " + filepath);
            FileCopyUtils.INSTANCE.copyFile(path, filepath);
        }

    }

    /**
     * This callback runs after onViewCreated, giving setFragmentActionBar a second chance when its
     * first call returned early on the isActivityCreated flag.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setFragmentActionBar();
    }


    @Override
    public void setFragmentActionBar() {
        super.setFragmentActionBar();
        if (!isActivityCreated) {
            return;
        }

        // The home page hides the shared action bar, then reloads banner playback and the token
        // check.
        showActionBar(false);

        refresh();

    }

    /**
     * Needs the view field set, since every listener is attached through view.findViewById; most
     * buttons open a page under the H5 host URL.
     */
    private void initClick() {
        view.findViewById(R.id.tv_moreProduct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebviewUtils.INSTANCE.openWebView(getActivity(), AppBuildConfig.getHostUrlH5() + "brandList");
            }
        });
        view.findViewById(R.id.iv_home_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               WebviewUtils.INSTANCE.openWebView(getActivity(), AppBuildConfig.getHostUrlH5() + "messageCenterHome");
            }
        });
        view.findViewById(R.id.iv_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In DEV builds the service button opens the test activity instead of the web
                // page.
                if (AppBuildConfig.DEV.equals(AppBuildConfig.getBuildType())) {
                    Intent intent=new Intent(getActivity(), TestActivity.class);
                    intent.putExtra("name", "里斯");
                    startActivity(intent);
                }else {
                    WebviewUtils.INSTANCE.openWebView(getActivity(), AppBuildConfig.getHostUrlH5() + "toBeDone");
                }

            }
        });
        RxViewUtils.rxClicks(view.findViewById(R.id.iv_home_invitation)).subscribe(new Action1<View>() {
            @Override
            public void call(View view) {

                // Inviting requires the first agent entry to carry a person code or a temporary
                // person code; otherwise a prompt is shown and no share dialog opens.
                if (TextUtils.isEmpty(UserProfile.get().getJybUser().getAgentInfo().get(0).getPersonCode()) && TextUtils.isEmpty(UserProfile.get().getJybUser().getAgentInfo().get(0).getTempPersonCode())) {
                    showResultInfo("您好,请先完成入司,再邀请，谢谢");
                    return;
                };

                LocalShareData localShareData = new LocalShareData();
                localShareData.desc = "入司邀请";
                AgentInfo user = UserProfile.get().getJybUser().getAgentInfo().get(0);
                // The person code wins when it is not empty; otherwise the temporary code is sent.
                InvitationShareParam param = new InvitationShareParam(user.getOrganName(), TextUtils.isEmpty(user.getPersonCode()) ? user.getTempPersonCode() : user.getPersonCode(), UserProfile.get().getJybUser().getUser().getName(), user.getRankName(), user.getChannelCode(), user.getSubChannelCode(), "lorvilio");
                ZALog.d(TAG, "call: " + param.toString());
                try {
                    // The parameters are serialized to JSON and URL-encoded as UTF-8 so they fit
                    // in one path segment after the register route; UTF-8 is always supported in
                    // Java, so the catch is not reached in practice.
                    localShareData.url = AppBuildConfig.getHostUrl() + "/wxsharejyb/#/register/" + URLEncoder.encode(GsonUtil.gson.toJson(param), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                localShareData.title = "示例保险入司注册请点击";
                // Limits the share dialog to a single share target type.
                localShareData.typeSet = new int[]{ShareDialog.TYPE_WECHAT_FRIEND};
                localShareData.imageUrl = AppBuildConfig.getHostUrl() + "/static/img/common/share-icon.png";
                localShareData.desc = UserProfile.get().getJybUser().getUser().getName() + "邀请您加入示例保险大家庭，示例保险让家庭更美好，欢迎加入示例保险大家庭";
                new ShareDialog(getActivity(), localShareData).show();

            }
        });


    }




    /**
     * initClick comes first, then the remaining views are bound; getMessage at the end starts the
     * badge request once tvMessage is bound.
     */
    public void initView() {
        initClick();
        tvMessage = view.findViewById(R.id.tv_home_message);
        topMenu = view.findViewById(R.id.topMenu);
        topMenu.setOnIconClickListener(new TabViewPager.OnIconClickListener() {
            @Override
            public void onIconClick(MenuEntry entry) {
                MenuContrall.openModule(getActivity(), entry);
            }
        });
        topMenu.setTextColor("#ffffff");
        sv = view.findViewById(R.id.m_sv);
        productList = view.findViewById(R.id.productlist);
        // Keeps the list from taking focus inside the surrounding scroll view.
        productList.setFocusable(false);
        productAdapter = new ProductAdapter();
        productList.setLayoutManager(new LinearLayoutManager(getActivity()));
        productList.setAdapter(productAdapter);
        productAdapter.setOnItemClickListener(new Function1<Product, Unit>() {
            @Override
            public Unit invoke(Product bean) {
                WebviewUtils.INSTANCE.openWebView(getActivity(), bean.getTopicUrl());
                // The Kotlin Function1 expects a Unit result; returning null from Java is accepted
                // by the caller.
                return null;
            }
        });

        tabViewPager = view.findViewById(R.id.tabViewPager);
        tabViewPager.setOnIconClickListener(new TabViewPager.OnIconClickListener() {
            @Override
            public void onIconClick(MenuEntry entry) {
                ZALog.i(entry.toString());
                MenuContrall.openModule(getContext(), entry);

            }
        });

        // The banner is looked up in the activity's view hierarchy, not in this fragment's view.
        mBanner= getActivity().findViewById(R.id.banner_new);
        //设置图片加载器
        mBanner.setImageLoader(new BannerImageLoader());

        //设置轮播样式
        mBanner.setBannerStyle(1);
        //设置轮播时间
        mBanner.isAutoPlay(true).setDelayTime(3000);

        getMessage();


    }

    /**
     * Requests the unread count and registers one badge observer on both the fragment model and
     * the activity model, so a result from either updates the same badge.
     */
    private void getMessage() {
        mainModel.checkMessage();
        Observer<MessageResponse> badge = new Observer<MessageResponse>() {
            @Override
            public void onChanged(MessageResponse messageResponse) {
                Log.d(TAG, "onChanged: " + messageResponse.toString());
                // The total is read as a string, and parsed to an int only for the range checks
                // below.
                String msg = messageResponse.getTotal() + "";

                // Totals below 1 hide the badge. Totals above 99 are shown as "99+".
                if (Integer.parseInt(messageResponse.getTotal()) < 1) {
                    tvMessage.setVisibility(View.GONE);
                    return;
                }
                if (Integer.parseInt(messageResponse.getTotal()) > 99) {
                    msg = "99+";
                }

                tvMessage.setVisibility(View.VISIBLE);
                TextPaint tp = tvMessage.getPaint();

                // The badge is kept square: the width is the measured text width plus 16 pixels,
                // and the height copies it; a text measuring 20 pixels gives 36 by 36.
                float strwidth = tp.measureText(msg + "");
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvMessage.getLayoutParams();
                params.width = ((int) strwidth) + 16;
                params.height = params.width;

                // The params are set again so the new size is laid out.
                tvMessage.setLayoutParams(params);
                tvMessage.setText(msg);
            }
        };
        mainModel.getMessageResult().observe(getViewLifecycleOwner(), badge);
        // The host activity asks for the count again on every resume, on its own model.
        ViewModelProviders.of(getActivity()).get(MainModel.class).getMessageResult().observe(getViewLifecycleOwner(), badge);
    }

    /**
     * Fills the lower icon pager from the third layout list, one menu entry per item in order.
     */
    private void getMainMenuList(List<HomeMould> result) {
        ArrayList<MenuEntry> menus = new ArrayList<>();
        for (int i = 0; i < result.size(); i++) {
            menus.add(MenuEntry.fromHomeModel(result.get(i)));
        }

        tabViewPager.setIconEntryList(menus);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Called from setFragmentActionBar and open to other callers; it resumes banner playback and
     * checks the token on the fragment model.
     */
    public void refresh() {
        mBanner.startAutoPlay();
        mainModel.checkToken();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the banner autoplay that refresh starts, so it does not keep running while the
        // fragment is paused.
        mBanner.stopAutoPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

}
