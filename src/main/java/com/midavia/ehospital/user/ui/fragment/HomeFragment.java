/*
 * Builds the home screen lazily the first time the page is created: it inflates and binds the
 * layout, sets up the pull-to-refresh header, four list adapters, the banner and a skeleton
 * placeholder, then starts the data load and an app-version check. Home data arrives through one
 * concatenated stream of four requests, and a step counter shared by loadHomeData and the observer
 * decides how each emitted result is cast and bound, so the stream order and the switch in onNext
 * must stay in step. An isLoading flag keeps refreshes from overlapping and is cleared on
 * completion, on error or when the view is torn down. Clicks send a signed-out user to login with
 * request code 111; otherwise they open web pages, native screens or mini-app pages through
 * UniAppLauncher. The scan button goes through a camera permission screen and the scanner, and a
 * matching scan result opens a new-patient page.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.jaeger.library.StatusBarUtil;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.core.OnItemClickListener;
import com.midavia.ehospital.common.utils.AppUtils;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.utils.ScreenUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.ui.LazyFragment;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.api.AppSession;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.home.HomeBannerInfo;
import com.midavia.ehospital.data.model.home.HomeDoctorInfo;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.model.me.AppVersionUpdateInfo;
import com.midavia.ehospital.data.model.yipus.YiPusListInfo;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.data.utils.UpdateDialogUtils;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;
import com.midavia.ehospital.user.adapter.HomeBannerAdapter;
import com.midavia.ehospital.user.adapter.HomeFunctionListAdapter;
import com.midavia.ehospital.user.adapter.MyDoctorListAdapter;
import com.midavia.ehospital.user.adapter.TodayHotPointListAdapter;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.home.MoreFunctionActivity;
import com.midavia.ehospital.user.ui.activity.home.YiPuDetailsActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.MessageListActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

@Deprecated
public class HomeFragment extends LazyFragment {

    /**
     * Also the target of the unread badge created in initViews.
     */
    @BindView(R.id.home_top_news_btn)
    ImageButton mNewsBtn;
    @BindView(R.id.home_list_refresh_layout)
    SmartRefreshLayout homeListRefreshLayout;
    @BindView(R.id.home_list_scroll_view)
    NestedScrollView homeListScrollView;
    @BindView(R.id.home_banner)
    Banner homeBanner;
    /**
     * Three-column grid; it is filled only for the one hospital ID checked in bindFunctionList.
     */
    @BindView(R.id.home_top_function_list)
    RecyclerView RvTopFunction;
    /**
     * Four-column grid of functions, replaced wholesale on each successful function-list result.
     */
    @BindView(R.id.home_function_list)
    RecyclerView RvFunctionList;
    @BindView(R.id.home_recent_signs_list)
    RecyclerView RvRecentSignsList;
    @BindView(R.id.home_today_headline_list)
    RecyclerView RvTodayHeadlineList;
    @BindView(R.id.home_my_doctor_list)
    RecyclerView RvMyDoctorList;

    /**
     * Wrapper of the doctor section, shown only when the doctor request returns code 200 with data
     * and hidden otherwise.
     */
    @BindView(R.id.ll_my_doctor_layout)
    LinearLayout llMyDoctorLayout;
    /**
     * The skeleton screen overlays this layout from initViews until the first load completes or
     * fails.
     */
    @BindView(R.id.ll_content_layout)
    LinearLayout llContentLayout;

    /**
     * Set by ButterKnife.bind in onLazyCreate and released in onLazyDestroy.
     */
    Unbinder unbinder;

    /**
     * Kept so a banner click position can be mapped back to its item; null until the first banner
     * result, then either the server list or an empty list.
     */
    private List<HomeBannerInfo> bannerInfos;
    private HomeFunctionListAdapter topFunctionAdapter;
    private HomeFunctionListAdapter functionListAdapter;
    private TodayHotPointListAdapter headlineAdapter;
    private MyDoctorListAdapter myDoctorAdapter;

    private QBadgeView badgeView;

    // 请求步骤
    private int requestStep;
    /**
     * True while the scroll offset is past the 28dp threshold set in initViews.
     */
    private boolean isScrolled;
    /**
     * Shown in initViews and hidden by the observer on both completion and error, so the content
     * is never left covered.
     */
    private SkeletonScreen skeletonScreen;

    /**
     * Shared by both function adapters. A signed-out user goes to login; the "AllService" code
     * opens the full function screen; any other item is handed to the mini-app launcher.
     */
    OnItemClickListener functionClickListener = new OnItemClickListener<HomeFunctionInfo>() {
        @Override
        public void onItemClick(HomeFunctionInfo data, View view, int position) {
            if (!UserLogin.get().getLoginState()) {
                CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
                return;
            }
            if ("AllService".equals(data.getFuncCode())) {
                CommonUtils.startActivity(Objects.requireNonNull(getActivity()), MoreFunctionActivity.class);
                return;
            }
            UniAppLauncher.getInstance().launch(getActivity(), data);
        }
    };

    /** The home data request, dropped when the view goes; the next onLazyCreate loads again. */
    private Disposable homeDataRequest;

    /**
     * Typed on Serializable because the four requests return different types; each result is cast
     * back in onNext according to requestStep.
     */
    Observer homeDataObserver = new Observer<Serializable>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Kept so onLazyDestroy can cancel a load still in progress.
            homeDataRequest = d;
        }

        @Override
        public void onNext(Serializable result) {
            // requestStep counts results already received: 0 function list, 1 banner, 2 doctors, 3
            // headlines. For example, the third emission sees step 2 and binds the doctor list.
            // Any later value matches no case and only increments.
            switch (requestStep) {
                case 0:
                    bindFunctionList((BaseResult<List<HomeFunctionInfo>>) result);
                    break;
                case 1:
                    bindBannerList((BaseResult<List<HomeBannerInfo>>) result);
                    break;
                case 2:
                    bindDoctorList((BaseResult<List<HomeDoctorInfo>>) result);
                    break;
                case 3:
                    bindHeadlineList((YiPusListInfo) result);
                    break;
            }
            // Incremented after binding so the next emission maps to the next request in the
            // concat.
            requestStep++;
        }

        @Override
        public void onError(Throwable e) {
            // Clearing the flag lets the next refresh start; the error ends the concat, so later
            // requests are not made and sections bound before the error keep their data.
            isLoading = false;
            homeListRefreshLayout.finishRefresh();
            CommonUtils.toastAndLog(TAG, getHostActivity(), "加载失败：" + e.getMessage());
            skeletonScreen.hide();
        }

        @Override
        public void onComplete() {
            // Stops the refresh animation and removes the skeleton once all four results have been
            // bound.
            isLoading = false;
            homeListRefreshLayout.finishRefresh();
            skeletonScreen.hide();
        }
    };
    /**
     * True from refreshData until the observer completes or errors, or the view is destroyed.
     */
    private boolean isLoading;

    private void loadHomeData() {
        requestStep = 0;
        // Observable.concat is given the four requests in the order onNext decodes them, and
        // requestStep is reset first so a refresh starts decoding at the function list again. The
        // work runs on a background scheduler and results are delivered on the main thread, where
        // the views are touched.
        Observable.concat(AppSession.getInstance().getHomeApi().getFunctionList("14"),
                AppSession.getInstance().getHomeApi().getBannerList(),
                AppSession.getInstance().getHomeApi().getMyDoctorList(UserLogin.get().getUserId()),
                AppSession.getInstance().getNewsApi().getHeadlines(10071, 10072))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeDataObserver);
    }

    /**
     * A failure to read the installed version code ends the check silently. Otherwise the server
     * is asked about that version, and only a 200 result shows the update dialog, with a
     * compelUpdate value of 1 making the update forced.
     */
    private void checkAppVersion() {
        int curVersionCode;
        try {
            curVersionCode = AppUtils.getVersionCode(getActivity());
        } catch (SystemException e) {
            return;
        }
        ApiClient.getInstance().checkVersionUpdate(
                curVersionCode,
                getRequestTag(),
                new ResultCallback<BaseResult<AppVersionUpdateInfo>>() {
                    @Override
                    public void onSuccess(BaseResult<AppVersionUpdateInfo> result) {
                        // Any other code shows nothing.
                        if (result.getCode() == 200) {
                            AppVersionUpdateInfo updateInfo = result.getData();
                            UpdateDialogUtils.show(
                                    getActivity(),
                                    updateInfo.getVersion(), //版本号
                                    updateInfo.getVersionSize(),//版本大小
                                    updateInfo.getDownloadUrl(),
                                    updateInfo.getVersionIntro(),//版本更新内容
                                    updateInfo.getCompelUpdate() == 1//是否强制升级
                            );
                        }
                    }
                });
    }

    /**
     * Opens the scanner with request code 201, which onActivityResult reads back to get the
     * scanned text. Camera permission is checked first by requestCameraPermission.
     */
    private void openScanner() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        //ZxingConfig是配置类
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);//是否播放扫描声音
        config.setShake(true);//是否震动
        config.setShowAlbum(false);//是否显示相册
        config.setDecodeBarCode(false);//是否扫描条形码
        config.setReactColor(R.color.colorAccent);//设置扫描框四个角的颜色
        config.setFrameLineColor(R.color.colorAccent);//设置扫描框边框颜色
        config.setScanLineColor(R.color.colorAccent);//设置扫描线的颜色
        config.setFullScreenScan(false);//是否全屏扫描

        // The configuration travels to the scanner as a serializable extra.
        intent.putExtra("zxingConfig", config);

        startActivityForResult(intent, 201);
    }

    /**
     * Runs once per lazy create, after views are bound. Adapters, banner and skeleton are all set
     * up before refreshData, because the results are bound into these adapters and the observer
     * hides the skeleton.
     */
    private void initViews() {
        // 1. 未读消息
        badgeView = new QBadgeView(getActivity());
        badgeView.bindTarget(mNewsBtn);

        // 2. 刷新
        MaterialHeader header = new MaterialHeader(getContext());
        // Two ARGB colors for the spinner: dark grey and a light blue.
        header.setColorSchemeColors(0xff222222, 0xff44b8fc);
        header.setShowBezierWave(false);
        homeListRefreshLayout.setRefreshHeader(header);
        homeListRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });
        // 设置是否加载更多
        homeListRefreshLayout.setEnableLoadMore(false);

        // 3. 列表布局
        RvTopFunction.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // Nested scrolling is turned off on each list so the content scrolls with the outer
        // NestedScrollView instead of inside the lists.
        RvTopFunction.setNestedScrollingEnabled(false);
        RvFunctionList.setLayoutManager(new GridLayoutManager(getContext(), 4));
        RvFunctionList.setNestedScrollingEnabled(false);
        RvMyDoctorList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        RvMyDoctorList.setNestedScrollingEnabled(false);
        RvTodayHeadlineList.setLayoutManager(new LinearLayoutManager(getContext()));
        RvTodayHeadlineList.addItemDecoration(new SpaceItemDecoration());
        RvTodayHeadlineList.setNestedScrollingEnabled(false);

        // 4. 滚动超过一定高度时切换状态栏透明度
        final int scrollHeight = ScreenUtils.dp2px(getContext(), 28.0F);
        // Each scroll event reapplies the status bar: an alpha of 120 past the threshold and fully
        // transparent (0) at or above it.
        homeListScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY > scrollHeight) {
                    isScrolled = true;
                    StatusBarUtil.setTranslucentForImageView(getActivity(), 120, null);
                } else {
                    isScrolled = false;
                    StatusBarUtil.setTranslucentForImageView(getActivity(), 0, null);
                }
            }
        });

        // 1. 顶部功能列表adapter
        topFunctionAdapter = new HomeFunctionListAdapter(getContext(), 0);
        // The top adapter is built with 0 and the main grid with 1; both share the same click
        // handling.
        RvTopFunction.setAdapter(topFunctionAdapter);
        topFunctionAdapter.setOnItemClickListener(functionClickListener);

        // 2. 功能列表adapter
        functionListAdapter = new HomeFunctionListAdapter(getContext(), 1);
        RvFunctionList.setAdapter(functionListAdapter);
        functionListAdapter.setOnItemClickListener(functionClickListener);

        // 3. 我的医生adapter
        myDoctorAdapter = new MyDoctorListAdapter(getContext());
        RvMyDoctorList.setAdapter(myDoctorAdapter);
        // Doctor clicks skip the login check and open a mini-app page. For example, doctor id 42
        // and org code A1 give
        // "/pagesA/pages/WechatConsultation/docter?docId=42&sour=4&orgCode=A1".
        myDoctorAdapter.setOnItemClickListener(new OnItemClickListener<HomeDoctorInfo>() {
            @Override
            public void onItemClick(HomeDoctorInfo data, View view, int position) {
                String doctorUrl = String.format("/pagesA/pages/WechatConsultation/docter?docId=%s&sour=4&orgCode=%s", data.getDoctorId(), data.getOrgCode());

                HomeFunctionInfo docRegService = new HomeFunctionInfo();
                docRegService.setFinish(1);
                docRegService.setForwardUrl(doctorUrl);
                docRegService.setFuncName("医生信息");
                UniAppLauncher.getInstance().launch(getActivity(), docRegService);
            }
        });

        // 4. 头条adapter
        headlineAdapter = new TodayHotPointListAdapter(getContext());
        RvTodayHeadlineList.setAdapter(headlineAdapter);
        // A non-empty link opens in the web view. Otherwise a non-empty description opens the
        // detail screen, with the whole item passed as the "YiPusInfo" extra. Otherwise a
        // no-content toast is shown.
        headlineAdapter.setOnItemClickListener(new OnItemClickListener<YiPusListInfo.ResultsBean>() {
            @Override
            public void onItemClick(YiPusListInfo.ResultsBean data, View view, int position) {
                if (!TextUtils.isEmpty(data.getLink())) {
                    WebViewActivity.start(getActivity(), data.getTitle(), data.getLink());
                } else if (!TextUtils.isEmpty(data.getDescription())) {
                    Intent intent = new Intent(getActivity(), YiPuDetailsActivity.class);
                    intent.putExtra("YiPusInfo", data);
                    startActivity(intent);
                } else
                    CommonUtils.showToast(getHostActivity(), "暂无内容...");
            }
        });


        // 7. 轮播图
        this.initBanner();

        // 9. 骨架图
        skeletonScreen = Skeleton.bind(llContentLayout)
                .shimmer(true)
                .duration(1000)
                .color(R.color.shimmer_color_for_image)
                .angle(20)
                .load(R.layout.fragment_home_skeleton)
                .show();

        // 10. 加载数据
        this.refreshData();
        // Runs right after the refresh starts and does not depend on it.
        this.checkAppVersion();
    }

    /**
     * With the permission already granted the scanner opens at once. Otherwise the permission
     * screen is opened with request code 100, and a RESULT_OK for that code opens the scanner in
     * onActivityResult.
     */
    private void requestCameraPermission(String permission){
        if(CommonUtils.hasPermissions(getActivity(), permission)){
            openScanner();
        }else{
            Intent permissionIntent = new Intent(getActivity(), PermissionsActivity.class); //权限提示页面
            permissionIntent.putExtra("dialogHint", "必须拥有访问相机权限，否则功能无法正常使用！"); //提示布局
            permissionIntent.putExtra("permissionsArray", new String[]{permission});      //请求权限数组
            startActivityForResult(permissionIntent, 100);
        }
    }
    /**
     * 处理扫码结果：仅识别本平台的链接，校验医院ID后取出患者信息，跳转新建就诊人页面
     */
    private void handleScanResult(String resultData){
        // A substring test on the whole scanned text, not a host comparison; any text without the
        // marker gets the out-of-range toast.
        if (resultData.contains("scan.platform.example")) { // 说明扫码来自我们平台
            Uri uri = Uri.parse(resultData);
            // 医院ID
            String hospitalId = uri.getQueryParameter("hospitalId");
            // 当前项目仅支持处理当前平台的医院
            if (!AppConfig.getHospitalId().equals(hospitalId)) {
                // A missing hospitalId parameter comes back as null, which equals never matches,
                // so such codes are rejected here as well.
                CommonUtils.showToast(getHostActivity(), "与当前医院不匹配");
                return;
            }

            String idCard = uri.getQueryParameter("idCard");
            String ybCard = uri.getQueryParameter("ybCard");
            String hisPatientId = uri.getQueryParameter("hisPatientId");
            String patiName = uri.getQueryParameter("patiName");
            String patientPhone = uri.getQueryParameter("patientPhone");
            // Missing query parameters are null, and org.json's put with a null value leaves the
            // key out. The phone value is written under both "phone" and "mobile".
            JSONObject json = new JSONObject();
            try {
                json.put("hisPatientId", hisPatientId);
                json.put("idCard", idCard);
                json.put("ybCard", ybCard);
                json.put("patiName", patiName);
                json.put("phone", patientPhone);
                json.put("mobile", patientPhone);
                // The JSON text goes into the page path URL-encoded, as the value of iteStr.
                String doctorUrl = String.format("/pagesA/pages/WechatConsultation/addWatchPeople?iteStr=%s&typ=1", Uri.encode(json.toString()));
                // The page is opened through the same launcher path used for function items.
                HomeFunctionInfo docRegService = new HomeFunctionInfo();
                docRegService.setFinish(1);
                docRegService.setForwardUrl(doctorUrl);
                docRegService.setFuncName("新建就诊人");
                UniAppLauncher.getInstance().launch(getActivity(), docRegService);
            } catch (JSONException e) {
                // On a JSON failure nothing is launched and the user sees no message.
                e.printStackTrace();
            }
        } else {
            CommonUtils.showToast(getHostActivity(), "不在平台识别范围内");
        }
    }

    /**
     * Sizes the banner to the screen width minus 24dp, with one third of that as its height. For
     * example, a 1080px screen at density 3 loses 72px, giving 1008 by 336 pixels.
     */
    private void initBanner() {
        // banner
        int bannerWidth = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 24.0F);
        LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams(bannerWidth, (int) (bannerWidth / 3f));
        homeBanner.setLayoutParams(bannerParams);

        // HomeBannerAdapter acts as the image loader that draws each HomeBannerInfo.
        homeBanner.setImageLoader(new HomeBannerAdapter());
        homeBanner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener(){

            @Override
            public void OnBannerClick(int position) {
                // Signed-out users go to login. Otherwise the click position indexes bannerInfos;
                // a null or empty list and a blank url are both ignored.
                if (!UserLogin.get().getLoginState()) {
                    CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
                } else {
                    if (bannerInfos != null && bannerInfos.size() > 0) {
                        final HomeBannerInfo homeBannerInfo = bannerInfos.get(position);
                        if (TextUtils.isEmpty(homeBannerInfo.url))
                            return;
                        WebViewActivity.start(getActivity(), homeBannerInfo.name, homeBannerInfo.url);
                    }
                }
            }
        });
    }

    /**
     * On failure bannerInfos becomes an empty list, so clicks do nothing, and start is still
     * called without new images.
     */
    private void bindBannerList(BaseResult<List<HomeBannerInfo>> result) {
        if (result.getCode() == 200 && result.getData() != null) {
            bannerInfos = result.getData();
            homeBanner.setImages(bannerInfos);
            homeBanner.start();
        } else {
            bannerInfos = new ArrayList<>();
            homeBanner.start();
        }
    }

    /**
     * The adapter is cleared before the new doctors are added, so a refresh replaces the list
     * rather than appending to it.
     */
    private void bindDoctorList(BaseResult<List<HomeDoctorInfo>> result) {
        if (result.getCode() == 200 && result.getData() != null) {
            llMyDoctorLayout.setVisibility(View.VISIBLE);
            List<HomeDoctorInfo> doctorInfos = result.getData();
            myDoctorAdapter.clear();
            myDoctorAdapter.addAll(doctorInfos);
            myDoctorAdapter.notifyDataSetChanged();
        } else {
            llMyDoctorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A failed result leaves both grids as they were. For the one hospital ID checked below, the
     * first 3 items go to the top grid and the rest to the main grid, so 10 items split 3 and 7.
     * Every other hospital gets only the first 7 items in the main grid and the top grid is left
     * untouched, so items 8 to 10 of a 10-item result are dropped.
     */
    private void bindFunctionList(BaseResult<List<HomeFunctionInfo>> result) {
        if (result.getCode() == 200 && result.getData() != null) {
            List<HomeFunctionInfo> functionList = new ArrayList<>();
            // 该医院前3个功能放到顶部列表，其余放到功能列表；其他医院只取前7个
            if ("6517297797174227456".equals(AppConfig.getHospitalId())) {
                List<HomeFunctionInfo> topFunctionList = new ArrayList<>();
                for (int i = 0; i < result.getData().size(); i++) {
                    if (i < 3)
                        topFunctionList.add(result.getData().get(i));
                    else
                        functionList.add(result.getData().get(i));
                }
                topFunctionAdapter.clear();
                topFunctionAdapter.addAll(topFunctionList);
                topFunctionAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < result.getData().size(); i++) {
                    if (i < 7)
                        functionList.add(result.getData().get(i));
                }
            }

            functionListAdapter.clear();
            functionListAdapter.addAll(functionList);
            functionListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * A null result list keeps the previous headlines on screen.
     */
    private void bindHeadlineList(YiPusListInfo result) {
        if (result.getResults() == null)
            return;
        List<YiPusListInfo.ResultsBean> headlineList = result.getResults();
        headlineAdapter.clear();
        headlineAdapter.addAll(headlineList);
        headlineAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // While a load is running, a second pull only stops the animation, so two concats never
        // advance the same requestStep.
        if (isLoading) {
            homeListRefreshLayout.finishRefresh();
        } else {
            isLoading = true;
            loadHomeData();
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 100 comes from the permission screen and opens the
     * scanner, 201 is the scanner returning its text, and other codes such as the login request
     * 111 fall through.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                openScanner();
                break;
            case 201: // 扫码
                if (data != null) {
                    // The scanner returns its decoded text under the "codedContent" extra.
                    String content = data.getStringExtra("codedContent");
                    LogUtils.info(TAG,"扫描结果为：" + content);
                    // 根据扫码内容 判断是哪个页面的二维码
                    handleScanResult(content);
                }
                break;
        }
    }

    /**
     * The layout must be inflated and bound before initViews, since initViews uses every bound
     * view.
     */
    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        // 绑定视图
        setContentView(R.layout.fragment_home);
        unbinder = ButterKnife.bind(this, getContentView());

        // 初始化视图
        initViews();
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        homeDataRequest.dispose();
        isLoading = false;
        if (unbinder != null)
            unbinder.unbind();
    }

    /**
     * Banner autoplay follows the lazy visibility callbacks: it starts on resume and stops on
     * pause.
     */
    @Override
    protected void onLazyResume() {
        super.onLazyResume();
        // 开始轮播
        homeBanner.startAutoPlay();
    }

    @Override
    protected void onLazyPause() {
        super.onLazyPause();
        // 暂停轮播
        homeBanner.stopAutoPlay();
    }

    /**
     * All five buttons require login first, including the one that only shows a toast. The
     * more-headlines button switches the host to tab 1, so the host must be a HomeActivity for the
     * cast.
     */
    @OnClick({R.id.home_top_news_btn, R.id.home_top_scan_btn, R.id.home_tv_my_doctor_more_btn, R.id.home_tv_today_headline_more_btn, R.id.home_tv_look_to_trend_btn})
    public void onViewClicked(View view) {
        if (!UserLogin.get().getLoginState()) {
            CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
            return;
        }
        switch (view.getId()) {
            case R.id.home_top_news_btn:
                CommonUtils.startActivity(getContext(), MessageListActivity.class);
                break;
            case R.id.home_top_scan_btn:
                requestCameraPermission(Manifest.permission.CAMERA);
                break;
            case R.id.home_tv_my_doctor_more_btn:
                HomeFunctionInfo docRegService = new HomeFunctionInfo();
                docRegService.setFinish(1);
                docRegService.setForwardUrl("/pagesA/pages/index/MyDoctor/MyDoctor");
                docRegService.setFuncName("我的医生");
                UniAppLauncher.getInstance().launch(getActivity(), docRegService);
                break;
            case R.id.home_tv_today_headline_more_btn:
                ((HomeActivity) Objects.requireNonNull(getActivity())).selectTab(1);
                break;
            case R.id.home_tv_look_to_trend_btn:
                CommonUtils.showToast(getHostActivity(), "功能开发中...");
                break;
            default:
                break;
        }
    }

    /**
     * Adds a 0.5dp top offset above every headline item except the first, giving a thin gap
     * between rows. It is an inner class because it uses the fragment's context for the dp
     * conversion.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) > 0)
                outRect.top = ScreenUtils.dp2px(getContext(), 0.5f);
        }
    }

}
