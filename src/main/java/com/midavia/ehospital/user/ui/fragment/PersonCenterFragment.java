/*
 * Shows the personal center screen: a header that switches between a login prompt and the
 * signed-in user's nickname and round portrait, a badge on the message button, and a list of
 * functions fetched from the server. onLazyCreate binds the views and builds the badge, list
 * adapter, skeleton and pull-to-refresh header in initViews. It then starts the function-list
 * request and fills the header. Pull-to-refresh repeats both loads, onLazyStart retries the list
 * while the adapter is empty, and a LogoutEvent redraws the header. Logged-out users who tap login
 * or messages go to LoginActivity; logged-in ones go to the account or message screens.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.ui.LazyFragment;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.MeFunctionListResponse;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.R2;
import com.midavia.ehospital.user.adapter.PersonCenterFunAdapter;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.AccountManagerActivity;
import com.midavia.ehospital.user.ui.activity.me.MessageListActivity;
import com.midavia.ehospital.user.ui.activity.me.SettingActivity;
import com.ruffian.library.widget.RImageView;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.QBadgeView;

/**
 * @describe 个人中心界面
 */
public class PersonCenterFragment extends LazyFragment {

    @BindView(R2.id.mMessage)
    ImageButton mMessage;
    @BindView(R2.id.mSetting)
    ImageButton mSetting;
    @BindView(R2.id.my_portrait)
    RImageView mUserPortrait;
    @BindView(R2.id.tv_user_account)
    TextView mUserAccount;
    /**
     * Login prompt; refreshUserInfo shows it only when logged out, in place of the edit line and
     * the account name.
     */
    @BindView(R2.id.login_tv)
    TextView mLogin;
    @BindView(R2.id.edit_personal_information_tv)
    TextView mEditInfo;
    @BindView(R2.id.login_layout)
    LinearLayout mLoginLayout;
    @BindView(R2.id.functionRecyclerView)
    RecyclerView mFunctionRecyclerView;
    @BindView(R2.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    /**
     * 适配器接口数据
     */
    private List<MeFunctionListResponse> funList = new ArrayList<>();

    /**
     * 提示
     */
    private QBadgeView badgeView;
    /**
     * 信息数量
     */
    private int badgeCount;

    /*骨架屏*/
    private SkeletonScreen skeletonScreen;

    /**
     * 适配器
     */
    private PersonCenterFunAdapter adapter;

    /**
     * Set in onLazyCreate and released in onLazyDestroy; it is null before the first lazy create,
     * hence the check there.
     */
    Unbinder unbinder;

    /**
     * The bundle is empty; it only gives the fragment a non-null getArguments().
     */
    public static PersonCenterFragment newInstance() {
        PersonCenterFragment fragment = new PersonCenterFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 消息数量
     */
    public void setBadgeCount(int count) {
        // The count is kept even without a view so initViews can show it later; e.g.
        // setBadgeCount(5) before the lazy create finds badgeView null and returns here, and
        // initViews then puts 5 on the new badge.
        this.badgeCount = count;
        if (badgeView == null) {
            return;
        }
        badgeView.setBadgeNumber(count);
    }

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);

        setContentView(R.layout.fragment_person_center);
        unbinder = ButterKnife.bind(this, getContentView());
        // Views must be bound before initViews and refreshUserInfo touch them, and initViews must
        // build the adapter and skeleton before loadFunctionList, whose callbacks use both.
        initViews();
        loadFunctionList();
        refreshUserInfo();
        // Registered after the views exist: a LogoutEvent posted sticky earlier is delivered on
        // registration and calls refreshUserInfo right away.
        EventBus.getDefault().register(this);
    }

