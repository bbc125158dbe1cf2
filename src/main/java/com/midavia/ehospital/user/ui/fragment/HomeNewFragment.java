/*
 * Home screen fragment. On lazy creation it binds its views, covers the content with a skeleton
 * placeholder and loads three home feeds through one concatenated observable, with a step counter
 * routing each response to the banner, function-list or recommend handler. The refreshing flag is
 * shared by pull-to-refresh and the public refresh(), so loads cannot overlap. Separately it loads
 * a marquee, runs a version check and reads the remind settings, which decide whether a floating
 * ball with diagnosis and consult entries appears. A 20-second countdown slides that ball mostly
 * off-screen and a click slides it back. Clicks on functions, recommend slots and banners dispatch
 * on a numeric type code, and users who are not logged in go to login first when the item requires
 * it.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.ethanhua.skeleton.SkeletonScreen;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.common.core.OnItemClickListener;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.ui.LazyFragment;
import com.midavia.ehospital.common.utils.AppUtils;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.utils.ScreenUtils;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.api.AppSession;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.home.FunctionConfsInfo;
import com.midavia.ehospital.data.model.home.HomeBannerInfo;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.model.home.HomeGroupListInfo;
import com.midavia.ehospital.data.model.home.HomeMarqueeInfo;
import com.midavia.ehospital.data.model.home.UniAppVersionInfo;
import com.midavia.ehospital.data.model.me.AppVersionUpdateInfo;
import com.midavia.ehospital.data.model.me.BallUnreadInfo;
import com.midavia.ehospital.data.model.me.RemindConfigurationInfo;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.data.utils.UpdateDialogUtils;
import com.midavia.ehospital.data.view.marqueeview.MarqueeView;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;
import com.midavia.ehospital.user.adapter.HomeBannerAdapter;
import com.midavia.ehospital.user.adapter.HomeFunctionListAdapter;
import com.midavia.ehospital.user.adapter.HomeNewGroupListAdapter;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.home.MoreFunctionActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.MessageListActivity;
import com.midavia.ehospital.user.ui.activity.other.AiGuideWebViewActivity;
import com.ruffian.library.widget.RTextView;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.youth.banner.Banner;
import com.yzq.zxinglibrary.android.CaptureActivity;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.List;

import q.rorbin.badgeview.QBadgeView;

/**
 * The fragment is its own Animator listener, so the collapse and expand animators both report
 * here, and onAnimationStart/onAnimationEnd read ballExpanded to tell which direction is running.
 */
public class HomeNewFragment extends LazyFragment implements Animator.AnimatorListener {
    @BindView(R.id.home_top_news_btn)
    ImageButton mNewsBtn;
    @BindView(R.id.home_top_search_btn)
    RTextView mHomeTopSearchBtn;
    @BindView(R.id.home_home_refresh_layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.home_ll_content_layout)
    LinearLayout llContentLayout;
    @BindView(R.id.home_banner)
    Banner mHomeBanner;
    @BindView(R.id.home_rv_top_function_list)
    RecyclerView mRvTopFunction;
    @BindView(R.id.home_rv_function_list)
    RecyclerView mRvFunctionList;
    @BindView(R.id.home_nsv_scroll_view)
    NestedScrollView mScrollView;

    @BindView(R.id.home_rl_recommend_layout)
    LinearLayout mRecommendLayout;
    @BindView(R.id.home_tv_title_home_recommend)
    TextView mTvRecommendTitle;
    @BindView(R.id.home_iv_home_recommend_image_1)
    ImageView mIvRecommendImage1;
    @BindView(R.id.home_tv_home_recommend_name_1)
    TextView mTvRecommendName1;

    @BindView(R.id.home_tv_home_recommend_introduce_1)
    TextView mTvRecommendIntroduce1;
    @BindView(R.id.home_iv_home_recommend_image_2)
    ImageView mIvRecommendImage2;
    @BindView(R.id.home_tv_home_recommend_name_2)
    TextView mTvRecommendName2;
    @BindView(R.id.home_tv_home_recommend_introduce_2)
    TextView mTvRecommendIntroduce2;
    @BindView(R.id.home_iv_home_recommend_image_3)
    ImageView mIvRecommendImage3;
    @BindView(R.id.home_tv_home_recommend_name_3)
    TextView mTvRecommendName3;
    @BindView(R.id.home_tv_home_recommend_introduce_3)
    TextView mTvRecommendIntroduce3;
    @BindView(R.id.home_iv_home_recommend_image_4)
    ImageView mIvRecommendImage4;
    @BindView(R.id.home_tv_home_recommend_name_4)
    TextView mTvRecommendName4;
    @BindView(R.id.home_tv_home_recommend_introduce_4)
    TextView mTvRecommendIntroduce4;
    @BindView(R.id.home_line)
    View mHomeLine;
    @BindView(R.id.home_marqueeView_layout)
    LinearLayout marqueeView_layout;
    @BindView(R.id.home_marqueeView)
    MarqueeView marqueeView;
    @BindView(R.id.home_floating_ball)
    LinearLayout mFloatingBall;
    @BindView(R.id.home_diagnosis)
    LinearLayout mDiagnosis;
    @BindView(R.id.home_consult)
    LinearLayout mConsult;
    @BindView(R.id.home_hidden_bar)
    View mHiddenBar;
    /**
     * Set in onLazyCreate and released last in onLazyDestroy, after the lazy parent has been torn
     * down.
     */
    Unbinder unbinder;
    /**
     * Backs the three-column top grid. It is cleared and refilled only when the home list response
     * brings a non-empty common list.
     */
    private HomeFunctionListAdapter functionAdapter;
    /**
     * Backs the vertical group list under the grid. Like functionAdapter, it keeps its old items
     * when a response has no groups.
     */
    private HomeNewGroupListAdapter groupAdapter;

