/*
 * Runs app start-up. It may show the service agreement on first use, then makes sure storage,
 * camera and microphone permissions are granted. After that it either refreshes a stored login or
 * moves on after a short delay. A stored login is refreshed through getUserInfo, followed by an IM
 * login when the profile asks for one, and the profile is written into UserLogin before
 * HomeActivity opens. Most failure paths clear UserLogin, delete the push alias, show a message
 * and still open HomeActivity, so the user arrives logged out. Each branch that opens
 * HomeActivity, LoginActivity or WelcomePageActivity also finishes the splash.
 */
package com.midavia.ehospital.user.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.callback.UserInfoCallbacks;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.ruffian.library.widget.RTextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.wcy.htmltext.HtmlText;
import me.wcy.htmltext.OnTagClickListener;

public class SplashActivity extends HyBaseActivity {

    /**
     * Set true in onCreate just before the start-up chain begins. onResume calls enterApp only
     * while this is still false, which keeps the chain from starting twice.
     */
    private boolean launched;

    /**
     * Fetches the agreement for the given code. On result code 200 it shows a non-cancelable
     * dialog whose HTML links open UserAgreementActivity. Any other result code skips the dialog
     * and goes straight to the permission check.
     */
    private void showFirstUseAgreement(final String agreementCode) {
        ApiClient.getInstance().getAgreement(agreementCode, getRequestTag(), new ResultCallback<BaseResult<AgreementServiceResponse>>() {
            @Override
            public void onSuccess(BaseResult<AgreementServiceResponse> result) {
                if (result.getCode() == 200) {
                    com.kongzue.dialog.v3.CustomDialog dialog = com.kongzue.dialog.v3.CustomDialog.build(getActivity(), R.layout.first_agreement_dialog, new com.kongzue.dialog.v3.CustomDialog.OnBindView() {
                        private TextView title;
                        private TextView content;
                        private RTextView notButton;
                        private RTextView okButton;

                        @Override
                        public void onBind(final com.kongzue.dialog.v3.CustomDialog dialog, View rootView) {
                            title = rootView.findViewById(R.id.first_agreement_dialog_title);
                            content = rootView.findViewById(R.id.first_agreement_dialog_content);
                            content.setMovementMethod(LinkMovementMethod.getInstance());

                            // The agreement HTML is rendered into the content view. The
                            // LinkMovementMethod set just above is what makes its links respond to
                            // taps, and image taps do nothing.
                            HtmlText.from(result.getData().getServiceAgreement())
                                    .setOnTagClickListener(new OnTagClickListener() {
                                        @Override
                                        public void onLinkClick(Context context, String url) {
                                            UserAgreementActivity.startActivity(getActivity(), url, true);
                                        }

                                        @Override
                                        public void onImageClick(Context context, List<String> imageUrlList, int position) {

                                        }
                                    }).into(content);


                            notButton = rootView.findViewById(R.id.first_agreement_dialog_not);

                            okButton = rootView.findViewById(R.id.first_agreement_dialog_ok);
                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepting dismisses the dialog and continues the chain. The
                                    // first-use flag is not changed on this path.
                                    dialog.doDismiss();
                                    checkPermissions();
                                }
                            });
                            notButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.doDismiss();
                                    // Declining keeps first-use true, so the agreement dialog
                                    // comes back on the next launch, and then closes the splash.
                                    UserLogin.get().setFirstUse(true);
                                    finish();
                                }
                            });
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    checkPermissions();
                }
            }

