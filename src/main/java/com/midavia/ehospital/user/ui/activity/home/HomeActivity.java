/*
 * Hosts the signed-in main screen: a four-tab bottom bar wired to a pager of fragments, plus
 * background setup that lives as long as this screen. onCreate binds views, registers with
 * EventBus, registers the chat and mini-program broadcast receivers, sets push tags, fetches the
 * mini-program list, builds the tabs and asks the server whether the service agreement or privacy
 * policy changed. Mini-program broadcasts arrive in UniAppEventReceiver, which dispatches on the
 * event name to logout, sharing, refresh, chat login, chat sessions, calendar reminders,
 * permission requests or launching another mini-program. Unread-message counts are fetched on
 * resume and on refresh and pushed into the first and last tab fragments, which are found by their
 * position in mTabItems.
 */
package com.midavia.ehospital.user.ui.activity.home;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hykd.hospital.chat.cache.ChatUserCache;
import com.jaeger.library.StatusBarUtil;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.CustomDialog;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.CacheStore;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.DateUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.UserConfig;
import com.midavia.ehospital.data.bus.RefillEvent;
import com.midavia.ehospital.data.event.CalendarEventInfo;
import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.data.model.home.UniAppVersionInfo;
import com.midavia.ehospital.data.model.me.MsgListInfo;
import com.midavia.ehospital.data.model.me.ServiceAgreementUpdateResponse;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.data.utils.CalendarHelper;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.implus.core.SessionHelper;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.adapter.MainPageAdapter;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.entity.TabEntity;
import com.midavia.ehospital.user.receiver.ChatBroadcastReceiver;
import com.midavia.ehospital.user.service.ForegroundService;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.ShareAppActivity;
import com.midavia.ehospital.user.ui.fragment.HomeNewFragment;
import com.midavia.ehospital.user.ui.fragment.PatientFragment;
import com.midavia.ehospital.user.ui.fragment.PersonCenterFragment;
import com.midavia.ehospital.user.ui.fragment.YiPuFragment;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;
import com.midavia.ehospital.user.view.NoScrollViewPager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;