    /**
     * Shown over the content layout in initViews and hidden when the home observable ends, on
     * either completion or error, so the placeholder does not outlive a load.
     */
    private SkeletonScreen skeleton;
    /**
     * Stays null until initViews runs, which is why setNewsBadgeCount checks it before use.
     */
    private QBadgeView newsBadge;
    private QBadgeView diagnosisBadge;
    private QBadgeView consultBadge;

    /**
     * Last banner list from a 200 response. The banner click handler indexes it by the clicked
     * position.
     */
    private List<HomeBannerInfo> bannerInfos;

    /**
     * True from refresh() until the home observer terminates or the view is destroyed. A second
     * pull in that window only closes the refresh header.
     */
    private boolean refreshing;

    /**
     * Function entries of the first recommend group. openRecommendItem indexes it by slot, 0 to 3.
     */
    private List<FunctionConfsInfo> recommendConfs;

    /**
     * Read by the marquee click dialog using the clicked position. It is set to null when the
     * response is empty or fails.
     */
    private List<HomeMarqueeInfo.DataBean> marqueeItems;
    /**
     * Replaced on every expand and collapse. Each new animator registers this fragment as its
     * listener.
     */
    private ObjectAnimator floatingBallAnimator;
    /**
     * Starts true because the ball is laid out fully visible. The collapse timer sets it false,
     * and an expand click sets it true again.
     */
    private boolean ballExpanded = true;
    /**
     * Collapse countdown. It is created only in updateFloatingBall, and only when at least one
     * entry is visible.
     */
    private CountDownTimer ballTimer;

    /**
     * Creates the two badges on the diagnosis and consult entries. updateFloatingBall later sets
     * their numbers and visibility. A click on the ball container slides it back in, while each
     * entry opens its own function by code.
     */
    private void bindFloatingBalls() {
        diagnosisBadge = new QBadgeView(getActivity());
        consultBadge = new QBadgeView(getActivity());

        diagnosisBadge.setGravityOffset(-2,-3.5f,true);
        consultBadge.setGravityOffset(-2,-3.5f,true);

        diagnosisBadge.bindTarget(mDiagnosis);
        consultBadge.bindTarget(mConsult);

        mFloatingBall.setOnClickListener(v->{expandFloatingBall(v);
        });
        mDiagnosis.setOnClickListener(v->{onDiagnosisClick(v);
        });
        mConsult.setOnClickListener(v->{onConsultClick(v);
        });
    }

