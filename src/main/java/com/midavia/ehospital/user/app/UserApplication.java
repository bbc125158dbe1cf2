/*
 * Starts the app's libraries once per process in a fixed order: utility and context holders, the
 * router, the IM client with any stored login, push, the default list footer and the uni-app
 * engine, whose events are rebroadcast inside the app. storedImLogin reads the saved user to
 * decide whether the IM client starts signed in.
 */
package com.midavia.ehospital.user.app;

import android.app.Application;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.Utils;
import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.utils.ActivityTracker;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.implus.core.SessionHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import app.im.plus.base.context.AppContext;
import cn.jpush.android.api.JPushInterface;
import io.dcloud.feature.sdk.DCSDKInitConfig;
import io.dcloud.feature.sdk.DCUniMPSDK;

public class UserApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // utilcode's own start-up provider is not in this manifest: it tracks activities from here
        Utils.init(this);
        AppContext.init(this);
        UserLogin.init(this);
        ActivityTracker.init(this);
        ARouter.init(this);

        // A stored IM login signs in again by itself.
        LoginInfo imLogin = storedImLogin();
        if (imLogin != null) {
            // The account is set here only when a login will be restored.
            AppContext.setAccount(imLogin.getAccount());
        }
        NIMClient.init(this, imLogin, new SDKOptions());
        SessionHelper.init();

        // Debug logging is switched off before JPush starts.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        // SmartRefreshLayout 2.x leaves its loading state only through a footer: one for every list.
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new BallPulseFooter(context));

        DCUniMPSDK.getInstance().initialize(this, new DCSDKInitConfig.Builder().build(), null);
        // Every mini-program event reaches HomeActivity as a UniMPEvent broadcast.
        DCUniMPSDK.getInstance().setOnUniMPEventCallBack((appid, event, data, callback) ->
                BroadcastHelper.getInstance(this).sendBroadcast("com.midavia.ehospital.user.app.uniapp",
                        UniMPEvent.getNewInstance(event, data)));
    }

    private LoginInfo storedImLogin() {
        // Returns null, so the IM client starts signed out, unless the user is logged in and both
        // the user id and yxToken are non-empty; a logged-in user with an empty yxToken, for
        // example, gets null.
        UserLogin user = UserLogin.get();
        if (!user.getLoginState() || TextUtils.isEmpty(user.getUserId()) || TextUtils.isEmpty(user.getYxToken())) {
            return null;
        }
        return new LoginInfo(user.getUserId(), user.getYxToken());
    }
}