            @Override
            public void onError(SystemException e) {
                // On a network error the toast is shown and the splash closes, as when declining;
                // the first-use flag stays true, so the agreement is asked again on the next launch.
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                finish();
            }
        });
    }

    /**
     * Copies the refreshed profile and the token returned with it into UserLogin, then persists it
     * with saveInfo. HomeActivity opens whether the save succeeds or fails, but a failed save
     * clears the session first, so Home starts logged out.
     */
    private void saveUserAndEnter(final UserInfo userInfo, final String token) {

        //极光推送设置别名
        JPushInterface.setAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum(), userInfo.getId());

        UserLogin.get()
                .setUserName(userInfo.getName())
                .setNickName(userInfo.getNickName())
                .setPhone(userInfo.getPhone())
                .setPhoneTm(userInfo.getPhoneTm())
                .setUserId(userInfo.getId())
                .setYxToken(userInfo.getYxToken())
                .setHospitalId(userInfo.getHospitalId())
                .setHospitalName(userInfo.getHospitalName())
                .setToken(token)
                .setHeadUrl(userInfo.getIcon())
                .setBirthday(userInfo.getBirthday())
                .setSex(userInfo.getSex())
                .setDefaultOrgCode(userInfo.getDefaultOrgCode())
        ;
        UserLogin.get().saveInfo(new UserInfoCallbacks.SaveCallback() {
            @Override
            public void onSuccess() {
                CommonUtils.startActivity(getActivity(), HomeActivity.class);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                // On a failed save, the alias set at the top of this method is deleted again after
                // the session is cleared.
                UserLogin.get().clear();
                JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                CommonUtils.startActivity(getActivity(), HomeActivity.class);
                finish();
            }
        });
    }

    /**
     * All four permissions are checked together. If any one is missing, the whole set is requested
     * through PermissionsActivity with request code 100, and the answer comes back in
     * onActivityResult.
     */
    private void checkPermissions() {
        boolean hasPermission = CommonUtils.hasPermissions(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        if (hasPermission) {
            enterApp();
        } else {
            Intent intent = new Intent(this, PermissionsActivity.class);
            intent.putExtra("dialogHint", "必须拥有访问存储卡读写权限，否则将无法使用当前应用！");
            intent.putExtra("permissionsArray", new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO",
            });
            startActivityForResult(intent, 100);
        }
    }

    private void checkFirstUse() {
        // Example: on a fresh install where isFirstUse() is true, the agreement dialog runs first.
        // checkPermissions is then reached only from its accept button or from a non-200 agreement
        // response.
        if (UserLogin.get().isFirstUse()) {
            showFirstUseAgreement("u_service_agreement_and_privacy_policy");
        } else {
            checkPermissions();
        }
    }

    private void enterApp() {
        // A stored login must be refreshed from the server before entering. Without one, the
        // branch below waits and moves on with no network call.
        if (UserLogin.get().getLoginState()) {
            fetchUserInfo();
        } else {
            // The task runs on the Timer's own background thread after 1500 ms. It clears the
            // first-use flag before choosing the next screen.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    UserLogin.get().setFirstUse(false);
                    CommonUtils.startActivity(getActivity(), UserLogin.get().isFirstUse() ? WelcomePageActivity.class : HomeActivity.class);
                    finish();
                }
            }, 1500);
        }
    }

    /**
     * Refreshes the stored user from the server. Code 200 passes the data and the result's token
     * on to loginIm. Code 403 clears the session and asks whether to log in again. Any other code
     * shows the message and opens HomeActivity with the stored session left in place.
     */
    private void fetchUserInfo() {
        ApiClient.getInstance().getUserInfo(getRequestTag(), new ResultCallback<BaseResult<UserInfo>>() {
            @Override
            public void onSuccess(BaseResult<UserInfo> result) {
                if (result.getCode() == 200) {
                    final UserInfo userInfo = result.getData();
                    loginIm(userInfo, result.getToken());
                }
                else {
                    // Closes any tip dialog that may still be showing before a prompt or the next
                    // screen appears.
                    TipDialog.dismiss();
                    if (result.getCode() == 403) {
                        UserLogin.get().clear();
                        JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                        com.kongzue.dialog.v3.MessageDialog.show(getActivity(), "登录提示", result.getMsg() + "请重新登录！", "重新登录", "暂不登录")
                                .setOnOkButtonClickListener(new com.kongzue.dialog.interfaces.OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("login_from", true);
                                        CommonUtils.startActivity(getActivity(), LoginActivity.class, bundle);
                                        finish();
                                        return false;
                                    }
                                }).setOnCancelButtonClickListener(new com.kongzue.dialog.interfaces.OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                CommonUtils.startActivity(getActivity(), HomeActivity.class);
                                finish();
                                return false;
                            }
                        }).setCancelable(false);
                    } else {
                        CommonUtils.showToast(getApplicationContext(), result.getMsg());
                        CommonUtils.startActivity(getActivity(), HomeActivity.class);
                        finish();
                    }
                }
            }

            @Override
            public void onError(SystemException e) {
                // A request error is handled like a dead session: stored login data and the push
                // alias are removed, and Home opens logged out.
                UserLogin.get().clear();
                JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                CommonUtils.startActivity(getActivity(), HomeActivity.class);
                finish();
            }
        });
    }

    /**
     * When the profile says no IM login is needed, it is saved at once. Otherwise the IM login
     * must succeed first, which sets the account in both chat caches before saving. Both IM
     * failure callbacks clear the session and open Home without saving the profile.
     */
    public void loginIm(final UserInfo userInfo, final String token) {
        if (!userInfo.isNeedYxLoginFlag()) {
            saveUserAndEnter(userInfo, token);
        } else {
            // The IM account is the user id and its token is the yxToken from the freshly fetched
            // profile.
            LoginInfo loginInfo = new LoginInfo(userInfo.getId(), userInfo.getYxToken());
            ChatLauncher.login(loginInfo, new RequestCallback<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    LogUtils.debug(tag, "云信登录成功");
                    app.im.plus.base.context.AppContext.setAccount(userInfo.getId());
                    com.hykd.hospital.chat.cache.ChatUserCache.setAccount(userInfo.getId());
                    saveUserAndEnter(userInfo, token);
                }

                @Override
                public void onFailed(int errorCode) {
                    LogUtils.debug(tag, "云信登录失败：" + errorCode);
                    CommonUtils.showToast(getApplicationContext(), "云信登录失败：" + errorCode);
                    UserLogin.get().clear();
                    JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                    CommonUtils.startActivity(getActivity(), HomeActivity.class);
                    finish();
                }

                @Override
                public void onException(Throwable exception) {
                    LogUtils.debug(tag, exception.getMessage());
                    CommonUtils.showToast(getApplicationContext(), "云信登录异常：" + exception.getMessage());
                    UserLogin.get().clear();
                    JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                    CommonUtils.startActivity(getActivity(), HomeActivity.class);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, whatever the request code, reopens PermissionsActivity
        // asking only for write storage. A refusal therefore keeps reopening it until it returns
        // OK.
        if (resultCode != RESULT_OK) {
            Intent intent = new Intent(this,
                    PermissionsActivity.class);
            intent.putExtra("dialogHint", "必须拥有访问存储卡读写权限，否则将无法使用当前应用！");
            intent.putExtra("permissionsArray", new String[]{
                    "android.permission.WRITE_EXTERNAL_STORAGE"});
            startActivityForResult(intent, 100);
        } else {
            // Only an OK result for request code 100 continues to enterApp. An OK result for any
            // other code does nothing here.
            if (requestCode == 100) {
                enterApp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme_Launcher);
        setContentView(R.layout.activity_splash);

        // 从启动器重复启动时直接关闭，回到已有任务
        if (!isTaskRoot()) {
            Intent mainIntent = getIntent();
            String action = mainIntent.getAction();
            // Both the LAUNCHER category and the MAIN action are required, so other intents that
            // start a non-root splash still run the full chain.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }

        com.jaeger.library.StatusBarUtil.setTransparent(this);
        launched = true;
        checkFirstUse();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!launched && UserLogin.get().getLoginState()) {
            enterApp();
        }
    }
}