    // 请求首页数据（Banner → 首页列表 → 推荐）
    private void loadHomeData() {
        ((HomeActivity) requireActivity()).fetchUniAppList();
        // Must be reset before subscribing, because onNext reads it to tell which of the three
        // responses has arrived.
        requestStep = 0;
        // concat subscribes to each request only after the previous one completes, so responses
        // always come in the order banner, group list, recommend, matching steps 0, 1 and 2. An
        // error in any of them ends the chain, and later requests are not delivered.
        Observable.concat(AppSession.getInstance().getHomeApi().getBannerList(),
                AppSession.getInstance().getHomeApi().getHomeGroupList("14"), AppSession.getInstance().getHomeApi().getRecommendGroup("14"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeObserver);
    }

    /**
     * 获取跑马灯数据
     */
    private void loadMarquee() {
        // Only a string code of "200" with a non-empty list shows the marquee bar. Any other
        // result hides it and clears marqueeItems.
        ApiClient.getInstance().getMarqueeList(1,"userHomePage",getRequestTag(), new ResultCallback<HomeMarqueeInfo>() {
            @Override
            public void onSuccess(HomeMarqueeInfo result) {
                // An empty list is treated like a failure, so an empty bar never appears.
                if("200".equals(result.code)&&result.data != null&&result.data.size() != 0){
                    marqueeItems = result.data;
                    marqueeView_layout.setVisibility(View.VISIBLE);
                }else {
                    marqueeItems = null;
                    marqueeView_layout.setVisibility(View.GONE);
                    return;
                }

                // Restarts scrolling with the new list, using the bottom-in and top-out animations
                // for each item change.
                marqueeView.startWithList(marqueeItems, R.anim.anim_bottom_in, R.anim.anim_top_out);

                // Re-registered on every successful load. The click position indexes marqueeItems
                // as it stands at click time.
                marqueeView.setOnItemClickListener(new MarqueeView.OnMarqueeItemClickListener() {

                    @Override
                    public void onMarqueeItemClick(int position, TextView view) {
                        // A new dialog is built on each click. onBind fills the content text from
                        // the clicked item and wires the OK button to dismiss it.
                        com.kongzue.dialog.v3.CustomDialog alertDialog = com.kongzue.dialog.v3.CustomDialog.build((AppCompatActivity) getActivity(), R.layout.dialog_home_marquee_content, new com.kongzue.dialog.v3.CustomDialog.OnBindView() {

                            TextView contentText;
                            RTextView okButton;
                            @Override
                            public void onBind(com.kongzue.dialog.v3.CustomDialog dialog, View v) {
                                contentText = v.findViewById(R.id.marquee_view_content);
                                okButton = v.findViewById(R.id.marquee_view_ok);
                                contentText.setText(marqueeItems.get(position).content);
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.doDismiss();
                                    }
                                });
                            }
                        });
                        // Shown with the false flag applied first, before show() displays it.
                        alertDialog.setCancelable(false);
                        alertDialog.show();

                    }
                });
            }
            // A failed request is ignored, so the bar keeps whatever state the previous load left.
            @Override
            public void onError(SystemException ex) {
            }
        });
    }
    /**
     * Sends the installed version code to the server. If reading that code throws, the check is
     * skipped and no request is made.
     */
    private void checkAppVersion() {
        int versionCode;
        try {
            versionCode = AppUtils.getVersionCode(getActivity());
        } catch (SystemException e) {
            return;
        }

        // On code 200 the update dialog is shown with the server's version, size, link and notes.
        // The last argument becomes true only when compelUpdate equals 1. Other codes show
        // nothing.
        ApiClient.getInstance().checkVersionUpdate(versionCode, getRequestTag(), new ResultCallback<BaseResult<AppVersionUpdateInfo>>() {
            @Override
            public void onSuccess(BaseResult<AppVersionUpdateInfo> result) {
                if(result.getCode() == 200) {
                    AppVersionUpdateInfo data = result.getData();
                    UpdateDialogUtils.show(
                            getActivity(),
                            data.getVersion(),
                            data.getVersionSize(),
                            data.getDownloadUrl(),
                            data.getVersionIntro(),
                            data.getCompelUpdate() == 1);
                }
            }
        });
    }

    /**
     * Looks up a function by code and launches it. The wait dialog opened here is dismissed on
     * both the success and error paths.
     */
    private void openFunctionByCode(String code) {
        TipDialog.showWait((AppCompatActivity) getActivity(), "数据加载中...");
        ApiClient.getInstance().getUniAppInfo(code, getRequestTag(), new ResultCallback<BaseResult<UniAppVersionInfo>>() {
            @Override
            public void onSuccess(BaseResult<UniAppVersionInfo> result) {

                TipDialog.dismiss();
                if (result.getCode() == 200) {

                    // A 200 response with no data only shows a toast and launches nothing.
                    if (result.getData() == null) {
                        CommonUtils.showToast(getHostActivity(), "暂无数据！");
                        return;
                    }

                    UniAppVersionInfo data = result.getData();

                    // Copies the response into a HomeFunctionInfo so the same launcher used for
                    // grid items can open it.
                    HomeFunctionInfo functionInfo = new HomeFunctionInfo();
                    functionInfo.setFinish(data.getFinish());
                    functionInfo.setIsUniApplets(data.getIsUniApplets());
                    functionInfo.setUniId(data.getUniId());
                    functionInfo.setForwardUrl(data.getForwardUrl());
                    functionInfo.setFuncName(data.getFunctionName());

                    UniAppLauncher.getInstance().launch(getActivity(), functionInfo);
                } else {
                    // Non-200 codes show and log the server message.
                    CommonUtils.toastAndLog(TAG, getHostActivity(), result.getMsg());
                }
            }

            @Override
            public void onError(SystemException ex) {
                TipDialog.dismiss();
                CommonUtils.showToast(getHostActivity(), ex.getMessage());
            }
        });
    }

    /**
     * Order matters: the adapters and listeners are set up before refresh() fills them, and
     * initBanner sizes the banner before onBannersLoaded calls setImages and start.
     */
    private void initViews() {
        newsBadge = new QBadgeView(getActivity());
        newsBadge.bindTarget(mNewsBtn);

        MaterialHeader header = new MaterialHeader(getContext());
        // Two ARGB colours for the spinner of the pull header.
        header.setColorSchemeColors(0xFF222222, 0xFF44B8FC);
        header.setShowBezierWave(false);
        mRefreshLayout.setRefreshHeader(header);
        mRefreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refresh();
            }
        });
        // Only pull-to-refresh is used. There is no paging.
        mRefreshLayout.setEnableLoadMore(false);

        // Nested scrolling is turned off on both lists so the outer NestedScrollView scrolls them
        // together with the rest of the page.
        mRvTopFunction.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRvTopFunction.setNestedScrollingEnabled(false);

        mRvFunctionList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvFunctionList.setNestedScrollingEnabled(false);

        functionAdapter = new HomeFunctionListAdapter(getContext(), 0);
        mRvTopFunction.setAdapter(functionAdapter);
        groupAdapter = new HomeNewGroupListAdapter(getActivity());
        mRvFunctionList.setAdapter(groupAdapter);

        functionAdapter.setOnItemClickListener(new OnItemClickListener<HomeFunctionInfo>() {
            @Override
            public void onItemClick(HomeFunctionInfo data, View v, int position) {
                // An item with isLogin 1 sends a logged-out user to login under request code 111.
                // onActivityResult acts on no result for that code.
                if (data.getIsLogin() == 1 && !UserLogin.get().getLoginState()) {
                    CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
                } else {
                    // "AllService" is checked before the type code, so it always opens the
                    // more-functions page whatever its isUniApplets value.
                    if ("AllService".equals(data.getFuncCode())) {
                        CommonUtils.startActivity(getActivity(), MoreFunctionActivity.class);
                    } else if (data.getIsUniApplets() == 1) {
                        UniAppLauncher.getInstance().launch(getActivity(), data);
                    } else if (data.getIsUniApplets() == 2) {
                        // 不做处理
                    } else if (data.getIsUniApplets() == 3) {
                        //三方链接
                        UniAppLauncher.getInstance().openLink(getActivity(), data.getFuncName(), data.getForwardUrl());
                    } else if (data.getIsUniApplets() == 4) {
                        //三方UniApp
                        UniAppLauncher.getInstance().openThirdPartyUniApp(
                                getActivity(), data.getUniId(), data.getAppletId(), data.getForwardUrl());
                    } else if (data.getIsUniApplets() == 0) {
                        // The AI assistant first asks the server for a URL for the current user,
                        // then opens it with an empty title. The response data is cast to String.
                        // A failure is only logged.
                        if ("AIMedicalAssistant".equals(data.getFuncCode())) {
                            String userId = UserLogin.get().getUserId();
                            ApiClient.getInstance().getAiGuideUrl(userId, new ResultCallback<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult result) {
                                    AiGuideWebViewActivity.start(getActivity(), "", (String) result.getData());
                                }

                                @Override
                                public void onError(SystemException ex) {
                                    LogUtils.debug(TAG, ex.toString());
                                }
                            });
                        } else if ("VaccineAppointment".equals(data.getFuncCode())) {
                            // Opens forwardUrl in the in-app web view, titled with the function
                            // name.
                            WebViewActivity.start(getActivity(), data.getFuncName(), data.getForwardUrl());
                        } else {
                            CommonUtils.showToast(getHostActivity(), "功能开发中");
                        }
                    } else {
                        CommonUtils.showToast(getHostActivity(), "功能开发中");
                    }
                }
            }
        });

        // The shimmer sweep lasts 1000 ms at a 20-degree angle over the skeleton layout until the
        // home load ends.
        skeleton = com.ethanhua.skeleton.Skeleton.bind(llContentLayout)
                .shimmer(true)
                .duration(1000)
                .color(R.color.shimmer_color_for_image)
                .angle(20)
                .load(R.layout.fragment_home_new_skeleton)
                .show();

        initBanner();
        // Starts both the home load and the remind-config request.
        refresh();
        checkAppVersion();
        loadMarquee();
        // Hides the divider line only for that one configured organisation id. INVISIBLE keeps the
        // line's space in the layout.
        if(AppConfig.ORG_ID.equals("6456081924657035264")){
            mHomeLine.setVisibility(View.INVISIBLE);
        }
        // Creates the badges that updateFloatingBall later updates.
        bindFloatingBalls();
    }

    /**
     * Works only when the ball is collapsed. It animates translationX from 55 dp, converted to
     * pixels, back to 0 over 500 ms.
     */
    private void expandFloatingBall(View view) {
        if(!ballExpanded){
            floatingBallAnimator = ObjectAnimator.ofFloat(mFloatingBall,"translationX",ScreenUtils.dp2px(getContext(),55),0);
            floatingBallAnimator.addListener(this);
            floatingBallAnimator.setDuration(500);
            // Set before start() so onAnimationStart sees the expanded state and hides the bar.
            ballExpanded = true;
            floatingBallAnimator.start();
            // Restarts the 20-second countdown so the ball stays out for a full period after each
            // expand. If no timer exists yet, nothing restarts.
            if(ballTimer != null){
                ballTimer.cancel();
                ballTimer.start();
            }
        }

    }

    /**
     * Opens through the server lookup by a fixed function code, not a list item.
     */
    private void onDiagnosisClick(View view) {
        openFunctionByCode("HomeDiagnosis");
    }

    /**
     * Same path as the diagnosis entry, with its own fixed code.
     */
    private void onConsultClick(View view) {
        openFunctionByCode("HomeConsult");
    }

    /**
     * The argument Bundle is empty, and nothing in this class reads it back.
     */
    public static HomeNewFragment newInstance() {
        HomeNewFragment fragment = new HomeNewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs from refresh() and from every onLazyStart. The ball is considered only when at least
     * one of the consult or clinic remind flags equals 1; any other result hides it.
     */
    private void loadRemindConfig(){
        ApiClient.getInstance().getRemindSetting(getRequestTag(), new ResultCallback<BaseResult<RemindConfigurationInfo>>() {
            @Override
            public void onSuccess(BaseResult<RemindConfigurationInfo> result) {
                if(result.getCode() == 200&&result.getData()!=null
                        &&(result.getData().getConsultRemind()==1||result.getData().getClinicRemind()==1)){
                    int clinic,consult;
                    clinic = result.getData().getClinicRemind();
                    consult = result.getData().getConsultRemind();
                    // The flags are passed on so that each entry also needs its own remind flag,
                    // not just the unread data.
                    updateFloatingBall(clinic,consult);
                }else{
                    mFloatingBall.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(SystemException ex) {
                // On error only a toast is shown, and the ball keeps its previous visibility.
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }
    /**
     * None of these targets has a blanket login check. Recommend slots 1 and 2 still go through
     * openRecommendItem, which checks the item's own isLogin flag.
     */
    @OnClick({R.id.home_rl_recommend_layout_1,R.id.home_rl_recommend_layout_2,R.id.home_top_search_btn,R.id.home_tv_more_function_btn})
    void openCanNoLogin(View v){
        switch (v.getId()){
            case R.id.home_rl_recommend_layout_1:
                openRecommendItem(0);
                break;
            case R.id.home_rl_recommend_layout_2:
                openRecommendItem(1);
                break;
            case R.id.home_top_search_btn:
                openFunctionByCode("HomeTopSearch");
                break;
            case R.id.home_tv_more_function_btn:
                CommonUtils.startActivity(getContext(), MoreFunctionActivity.class);
                break;
            default:
                break;
        }

    }
    /**
     * Uses the same type dispatch as the top grid, except type 1 opens through openFunctionConf
     * with the recommend entry and there is no "AllService" case.
     */
    private void openRecommendItem(int pos){
        // Nothing happens before the recommend group has loaded, nor for a slot it leaves empty.
        if(recommendConfs!=null&&recommendConfs.size() > pos){
            FunctionConfsInfo data = recommendConfs.get(pos);
            if (data.getIsLogin() == 1 && !UserLogin.get().getLoginState()) {
                CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
            } else {
                if (data.getIsUniApplets() == 1) {
                    UniAppLauncher.getInstance().openFunctionConf(getActivity(), data);
                } else if (data.getIsUniApplets() == 2) {
                    // 不做处理
                } else if (data.getIsUniApplets() == 3) {
                    //三方链接
                    UniAppLauncher.getInstance().openLink(getActivity(), data.getFuncName(), data.getForwardUrl());
                } else if (data.getIsUniApplets() == 4) {
                    //三方UniApp
                    UniAppLauncher.getInstance().openThirdPartyUniApp(
                            getActivity(), data.getUniId(), data.getAppletId(), data.getForwardUrl());
                } else if (data.getIsUniApplets() == 0) {
                    // Same AI-assistant flow as the grid: fetch a URL for the user id, then open
                    // it untitled.
                    if ("AIMedicalAssistant".equals(data.getFuncCode())) {
                        String userId = UserLogin.get().getUserId();
                        ApiClient.getInstance().getAiGuideUrl(userId, new ResultCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                AiGuideWebViewActivity.start(getActivity(), "", (String) result.getData());
                            }
                            @Override
                            public void onError(SystemException ex) {
                                LogUtils.debug(TAG, ex.toString());
                            }
                        });
                    } else if ("VaccineAppointment".equals(data.getFuncCode())) {
                        WebViewActivity.start(getActivity(), data.getFuncName(), data.getForwardUrl());
                    } else {
                        CommonUtils.showToast(getHostActivity(), "功能开发中");
                    }
                } else {
                    CommonUtils.showToast(getHostActivity(), "功能开发中");
                }
            }

        }
    }
    /**
     * Every target here requires login first. This gates recommend slots 3 and 4 even when their
     * item has isLogin 0.
     */
    @OnClick({R.id.home_top_news_btn, R.id.home_top_scan_btn, R.id.home_rl_recommend_layout_3, R.id.home_rl_recommend_layout_4})
    public void onViewClicked(View view) {
        if (!UserLogin.get().getLoginState()) {
            CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
        } else {
            switch (view.getId()) {
                case R.id.home_top_news_btn:
                    CommonUtils.startActivity(getContext(), MessageListActivity.class);
                    break;
                case R.id.home_top_scan_btn:
                    // The scanner needs camera permission, so that check comes first.
                    requestPermissionAndScan(Manifest.permission.CAMERA);
                    break;
                case R.id.home_rl_recommend_layout_3:
                    openRecommendItem(2);
                    break;
                case R.id.home_rl_recommend_layout_4:
                    openRecommendItem(3);
                    break;
            }

        }
    }


    /**
     * Scans straight away when permission is already held. Otherwise PermissionsActivity is
     * started with request code 100, and onActivityResult starts the scanner when it returns
     * RESULT_OK.
     */
    private void requestPermissionAndScan(String permission) {
        // 判断有没有权限
        if (CommonUtils.hasPermissions(getActivity(), permission)) {
            startScanner();
        } else {
            Intent intent = new Intent(getActivity(), PermissionsActivity.class);
            intent.putExtra("dialogHint", "必须拥有访问相机权限，否则功能无法正常使用！");
            intent.putExtra("permissionsArray", new String[]{permission});
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Scanner setup: beep, vibration, barcode decoding, accent-coloured frame and scan line, and a
     * framed (not full-screen) scan area. The result comes back under request code 201 with the
     * text in "codedContent".
     */
    private void startScanner() {
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        ZxingConfig config = new ZxingConfig();
        config.setPlayBeep(true);
        config.setShake(true);
        config.setDecodeBarCode(true);
        config.setReactColor(R.color.colorAccent);
        config.setFrameLineColor(R.color.colorAccent);
        config.setScanLineColor(R.color.colorAccent);
        config.setFullScreenScan(false);
        intent.putExtra("zxingConfig", config);
        startActivityForResult(intent, 201);
    }

    /**
     * The banner is the screen width minus 20 dp wide, with a height of a third of that. For
     * example, on a 1080 px screen where 20 dp is 60 px, it is 1020 by 340 px.
     */
    private void initBanner() {
        int width = ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dp2px(getContext(), 20);
        mHomeBanner.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width / 3f)));
        mHomeBanner.setImageLoader(new HomeBannerAdapter());
        // Auto-play advances every 5000 ms. onLazyResume and onLazyPause start and stop it.
        mHomeBanner.setDelayTime(5000);
        mHomeBanner.setOnBannerListener(new com.youth.banner.listener.OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Clicks before any successful banner load do nothing.
                if(bannerInfos != null && bannerInfos.size() > 0) {
                    HomeBannerInfo data = bannerInfos.get(position);

                    // In banner data the login flag is the string "1", not the int used by
                    // function items.
                    if ("1".equals(data.isLogin) && !UserLogin.get().getLoginState()) {
                        CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
                    }
                    else {
                        // jumpType 1 opens a uni app, 2 does nothing, 3 opens a web view, 4 opens
                        // a third-party uni app. Any other value is ignored silently.
                        if(data.jumpType == 1) {
                            UniAppLauncher.getInstance().openUniApp(getActivity(), data.uniId, data.name, data.url);
                        } else if(data.jumpType == 2){
                            // 不做处理
                        } else if(data.jumpType == 3){
                            WebViewActivity.start(getActivity(), data.name, data.url);
                        } else if(data.jumpType == 4){
                            UniAppLauncher.getInstance().openThirdPartyUniApp(
                                    getActivity(), data.uniId, data.appletId, data.url);
                        }
                    }
                }
            }
        });
    }

    /**
     * Index of the next concat result: 0 banner, 1 home list, 2 recommend. It is incremented after
     * each dispatch.
     */
    private int requestStep;
    /** The home data request, dropped when the view goes; the next onLazyCreate loads again. */
    private Disposable homeRequest;
    /**
     * One observer instance is reused across refreshes. The unchecked casts in onNext are correct
     * only because concat keeps the three responses in order.
     */
    Observer homeObserver = new Observer<Serializable>() {
        @Override
        public void onSubscribe(Disposable d) {
            // Kept so onLazyDestroy can cancel an unfinished home load.
            homeRequest = d;
        }

        @Override
        public void onNext(Serializable response) {
            switch (requestStep) {
                case 0:
                    onBannersLoaded((BaseResult<List<HomeBannerInfo>>) response);
                    break;
                case 1:
                    onHomeListLoaded((BaseResult<HomeGroupListInfo>) response);
                    break;
                case 2:
                    onRecommendLoaded((BaseResult<List<HomeGroupListInfo.GroupListBean>>) response);
                    break;
            }
            // Incremented after the handler runs, so the third response finds step 2.
            requestStep++;
        }

        // Ends the refresh state and removes the skeleton. Responses already delivered stay on
        // screen.
        @Override
        public void onError(Throwable t) {
            refreshing = false;
            mRefreshLayout.finishRefresh();
            CommonUtils.toastAndLog(TAG, getHostActivity(), "加载失败：" + t.getMessage());
            skeleton.hide();
        }

        // Runs once, after all three responses have been handled.
        @Override
        public void onComplete() {
            refreshing = false;
            mRefreshLayout.finishRefresh();
            skeleton.hide();
        }
    };

    /**
     * A failed response still restarts the banner, which keeps the images it had before.
     */
    private void onBannersLoaded(BaseResult<List<HomeBannerInfo>> response) {
        if (response.getCode() == 200 && response.getData() != null) {
            bannerInfos = response.getData();
            mHomeBanner.setImages(bannerInfos);
            mHomeBanner.start();
        } else {
            mHomeBanner.start();
        }
    }

    /**
     * Null or empty lists leave the adapters unchanged, so a refresh that returns nothing keeps
     * the old items on screen.
     */
    private void onHomeListLoaded(BaseResult<HomeGroupListInfo> response) {
        if (response.getCode() == 200 && response.getData() != null) {
            List<HomeFunctionInfo> commonList = response.getData().getCommonList();
            List<HomeGroupListInfo.GroupListBean> groupInfo = response.getData().getGroupList();
            if (commonList != null && commonList.size() > 0) {
                LogUtils.debug(TAG, "home_rv_function_list：" + commonList.size());
                functionAdapter.clear();
                functionAdapter.addAll(commonList);
                functionAdapter.notifyDataSetChanged();
            }
            if (groupInfo != null && groupInfo.size() > 0) {
                LogUtils.debug(TAG, "home_rv_groupList_list：" + groupInfo.size());
                groupAdapter.clear();
                groupAdapter.addAll(groupInfo);
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fills only the first group, slot by slot, stopping at the list size. For example, two
     * entries fill slots 1 and 2 and return, while slots 3 and 4 keep whatever an earlier load put
     * there.
     */
    private void onRecommendLoaded(BaseResult<List<HomeGroupListInfo.GroupListBean>> response) {
        if (response.getCode() == 200 && response.getData() != null) {
            mRecommendLayout.setVisibility(View.VISIBLE);
            String title = response.getData().get(0).getFuncGroupName();
            recommendConfs = response.getData().get(0).getFunctionConfs();
            mTvRecommendTitle.setText(title);
            if(recommendConfs.size()<=0){
                return;
            }
            Glide.with(getContext())
                    .load(recommendConfs.get(0).getImageUrl())
                    .into(mIvRecommendImage1);
            mTvRecommendName1.setText(recommendConfs.get(0).getFuncName());
            mTvRecommendIntroduce1.setText(recommendConfs.get(0).getFuncNameDescribe());
            if(recommendConfs.size()<=1){
                return;
            }
            Glide.with(getContext())
                    .load(recommendConfs.get(1).getImageUrl())
                    .into(mIvRecommendImage2);
            mTvRecommendName2.setText(recommendConfs.get(1).getFuncName());
            mTvRecommendIntroduce2.setText(recommendConfs.get(1).getFuncNameDescribe());
            if(recommendConfs.size()<=2){
                return;
            }
            Glide.with(getContext())
                    .load(recommendConfs.get(2).getImageUrl())
                    .into(mIvRecommendImage3);
            mTvRecommendName3.setText(recommendConfs.get(2).getFuncName());
            mTvRecommendIntroduce3.setText(recommendConfs.get(2).getFuncNameDescribe());
            if(recommendConfs.size()<=3){
                return;
            }
            Glide.with(getContext())
                    .load(recommendConfs.get(3).getImageUrl())
                    .into(mIvRecommendImage4);
            mTvRecommendName4.setText(recommendConfs.get(3).getFuncName());
            mTvRecommendIntroduce4.setText(recommendConfs.get(3).getFuncNameDescribe());
            return;
        }
        // A 204 hides the section silently. Other failures show the server message first,
        // including a 200 with null data.
        if (response.getCode() != 204) {
            CommonUtils.showToast(getHostActivity(), response.getMsg());
        }
        mRecommendLayout.setVisibility(View.GONE);
    }

    /**
     * Each entry is shown only when the server reports its patient flag as 1 and the user's
     * matching remind flag is 1. The container stays visible if either entry is visible.
     */
    private void updateFloatingBall(int clinic, int consult) {
        ApiClient.getInstance().getBallUnread(getRequestTag(), new ResultCallback<BaseResult<BallUnreadInfo>>() {
            @Override
            public void onSuccess(BaseResult<BallUnreadInfo> result) {
                if(result.getCode() == 200&&result.getData() != null){

                    if(result.getData().getConsultingPatient()==1&&consult==1){
                        mConsult.setVisibility(View.VISIBLE);
                        consultBadge.setVisibility(View.VISIBLE);
                    }else{
                        mConsult.setVisibility(View.GONE);
                        consultBadge.setVisibility(View.GONE);
                    }
                    if(result.getData().getProcessingPatient()==1&&clinic==1){
                        mDiagnosis.setVisibility(View.VISIBLE);
                        diagnosisBadge.setVisibility(View.VISIBLE);
                    }else{
                        mDiagnosis.setVisibility(View.GONE);
                        diagnosisBadge.setVisibility(View.GONE);
                    }

                    // The diagnosis badge shows the unread count, while the consult badge is
                    // always set to 0.
                    diagnosisBadge.setBadgeNumber(result.getData().getUnreadCount());
                    consultBadge.setBadgeNumber(0);

                    // The collapse timer is created only when at least one ball is visible, in place
                    // of the one before, and runs while the ball is out. Expand clicks restart it.
                    if(mConsult.getVisibility() == View.VISIBLE||mDiagnosis.getVisibility() == View.VISIBLE){
                        if(ballTimer != null)ballTimer.cancel();

                        // A 20000 ms countdown with a 1000 ms tick that does nothing. Only
                        // onFinish acts, collapsing the ball.
                        ballTimer = new CountDownTimer(20000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                // Animates translationX from 0 to 55 dp over 500 ms. ballExpanded
                                // is cleared before start, so onAnimationStart leaves the bar
                                // alone and onAnimationEnd shows it.
                                floatingBallAnimator = ObjectAnimator.ofFloat(mFloatingBall,"translationX",0,ScreenUtils.dp2px(getContext(),55));
                                floatingBallAnimator.addListener(HomeNewFragment.this);
                                ballExpanded = false;
                                floatingBallAnimator.setDuration(500);
                                floatingBallAnimator.start();
                            }
                        };
                        // If the ball is already collapsed, the new timer waits until an expand
                        // click starts it.
                        if(ballExpanded)ballTimer.start();
                    }
                    if(mConsult.getVisibility() != View.VISIBLE&&mDiagnosis.getVisibility() != View.VISIBLE){
                        mFloatingBall.setVisibility(View.GONE);
                    }else{
                        mFloatingBall.setVisibility(View.VISIBLE);
                    }

                }
            }

            @Override
            public void onError(SystemException ex) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Ignores overlapping calls while a home load is in flight. The remind config reloads with
     * each accepted refresh.
     */
    public void refresh() {
        if (refreshing) {
            mRefreshLayout.finishRefresh();
            return;
        }
        refreshing = true;
        loadHomeData();
        loadRemindConfig();
    }

    /**
     * Calls made before initViews has created the badge are dropped.
     */
    public void setNewsBadgeCount(int count) {
        if (newsBadge == null) {
            return;
        }
        newsBadge.setBadgeNumber(count);
    }

    /**
     * The view must be set and bound before initViews, which uses the bound fields.
     */
    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_new);
        unbinder = ButterKnife.bind(this, getContentView());
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                startScanner();
            } else if (requestCode == 201) {
                // A scan result without data shows nothing.
                if (data != null) {
                    String content = data.getStringExtra("codedContent");
                    com.kongzue.dialog.v3.MessageDialog.show((AppCompatActivity) getActivity(), "", "扫描结果为：" + content, "知道了", null);
                }
            }
        }
    }

    @Override
    public void onAnimationStart(Animator animation)
    {
        // Only the expand animation hides the bar, and it does so as soon as the animation begins.
        if(ballExpanded){
            mHiddenBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        // Only the collapse animation shows the bar, and only after the ball has finished sliding
        // out.
        if(!ballExpanded){
            mHiddenBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    protected void onLazyStart() {
        // Reloads the remind settings each time the page starts, so the ball reflects the current
        // unread state.
        loadRemindConfig();
        super.onLazyStart();
    }

    @Override
    protected void onLazyDestroy() {
        // Cancelling the timer stops its onFinish from animating after the views are unbound.
        // Clearing refreshing lets the next onLazyCreate refresh run.
        if(ballTimer !=null)ballTimer.cancel();
        homeRequest.dispose();
        refreshing = false;
        super.onLazyDestroy();
        unbinder.unbind();
    }

    @Override
    protected void onLazyResume() {
        // Resumes banner auto-play when the page becomes active again.
        super.onLazyResume();
        mHomeBanner.startAutoPlay();
    }

    @Override
    protected void onLazyPause() {
        super.onLazyPause();
        // Stops banner auto-play while the page is not active.
        mHomeBanner.stopAutoPlay();
    }
    @Override
    public void onStart() {
        // The marquee keeps flipping only while the fragment is started.
        super.onStart();
        //开始轮播; the marquee is bound only once the page is first shown
        if (marqueeView != null) marqueeView.startFlipping();
    }
    @Override
    public void onStop() {
        // Flipping stops when the fragment stops and restarts in onStart.
        super.onStop();
        //循环停止
        if (marqueeView != null) marqueeView.stopFlipping();
    }

}
