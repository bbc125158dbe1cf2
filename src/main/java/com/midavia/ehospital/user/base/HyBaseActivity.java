/*
 * Watches the IM SDK's connection status and list of other online clients while an activity is in
 * the foreground. When the account is kicked, or when another client of type 1 or 2 appears, it
 * wipes the local session and asks the user to log in again. Both observers are added in onResume
 * and removed in onPause, so only the resumed instance of a subclass reacts. The forced path and
 * logout() clear UserLogin, log out of the IM service, post a LogoutEvent and send the
 * mini-program a refresh broadcast. The forced path sends the broadcast when its dialog is
 * dismissed.
 */
package com.midavia.ehospital.user.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.midavia.ehospital.common.callback.DialogCallbacks;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.ui.BaseActivity;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.utils.ActivityTracker;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.OnlineClient;

import cn.jpush.android.api.JPushInterface;
import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * HyBaseActivity
 *
 * @Description 主要用于下线通知等功能
 */
public class HyBaseActivity extends BaseActivity {
    /**
     * Becomes true when the status observer receives LOGINED and is not reset anywhere in this
     * class.
     */
    boolean loggedIn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing true registers the observer. The false calls in onPause remove the same objects,
        // so these observer fields must stay the same instances for the whole lifecycle.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientObserver, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOtherClients(onlineClientObserver, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Receives each IM connection status change. KICKOUT and KICK_BY_OTHER_CLIENT both lead to the
     * same forced-logout dialog.
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            LogUtils.debug(tag, "云信在线状态监听：" + statusCode.getValue());
            if (statusCode == StatusCode.KICKOUT || statusCode == StatusCode.KICK_BY_OTHER_CLIENT) {
                showKickedOutDialog();
            }

            if (statusCode == StatusCode.LOGINED) {
                loggedIn = true;
            }
        }
    };
    Observer<List<OnlineClient>> onlineClientObserver = new Observer<List<OnlineClient>>() {
        @Override
        public void onEvent(List<OnlineClient> onlineClientList) {
            // A null or empty list is ignored.
            if (onlineClientList == null || onlineClientList.size() == 0) {
                return;
            }

            // Only the first entry is checked, so a type 1 or 2 client later in the list does not
            // trigger the dialog.
            int clientType = onlineClientList.get(0).getClientType();
            if (clientType == 1 || clientType == 2) {
                showKickedOutDialog();
            }
        }
    };

    /**
     * 账号在其他设备登录时，退出登录并提示重新登录
     */
    public void showKickedOutDialog() {

        // isOpenLogin works as a re-entry guard. It is set true below and cleared only when the
        // dialog is dismissed, so a second kick event, for example from the other observer,
        // returns here without stacking another dialog.
        if (UserLogin.get().isOpenLogin()) {
            return;

        }
        //关闭当前uniapp应用
        DCUniMPSDK.getInstance().closeCurrentApp();

        // The account number is read before clear() so it can still be handed to the login screen
        // after the session is wiped.
        final String account = UserLogin.get().getAccountNumber();
        UserLogin.get().clear();
        UserLogin.get().setOpenLogin(true);
        NIMClient.getService(AuthService.class).logout();
        // LogoutEvent is posted here and again when the dialog is dismissed, so subscribers
        // receive it twice for one kick.
        EventBus.getDefault().post(LogoutEvent.create());

        // The dialog attaches to whichever activity is on top, which may not be this instance.
        // That same activity also receives the login result for request code 111.
        final Activity activity = ActivityTracker.getInstance().getTopActivity();
        AlertDialog dialog = CommonUtils.buildConfirmDialog(
                activity,
                "账号已在其他设备登录，请重新登录！",
                "重新登录", "暂不登录", new DialogCallbacks.ConfirmCallback<DialogInterface>() {
                    @Override
                    public void onConfirm(DialogInterface dialogInterface) {
                        com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/login/LoginActivity").withString("AccountNumber", account).navigation(activity, 111);
                    }
                }
        );
        dialog.setTitle("下线通知");
        // With both cancel paths off, the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the guard lets a later kick show a new dialog. The refresh broadcast
                // goes to the mini-program that was closed above.
                UserLogin.get().setOpenLogin(false);
                EventBus.getDefault().post(LogoutEvent.create());

                //通知uniapp刷新
                BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast("com.midavia.ehospital.user.app.uniapp", UniMPEvent.getNewInstance("onRefreshEvent", null));
            }
        });
    }

    /** Logs out as the settings screen does: session, IM, push alias, then tells screens and the mini-program. */
    public void logout() {
        UserLogin.get().clear();
        NIMClient.getService(AuthService.class).logout();
        JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
        EventBus.getDefault().post(LogoutEvent.create());
        BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast("com.midavia.ehospital.user.app.uniapp",
                UniMPEvent.getNewInstance("onRefreshEvent", null));
    }
}