import app.im.plus.base.context.AppContext;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends HyBaseActivity {

    /**
     * Obtained once in initReceiversAndPush; onDestroy checks it for null before unregistering the
     * chat receiver and the EventBus subscription.
     */
    private BroadcastHelper broadcastHelper;
    /**
     * Written only by the pager's onPageSelected callback; read by onResume when pendingTabReset
     * is set and by refreshHomePages.
     */
    private int currentTabIndex;

    @BindView(R.id.mTabLayout)
    CommonTabLayout mTabLayout;

    @BindView(R.id.home_view_pager)
    NoScrollViewPager mViewPager;

    /**
     * Registered in initReceiversAndPush and unregistered in onDestroy, so its registration spans
     * this activity's onCreate to onDestroy.
     */
    private UniAppEventReceiver uniAppReceiver;
    /**
     * Time of the last back press that showed the exit hint; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime = 0;
    /**
     * Order matters: index 0 holds the home fragment and the last index the personal-center
     * fragment, and other methods cast the fragments at those positions directly.
     */
    private ArrayList<CustomTabEntity> mTabItems = new ArrayList<>();
    /**
     * Static, so the one-second throttle in outLogin holds across HomeActivity instances within
     * the same process.
     */
    private static long lastLogoutTime;
    /**
     * When true, the next onResume reselects the current tab and clears the flag before doing so.
     */
    private boolean pendingTabReset;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StatusBarUtil.setTransparentForImageView(this, null);
        StatusBarUtil.setLightMode(this);
        ButterKnife.bind(this);
        // Registering here is what lets outLogin receive posted String codes while this activity
        // exists.
        EventBus.getDefault().register(this);

        // Order: receivers and push setup first, then the tabs, then the asynchronous agreement
        // check whose dialogs appear only when its response arrives.
        initReceiversAndPush();
        initTabs();
        checkAgreementUpdate();

        //电池优化检测
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both helpers are annotated for API M and above, hence the version guard; the system
            // prompt is requested on every creation while the app is still subject to battery
            // optimization.
            if (!isBatteryOptimizationIgnored()) {
                requestIgnoreBatteryOptimization();
            }
        }
        // ForegroundService is started on every creation of this activity.
        Intent intent = new Intent(this, ForegroundService.class);
        startService(intent);
        // Consent is marked as granted before the statistics service is started.
        StatService.setAuthorizedState(this, true);
        StatService.start(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initReceiversAndPush.
        unregisterReceiver(uniAppReceiver);
        if (broadcastHelper != null) {
            // The action string must match the one passed to register so the same chat receiver is
            // removed.
            broadcastHelper.unregister("com.hykd.imagechat.bottomoperate");
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the reset runs once; index 2 is mapped to 0, e.g.
        // currentTabIndex 2 selects tab 0, while 3 selects tab 3.
        if (pendingTabReset) {
            pendingTabReset = false;
            int tab = currentTabIndex;
            if (tab == 2) tab = 0;
            selectTab(tab);
        }
        // Unread counts are refreshed only for signed-in users, on every return to this screen.
        if (UserLogin.get().getLoginState()) {
            refreshUnreadMessages();
        }
    }

    /**
     * Receives String events from EventBus on the main thread; only the code "403" while signed in
     * triggers logout, at most once per second. For example, two 403 posts 300 ms apart run logout
     * once, because the second sees a difference of 300, below 1000.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void outLogin(String code) {
        if ("403".equals(code)) {
            if (UserLogin.get().getLoginState()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastLogoutTime >= 1000) {
                    lastLogoutTime = currentTime;
                    logout();
                }
            }
        }

    }

    /**
     * Reads only getUnRead() from the message-list response; on a non-200 code or null data the
     * count stays 0, so the badges are reset to 0 rather than left unchanged.
     */
    private void refreshUnreadMessages() {
        ApiClient.getInstance().getMessageList(1, 10, "0", AppConfig.ORG_ID, getRequestTag(),
                new ResultCallback<BaseResult<MsgListInfo>>() {
                    @Override
                    public void onSuccess(BaseResult<MsgListInfo> result) {
                        int unreadCount = 0;
                        if (result.getCode() == 200 && result.getData() != null) {
                            unreadCount = result.getData().getUnRead();
                        }
                        // Copied to a final local so the delayed Runnable can capture it.
                        final int finalUnreadCount = unreadCount;
                        // The badge update is posted to the pager's queue with a 500 ms delay;
                        // index 0 gets the news badge and the last entry gets the personal-center
                        // badge.
                        mViewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((HomeNewFragment) ((TabEntity) mTabItems.get(0)).getFragment())
                                        .setNewsBadgeCount(finalUnreadCount);
                                
                                ((PersonCenterFragment) ((TabEntity) mTabItems.get(mTabItems.size() - 1))
                                        .getFragment()).setBadgeCount(finalUnreadCount);
                            }
                        }, 500);
                    }
                });
    }

    /**
     * 检测用户服务协议是否有更新
     */
    private void checkAgreementUpdate() {
        // Each agreement kind opens its own dialog when its text is non-empty, so a response
        // carrying both shows two dialogs; the boolean passed is true for the service agreement
        // and false for the privacy policy. Non-200 codes are ignored; request errors show their
        // message as a toast.
        ApiClient.getInstance().getAgreementUpdate(AppConfig.ORG_ID, getRequestTag(),
                new ResultCallback<BaseResult<ServiceAgreementUpdateResponse>>() {
                    @Override
                    public void onSuccess(BaseResult<ServiceAgreementUpdateResponse> result) {
                        if (result.getCode() == 200) {
                            if (result.getData().getuServiceAgreement() != null && !TextUtils.isEmpty(result.getData().getuServiceAgreement().getServiceAgreement())) {
                                showAgreementDialog(result.getData(), result.getData().getuServiceAgreement().getServiceType(), true);
                            }
                            if (result.getData().getuPrivacyPolicy() != null && !TextUtils.isEmpty(result.getData().getuPrivacyPolicy().getServiceAgreement())) {
                                showAgreementDialog(result.getData(), result.getData().getuPrivacyPolicy().getServiceType(), false);
                            }
                        }
                    }

                    @Override
                    public void onError(SystemException e) {
                        CommonUtils.showToast(getApplicationContext(), e.getMessage());
                    }
                });
    }


    /**
     * Builds the dialog from the first_agreement_dialog layout with an AgreementDialogBinder that
     * receives this activity, the kind flag, the whole response and the service type.
     */
    private void showAgreementDialog(ServiceAgreementUpdateResponse data, String type, boolean isServiceAgreement) {
        final CustomDialog dialog = CustomDialog.build(getActivity(),
                R.layout.first_agreement_dialog, new AgreementDialogBinder(HomeActivity.this, isServiceAgreement, data, type));
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Package-private, so AgreementDialogBinder in this package can call it; it sends acceptance
     * for the given service type and calls doDismiss() on the passed dialog only when the response code is
     * 200, while request errors do nothing.
     */
    final void confirmAgreement(final CustomDialog dialog, String serviceType) {
        ApiClient.getInstance().agreeServiceAgreement(AppConfig.ORG_ID, serviceType, getRequestTag(),
                new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result.getCode() == 200) {
                            dialog.doDismiss();
                        }
                    }

                    @Override
                    public void onError(SystemException e) {
                    }

                });
    }

    private void initReceiversAndPush() {
        ChatBroadcastReceiver chatBroadcastReceiver = new ChatBroadcastReceiver();
        // The helper is obtained once per activity; the chat receiver is registered under the same
        // action that onDestroy later unregisters.
        if (broadcastHelper == null) {
            broadcastHelper = BroadcastHelper.getInstance(getApplicationContext());
        }
        broadcastHelper.register("com.hykd.imagechat.bottomoperate", chatBroadcastReceiver);

        uniAppReceiver = new UniAppEventReceiver();
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.midavia.ehospital.user.app.uniapp");
        mIntentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETED");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the receiver also
        // listens for download completion, but onReceive acts only on the mini-program action.
        registerReceiver(uniAppReceiver, mIntentFilter,
                RECEIVER_NOT_EXPORTED);

        // A single tag, the configured prefix followed by a fixed suffix, is bound together with
        // the user's alias number.
        Set<String> tagSet = new LinkedHashSet<>();
        tagSet.add(UserConfig.getPushTagPrefix() + "release_z2");
        JPushInterface.setTags(getApplicationContext(), UserLogin.get().getJPushAliasNum(), tagSet);

        // The mini-program list is fetched here at startup and again on every refreshHomePages
        // call.
        fetchUniAppList();
    }

    /**
     * The order of adds fixes the indices the rest of the class relies on: 0 home, 1 YiPu, 2
     * patient, 3 personal center.
     */
    private void initTabs() {

        //底部选项集合
        mTabItems.add(new TabEntity(getResources().getString(R.string.main_tab_home),
                R.drawable.ic_tab_home_normal, R.drawable.ic_tab_home_selected,
                HomeNewFragment.newInstance()));
        mTabItems.add(new TabEntity(getResources().getString(R.string.main_tab_yipu),
                R.drawable.ic_tab_yipu_normal, R.drawable.ic_tab_yipu_selected,
                YiPuFragment.newInstance()));
        mTabItems.add(new TabEntity(getResources().getString(R.string.main_tab_patient),
                R.drawable.ic_tab_patient_normal, R.drawable.ic_tab_patient_selected,
                PatientFragment.newInstance()));
        mTabItems.add(new TabEntity(getResources().getString(R.string.main_tab_me_z2),
                R.drawable.ic_tab_mine_normal, R.drawable.ic_tab_mine_selected,
                PersonCenterFragment.newInstance()));

        //TabLayout切换pager
        mTabLayout.setTabData(mTabItems);
        // The same list backs both the tab strip and the pager adapter, so a tab position equals
        // the matching page position.
        mViewPager.setAdapter(
                new MainPageAdapter(getSupportFragmentManager(), getApplicationContext(), mTabItems));

        //点击
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            // onTabSelect forwards the tab position to the pager; the other callback is left empty.
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // With four pages, a limit of 3 means no page is ever farther than the limit from the
        // current one, so the pager keeps every page it has created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The only writer of currentTabIndex, so it follows both tab clicks and selectTab
                // calls, since both change the pager's current item.
                currentTabIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 检测电池优化
     *
     * @return 是否在忽略电池优化名单中
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isBatteryOptimizationIgnored() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A null PowerManager counts as not ignored, which makes onCreate request the exemption.
        return powerManager != null && powerManager.isIgnoringBatteryOptimizations(
                getPackageName());
    }

    /**
     * 请求将本应用加入白名单
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimization() {
        try {
            // Opens the system prompt for this package; any failure, such as no activity handling
            // the action, is only logged.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginNimChat() {
        // Logs into the chat SDK with the current user id and its yx token; on success the same id
        // is recorded in both AppContext and ChatUserCache. Every callback calls TipDialog.dismiss()
        // first; failures show the numeric code in a toast, while exceptions are only logged.
        final LoginInfo info = new LoginInfo(UserLogin.get().getUserId(),
                UserLogin.get().getYxToken());
        ChatLauncher.login(info, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                TipDialog.dismiss();
                LogUtils.debug(tag, "云信登录成功");
                TipDialog.show(getActivity(), "登录成功", TipDialog.TYPE.SUCCESS);
                //记录当前登录的用户id
                AppContext.setAccount(UserLogin.get().getUserId());

                ChatUserCache.setAccount(UserLogin.get().getUserId());
            }

            @Override
            public void onException(Throwable throwable) {
                TipDialog.dismiss();
                LogUtils.debug(tag, throwable.getMessage());
            }

            @Override
            public void onFailed(int code) {
                TipDialog.dismiss();
                LogUtils.debug(tag, "云信登录失败：" + code);
                CommonUtils.showToast(getApplicationContext(), "云信登录失败：" + code);
            }
        });
    }

    /**
     * 拉取uniapp列表
     */
    public void fetchUniAppList() {
        // Code 204 is accepted and does nothing; on 200 each entry is serialized to JSON with Gson
        // and stored in the UniAppInfo cache under its uniId, applied once per entry. Request
        // errors show their message as a toast.
        ApiClient.getInstance().getUniAppList(getRequestTag(),
                new ResultCallback<BaseResult<List<UniAppVersionInfo>>>() {
                    @Override
                    public void onSuccess(BaseResult<List<UniAppVersionInfo>> result) {
                        if (result.getCode() == 204) {

                        } else if (result.getCode() == 200) {
                            LogUtils.debug(tag, "首页获取小程序：" + result.getData());
                            Gson gson = new Gson();
                            for (UniAppVersionInfo info : result.getData()) {
                                CacheStore.get("UniAppInfo")
                                        .put(info.getUniId(), gson.toJson(info))
                                        .apply();
                            }
                        }
                    }

                    @Override
                    public void onError(SystemException e) {
                        CommonUtils.showToast(getApplicationContext(), e.getMessage());
                    }
                });
    }

    /**
     * Triggered by the mini-program onRefreshEvent; it fetches the mini-program list again,
     * refreshes unread badges for signed-in users and calls refresh on the home fragment at index
     * 0.
     */
    public void refreshHomePages() {
        if (currentTabIndex == 2) {
            ((PatientFragment) ((TabEntity) mTabItems.get(currentTabIndex)).getFragment()).onLazyResume();
        }

        fetchUniAppList();

        if (UserLogin.get().getLoginState()) {
            refreshUnreadMessages();
        }

        ((HomeNewFragment) ((TabEntity) mTabItems.get(0)).getFragment()).refresh();
    }

    /**
     * Inner class, so it can call this activity's logout, refreshHomePages and loginNimChat; every
     * payload is read from the broadcast_result extra.
     */
    class UniAppEventReceiver extends BroadcastReceiver {

        /**
         * Reminders added by the last CalendarEvent broadcast, kept so a later broadcast with tag
         * 1 can delete them first; held only in memory and null until the first successful batch.
         */
        private List<CalendarEventInfo> calendarEvents;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            final Serializable object = intent.getSerializableExtra(BroadcastHelper.EXTRA_RESULT);

            if ("com.midavia.ehospital.user.app.uniapp".equals(action)) {
                // The extra is cast to UniMPEvent; LogOutEvent, ToShareActivity and onRefreshEvent
                // return early, while IMLoginEvent falls through into the shared JSON parsing
                // below.
                UniMPEvent event = (UniMPEvent) object;
                if ("LogOutEvent".equals(event.getEvent())) {
                    try {
                        // The event object's string form must be JSON; a code of "400" opens
                        // LoginActivity for result with request code 111 and start path login_400,
                        // while any other code, including a missing one, logs out. A parse failure
                        // is only printed, and the method still returns.
                        JSONObject logData = new JSONObject(
                                event.getObject().toString());
                        String code = logData.optString("code", "");
                        if ("400".equals(code)) {
                            Bundle args = new Bundle();
                            args.putString("start_from_path",
                                    "login_400");
                            CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, args,
                                    111);
                        } else {
                            logout();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                } else if ("ToShareActivity".equals(event.getEvent())) {
                    CommonUtils.startActivity(getActivity(), ShareAppActivity.class);
                    return;
                } else if ("onRefreshEvent".equals(event.getEvent())) {
                    refreshHomePages();
                    return;
                } else if ("IMLoginEvent".equals(event.getEvent())) {
                    // Logs in only when the chat SDK status is not LOGINED; handling then
                    // continues into the switch, where no case matches this event.
                    if (NIMClient.getStatus() != StatusCode.LOGINED) {
                        loginNimChat();
                    }
                }
                try {
                    // Any exception in parsing or in a case body, such as a missing status key
                    // read with getString, is caught and printed, which ends handling of that
                    // event.
                    JSONObject data = new JSONObject(event.getObject().toString());
                    switch (event.getEvent()) {
                        case "TextConsultationRefillNoPayEvent":
                            // A non-empty msg is shown as a toast; otherwise a new RefillEvent is
                            // handed to EventBus.
                            String msg = data.optString("msg", "");
                            if (!TextUtils.isEmpty(msg)) {
                                CommonUtils.showToast(getActivity(), msg);
                            } else {
                                EventBus.getDefault().post(new RefillEvent());
                            }
                            break;
                        case "ImageTextChatEvent":
                            String targetId = data.optString("account", "");
                            // Builds the consult context with patientType 2 and the whole payload
                            // kept as extenPayInfo; status and refillStatus are read with
                            // getString, so a payload lacking either aborts before the session
                            // opens.
                            UserChatInfoModel model = new UserChatInfoModel();
                            model.patientType = 2;
                            model.userId = UserLogin.get().getUserId();
                            model.doctorName = data.optString("name", "");
                            model.id = data.optString("ConsultId", "");
                            model.extenPayInfo = data.toString();
                            model.startTime = data.optString("startTime", "");
                            model.endTime = data.optString("endTime", "");
                            model.consultStatus = data.getString("status");
                            model.refillStatus = data.getString("refillStatus");
                            SessionHelper.startP2PSession(getActivity(), targetId, model);
                            break;
                        case "ChatEvent":
                            String doctorId = data.optString("account", "");
                            UserChatInfoModel consultData = new UserChatInfoModel();
                            consultData.userId = UserLogin.get().getUserId();
                            consultData.doctorName = data.optString("name", "");
                            consultData.patientId = data.optString("patientId", "");
                            // Unlike ImageTextChatEvent, an empty account is rejected with a toast
                            // before any session opens.
                            if (TextUtils.isEmpty(doctorId)) {
                                CommonUtils.showToast(getActivity(), "用户信息不存在");
                                return;
                            }
                            SessionHelper.startP2PSession(getActivity(), doctorId, consultData);
                            break;
                        case "CalendarEvent":
                            // A tag of 1 means replace: reminders from the previous batch are
                            // deleted before the new ones are added; a missing tag counts as 0.
                            int calendarTag = data.optInt("tag", 0);
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<List<CalendarEventInfo>>() {
                            }.getType();
                            List<CalendarEventInfo> list = gson.fromJson(
                                    data.optString("data"), type);

                            // A null or empty list, or missing read or write calendar permission,
                            // returns without touching the calendar or calendarEvents.
                            if (list != null && list.size() > 0) {
                                if (!CommonUtils.hasPermissions(getApplicationContext(),
                                        Manifest.permission.READ_CALENDAR,
                                        Manifest.permission.WRITE_CALENDAR)) {
                                    return;
                                }
                                // tag 为 1 时先删除上次添加的日历提醒
                                if (calendarTag == 1 && calendarEvents != null) {
                                    for (CalendarEventInfo previous : calendarEvents) {
                                        CalendarHelper.getInstance()
                                                .deleteEvent(getActivity(), previous.getId());
                                    }
                                }
                                for (int i = 0; i < list.size(); i++) {
                                    CalendarEventInfo info = list.get(i);
                                    // The reminder time is the formatted reminder date, a space,
                                    // then the reminder time, parsed to milliseconds; an entry
                                    // whose string fails to parse gets no calendar event, and the
                                    // loop continues.
                                    String time = String.format("%s %s", DateUtils.formatDate(info.getReminderDate()),
                                            info.getReminderTime());
                                    Long reminderMillis = DateUtils.parseDateTime(time);
                                    if (reminderMillis != null) {
                                        // Each event is added under the entry's id, the same id
                                        // the tag-1 branch later passes to deleteEvent.
                                        CalendarHelper.getInstance()
                                                .addEvent(getActivity(), info.getId(),
                                                        info.getDrugName(),
                                                        info.getSingleDse(), reminderMillis, 1);
                                    }
                                }

                                // The list replaces the stored one even when tag is not 1, so only
                                // the most recent batch can be deleted later.
                                calendarEvents = list;
                            }
                            break;
                        case "NotifyMessageEvent":
                            // Forwards the payload unchanged to the running mini-program as
                            // JPushEvent.
                            DCUniMPSDK.getInstance()
                                    .sendUniMPEvent("JPushEvent", data);
                            break;
                        case "ToUniAppEvent":
                            // Two steps on the tab layout's queue: the current mini-program is
                            // closed right away, and 2000 ms later TipDialog.dismiss() runs and the
                            // target package is launched with its arguments.
                            mTabLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog.showWait(getActivity(), "");
                                    DCUniMPSDK.getInstance().closeCurrentApp();
                                }
                            });
                            // Read before posting, so the delayed Runnable captures them as
                            // effectively final locals.
                            String packageName = data.optString("packageName");
                            JSONObject arguments = data.optJSONObject("arguments");
                            mTabLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog.dismiss();
                                UniAppLauncher.getInstance().openUniApp(getActivity(),
                                    packageName, arguments);
                                }
                            }, 2000);
                            break;
                        case "CheckPermissionEvent":
                            // Opens PermissionsActivity with request code 100; only operateEvent
                            // CalendarEvent adds a hint and the calendar permission pair, and
                            // other values start it without those extras.
                            String operateEvent = data.optString("operateEvent");
                            Intent permissionIntent = new Intent(getActivity(),
                                    PermissionsActivity.class);
                            if ("CalendarEvent".equals(operateEvent)) {
                                permissionIntent.putExtra("dialogHint", "必须拥有系统日历的读写权限，否则将无法添加日历提醒！");
                                permissionIntent.putExtra("permissionsArray",
                                        new String[]{Manifest.permission.READ_CALENDAR,
                                                Manifest.permission.WRITE_CALENDAR});
                            }
                            startActivityForResult(permissionIntent, 100);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void selectTab(int index) {
        // The null check covers calls made before the views are bound; the pager change then
        // updates currentTabIndex through onPageSelected.
        if (mTabLayout != null && mViewPager != null) {
            mTabLayout.setCurrentTab(index);
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Press twice to exit: a press more than 2000 ms after the last hint shows the toast and
        // records the time; e.g. presses at 0 and 1500 ms finish, while presses at 0 and 2500 ms
        // show the hint twice.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastBackPressTime > 2000) {
            CommonUtils.showToast(getApplicationContext(), "再次点击返回退出应用");
            lastBackPressTime = currentTimeMillis;
        } else {
            finish();
        }
    }
}
