/*
 * Routes every way of opening a mini-program through open. The name-based and applet-based entry
 * points build their arguments from the shared hospital, environment, token, theme and client
 * fields plus one caller value, while the JSONObject overload passes the caller's arguments as
 * they are. Only launch checks the finish flag, and openLink goes to a web page instead of the
 * engine.
 */
package com.midavia.ehospital.user.uniapp;

import android.app.Activity;
import android.text.TextUtils;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.home.FunctionConfsInfo;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.user.R;

import org.json.JSONException;
import org.json.JSONObject;

import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * Opens the hospital's mini-programs in the uni-app engine.
 */
public class UniAppLauncher {

    /** The hospital's own mini-program, for functions that name no other. */
    public static final String MAIN_UNI_ID = "__UNI__EHOSPITAL";

    /**
     * Built eagerly, so getInstance always returns the same launcher and needs no locking.
     */
    private static final UniAppLauncher INSTANCE = new UniAppLauncher();

    public static UniAppLauncher getInstance() {
        return INSTANCE;
    }

    public void launch(Activity activity, HomeFunctionInfo info) {
        // Any finish value other than 1, such as 0, shows the under-development toast and opens
        // nothing.
        if (info.getFinish() != 1) {
            CommonUtils.showToast(activity, "功能开发中");
            return;
        }
        openUniApp(activity, info.getUniId(), info.getFuncName(), info.getForwardUrl());
    }

    public void openFunctionConf(Activity activity, FunctionConfsInfo info) {
        openUniApp(activity, info.getUniId(), info.getFuncName(), info.getForwardUrl());
    }

    public void openUniApp(Activity activity, String uniId, String name, String path) {
        open(activity, uniId, path, arguments(activity, "pageName", name));
    }

    public void openUniApp(Activity activity, String uniId, JSONObject arguments) {
        // No path is passed, and none of the shared fields are added to these arguments.
        open(activity, uniId, null, arguments);
    }

    public void openThirdPartyUniApp(Activity activity, String uniId, String appletId, String path) {
        open(activity, uniId, path, arguments(activity, "appletId", appletId));
    }

    public void openLink(Activity activity, String title, String url) {
        WebViewActivity.start(activity, title, url);
    }

    /** What every page of the hospital's mini-programs is opened with, plus one value of the caller. */
    private JSONObject arguments(Activity activity, String key, String value) {
        JSONObject arguments = new JSONObject();
        try {
            arguments.put("hospitalId", AppConfig.getHospitalId());
            arguments.put("environment", "release");
            // The token is read each time a page opens, so it belongs to the current login.
            arguments.put("token", UserLogin.get().getToken());
            arguments.put("themeType", activity.getString(R.string.uniapp_theme_type));
            arguments.put("clientType", "ANDROID");
            // org.json removes a key whose value is null, so a null name or applet id leaves that
            // key out instead of storing null.
            arguments.put(key, value);
        } catch (JSONException ignored) {
        }
        return arguments;
    }

    private void open(Activity activity, String uniId, String path, JSONObject arguments) {
        // An empty or null uniId, for example from a function with no mini-program of its own,
        // opens MAIN_UNI_ID.
        DCUniMPSDK.getInstance().openUniMP(activity, TextUtils.isEmpty(uniId) ? MAIN_UNI_ID : uniId, path, arguments);
    }
}
