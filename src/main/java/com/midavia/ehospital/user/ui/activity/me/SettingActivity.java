/*
 * Settings screen that shows the app's version name, shows or hides account-only rows by login
 * state, and routes each row tap to its action. Agreement texts and the update check are
 * asynchronous server calls whose results open a screen or a dialog. Logout, after a confirmation,
 * clears the stored session, logs out of the NIM service, removes the JPush alias, posts a
 * LogoutEvent and sends a refresh broadcast before closing the screen.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.callback.DialogCallbacks.ConfirmCallback;
import com.midavia.ehospital.common.utils.AppUtils;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.data.model.me.AppVersionUpdateInfo;
import com.midavia.ehospital.data.utils.UpdateDialogUtils;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * 设置
 */
public class SettingActivity extends HyBaseActivity {

    @BindView(R.id.change_pwd)
    RelativeLayout mChangePwd;
    @BindView(R.id.setting_logout)
    TextView mSettingLogout;
    @BindView(R.id.version_code)
    TextView mVersionName;

    @BindView(R.id.privacyPolicy)
    RelativeLayout privacyPolicy;
    @BindView(R.id.terms_of_service)
    RelativeLayout termsOfService;
    @BindView(R.id.cancellation)
    RelativeLayout mCancellation;
    @BindView(R.id.share_app)
    RelativeLayout shareApp;
    @BindView(R.id.feedback)
    RelativeLayout feedback;
    @BindView(R.id.app_update)
    RelativeLayout appUpdate;
    @BindView(R.id.remind_setting)
    RelativeLayout mRemindSetting;

    /**
     * Captured once when the activity is built. onCreate reads its login state a single time, so
     * the rows are not re-checked on later resumes.
     */
    private final UserLogin userLogin = UserLogin.get();

    /**
     * Fetches an agreement by code. A 200 reply with data opens UserAgreementActivity with the
     * service name and text; otherwise the server's message is shown in a dialog.
     */
    private void showAgreement(String agreementCode) {
        TipDialog.showWait(this, "加载中...");
        ApiClient.getInstance().getAgreement(agreementCode, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<AgreementServiceResponse>>() {
            @Override
            public void onSuccess(BaseResult<AgreementServiceResponse> response) {
                if (response.getCode() == 200 && response.getData() != null) {
                    if (response.getData() == null) {
                        MessageDialog.show(getActivity(), "", "暂未配置", "知道了", null);
                        return;
                    }
                    UserAgreementActivity.startActivity(getActivity(), response.getData().getServiceName(), response.getData().getServiceAgreement());
                } else {
                    MessageDialog.show(getActivity(), "", response.getMsg(), "知道了", null);
                }
            }

            @Override
            public void onError(SystemException ex) {
                TipDialog.dismiss();
                CommonUtils.showToast(getApplicationContext(), ex.getMessage());
            }

            @Override
            public void onFinish() {
                TipDialog.dismiss();
            }
        });
    }


    @OnClick(R.id.app_update)
    void appUpdate() {
        // Falls back to 1 if the installed version code can't be read, so the update request is
        // still sent.
        int versionCode = 1;
        try {
            versionCode = AppUtils.getVersionCode(this);
        } catch (SystemException e) {
            CommonUtils.showToast(getApplicationContext(), e.toString());
        }
        TipDialog.showWait(getActivity(), "加载中...");
        ApiClient.getInstance().checkVersionUpdate(versionCode, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<AppVersionUpdateInfo>>() {
            @Override
            public void onSuccess(BaseResult<AppVersionUpdateInfo> response) {
                // On 200 the update dialog opens with the server's version details. The last
                // argument is true only when getCompelUpdate returns 1.
                if (response.getCode() == 200) {
                    AppVersionUpdateInfo updateInfo = response.getData();
                    UpdateDialogUtils.show(getActivity(),
                            updateInfo.getVersion(),
                            updateInfo.getVersionSize(),
                            updateInfo.getDownloadUrl(),
                            updateInfo.getVersionIntro(),
                            updateInfo.getCompelUpdate() == 1);
                } else {
                    CommonUtils.showToast(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onError(SystemException ex) {
                // A failed request is shown to the user as "already latest version", and the
                // exception message is written to the log.
                TipDialog.dismiss();
                CommonUtils.showToast(getApplicationContext(),"已是最新版本，无需更新！");
                LogUtils.error("error info",ex.getMessage());
            }

            @Override
            public void onFinish() {
                TipDialog.dismiss();
            }
        });
    }

    @OnClick(R.id.feedback)
    void feedback() {
        // Users who are not logged in go to the login screen with request code 111 instead of the
        // feedback screen.
        if (!UserLogin.get().getLoginState()) {
            CommonUtils.startActivityForResult(this, LoginActivity.class, 111);
            return;
        }
        CommonUtils.startActivity(this, FeedbackActivity.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_setting));
        // The feedback row is always hidden here, whatever the login state.
        feedback.setVisibility(View.GONE);
        // Password change and logout are shown only to logged-in users.
        if (userLogin.getLoginState()) {
            CommonUtils.show(mChangePwd);
            CommonUtils.show(mSettingLogout);
        } else {
            CommonUtils.hide(mChangePwd);
            CommonUtils.hide(mSettingLogout);
        }
        // If the version name can't be read, a toast shows the error and the label keeps its
        // layout text.
        try {
            String versionName = AppUtils.getVersionName(this);
            mVersionName.setText("当前版本："+versionName);
        } catch (SystemException e) {
            CommonUtils.showToast(getApplicationContext(), e.toString());
        }
    }

    @OnClick({R.id.change_pwd, R.id.privacyPolicy, R.id.terms_of_service, R.id.cancellation, R.id.setting_logout})
    public void onViewClicked(View view) {
        // One handler serves five rows and dispatches on the tapped view's id.
        switch (view.getId()) {
            case R.id.change_pwd:
                CommonUtils.startActivity(getActivity(), ChangePwdActivity.class);
                break;
            case R.id.privacyPolicy:
                // The agreement code string picks which text the server returns: privacy policy
                // here, service terms below.
                showAgreement("u_privacy_policy");
                break;
            case R.id.terms_of_service:
                showAgreement("u_service_agreement");
                break;
            case R.id.cancellation:
                CommonUtils.startActivity(getActivity(), CancellationHintActivity.class);
                break;
            case R.id.setting_logout:
                // Nothing happens until the user confirms. The cancel path does nothing.
                CommonUtils.showConfirmDialog(this, "退出登录 ?", false, new ConfirmCallback<DialogInterface>() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        userLogin.clear();
                        NIMClient.getService(AuthService.class).logout();
                        JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                        org.greenrobot.eventbus.EventBus.getDefault().post(LogoutEvent.create());
                        // Sends an "onRefreshEvent" with null data under this action string, so
                        // receivers registered for it can reload after the logout.
                        BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast("com.midavia.ehospital.user.app.uniapp",
                                UniMPEvent.getNewInstance("onRefreshEvent", null));
                        finish();
                    }
                });
                break;
        }
    }

    @OnClick(R.id.remind_setting)
    void remindSetting() {
        CommonUtils.startActivity(this, RemindSettingActivity.class);
    }

    @OnClick(R.id.share_app)
    void shareApp() {
        CommonUtils.startActivity(this, ShareAppActivity.class);
    }
}