    /**
     * 加载功能列表
     */
    private void loadFunctionList() {
        // The "14" argument and the request tag go to ApiClient as given; only a 200 code with
        // non-null data replaces the list, and any other outcome keeps the current items and shows
        // a toast.
        ApiClient.getInstance().getMeFunctionList("14", getRequestTag(), new ResultCallback<BaseResult<List<MeFunctionListResponse>>>() {
            @Override
            public void onSuccess(BaseResult<List<MeFunctionListResponse>> result) {
                if (result.getCode() != 200) {
                    CommonUtils.toastAndLog(TAG, getHostActivity(), result.getMsg());
                    return;
                }
                if (result.getData() == null) {
                    CommonUtils.showToast(getHostActivity(), "个人中心功能列表，暂无数据！");
                    return;
                }
                // The server list takes the place of funList, is handed to the adapter, and the
                // whole list is redrawn.
                funList = result.getData();
                adapter.setData(funList);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(SystemException exception) {
                CommonUtils.toastAndLog(TAG, getHostActivity(), exception.getMessage());
            }

            @Override
            public void onFinish() {
                // Ends the loading state: the skeleton goes and the refresh header closes; the
                // null check covers a callback that arrives after the views were unbound.
                skeletonScreen.hide();
                if (mRefreshLayout != null) {
                    mRefreshLayout.finishRefresh();
                }
            }
        });
    }

    private void initViews() {

        /*角标*/
        badgeView = new QBadgeView(getActivity());
        badgeView.bindTarget(mMessage);
        // A count set by setBadgeCount before this point is applied now; zero or below adds no
        // number.
        if (badgeCount > 0) {
            badgeView.setBadgeNumber(badgeCount);
        }

        mFunctionRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mFunctionRecyclerView.setNestedScrollingEnabled(false);//禁止滑动

        adapter = new PersonCenterFunAdapter(getActivity(), funList);
        // Skeleton.bind below swaps in four shimmering placeholder rows, and hide() in
        // loadFunctionList puts this adapter back.
        mFunctionRecyclerView.setAdapter(adapter);

        // 设置骨架屏
        skeletonScreen = Skeleton.bind(mFunctionRecyclerView)
                .adapter(adapter)
                .shimmer(true)
                .duration(1000)
                .color(R.color.shimmer_color_for_image)
                .angle(20)
                .count(4)
                .load(R.layout.fragment_person_item_skeleton)
                .show();

        final MaterialHeader header = new MaterialHeader(getContext());
        header.setColorSchemeColors(0xff222222, 0xff44b8fc);
        header.setShowBezierWave(false);
        mRefreshLayout.setRefreshHeader(header);
        // A pull reloads both the function list and the header; each of them closes the refresh
        // header on its own.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadFunctionList();
                refreshUserInfo();
            }
        });
        /*禁止加载*/
        mRefreshLayout.setEnableLoadMore(false);
    }

    /**
     * 刷新用户信息
     */
    public void refreshUserInfo() {
        boolean loginState = UserLogin.get().getLoginState();
        // Logged out: the login prompt replaces the edit line and the nickname, and the portrait
        // falls back to the girl icon.
        if (loginState == false) {
            mLogin.setVisibility(View.VISIBLE);
            mEditInfo.setVisibility(View.GONE);
            mUserAccount.setVisibility(View.GONE);
            mUserPortrait.setImageResource(R.drawable.ic_user_photo_girl);
        } else {
            /*用户登陆*/
            mLogin.setVisibility(View.GONE);
            mEditInfo.setVisibility(View.VISIBLE);
            mUserAccount.setVisibility(View.VISIBLE);
            mUserAccount.setText(UserLogin.get().getNickName());

            // The head URL is loaded through Glide and cropped to a circle; placeholder and error
            // icon follow the sex field, e.g. "男" gives the boy icon and any other value, null
            // included, the girl icon.
            Glide.with(getActivity()).load(UserLogin.get().getHeadUrl())
                    .error("男".equals(UserLogin.get().getSex())?R.drawable.ic_user_photo_boy:R.drawable.ic_user_photo_girl)
                    .placeholder("男".equals(UserLogin.get().getSex())?R.drawable.ic_user_photo_boy:R.drawable.ic_user_photo_girl)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mUserPortrait);
        }
        // Also closes the refresh header when this runs from a pull; the null check guards the
        // layout.
        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefresh();
        }
    }


    /**
     * 登录
     */
    @OnClick({R2.id.login_tv, R2.id.edit_personal_information_tv})
    public void goLogin() {
        // The edit line that replaces the login text after login opens account management.
        if (UserLogin.get().getLoginState()) {
            CommonUtils.startActivity(getActivity(), AccountManagerActivity.class);
            return;
        } else {
            // Logged out, both the login text and the edit line open LoginActivity with request
            // code 111, the same code the message button uses.
            CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
        }
    }

    /**
     * 退出
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetStickyEvent(LogoutEvent event) {
        // Any LogoutEvent, sticky or live, reruns refreshUserInfo, so the header is redrawn from
        // the current login state.
        refreshUserInfo();
    }

    /**
     * 消息
     */
    @OnClick(R2.id.mMessage)
    public void onMessageClicked() {
        // Messages need a login; a logged-out tap opens LoginActivity with request code 111
        // instead.
        if (UserLogin.get().getLoginState()) {
            CommonUtils.startActivity(getActivity(), MessageListActivity.class);
            return;
        }
        CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
    }

    /**
     * 设置
     */
    @OnClick(R2.id.mSetting)
    public void onSettingClicked() {
        // Settings open without a login check.
        CommonUtils.startActivity(getActivity(), SettingActivity.class);
    }

    @Override
    protected void onLazyStart() {
        super.onLazyStart();
        // Retries the list each time the fragment starts while the adapter holds no items, e.g.
        // after a failed first load; a filled list is not fetched again here.
        if (adapter.getItemCount() <= 0) {
            loadFunctionList();
        }
    }

    @Override
    public void onLazyDestroy() {
        super.onLazyDestroy();
        // Unregisters before unbinding so no event handler runs against unbound views.
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }
}
