/*
 * Outer list of home service groups, where each row shows a group name and a four-column nested
 * grid of that group's functions. A tap on a grid cell goes through FunctionAdapter.onItemClick.
 * It first sends users who must log in to the login screen, then picks a destination by the item's
 * applet type number and, for type 0, by its function code.
 */
package com.midavia.ehospital.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.home.FunctionConfsInfo;
import com.midavia.ehospital.data.model.home.HomeGroupListInfo;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.other.AiGuideWebViewActivity;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;

/**
 * Service groups, each a titled grid of functions that open where their type says.
 */
public class HomeNewGroupListAdapter extends BaseListAdapter<HomeGroupListInfo.GroupListBean> {

    public HomeNewGroupListAdapter(Context context) {
        super(context, R.layout.item_home_group);
    }

    @Override
    protected void bind(Holder holder, HomeGroupListInfo.GroupListBean item) {
        ((TextView) holder.get(R.id.item_group_name)).setText(item.getFuncGroupName());
        // The nested grid gets a new layout manager and adapter on every bind, so a recycled row
        // never shows the previous group's functions.
        RecyclerView list = holder.get(R.id.item_group_function_list);
        list.setLayoutManager(new GridLayoutManager(context, 4));
        // Nested scrolling is off so the grid scrolls with the outer list.
        list.setNestedScrollingEnabled(false);
        FunctionAdapter adapter = new FunctionAdapter(context);
        // Filled before setAdapter, so no change notification is needed.
        adapter.addAll(item.getFunctionConfs());
        list.setAdapter(adapter);
    }

    static class FunctionAdapter extends BaseListAdapter<FunctionConfsInfo> {

        FunctionAdapter(Context context) {
            super(context, R.layout.item_home_function);
        }

        @Override
        protected void bind(Holder holder, FunctionConfsInfo item) {
            HomeFunctionListAdapter.bindFunction(holder, item.getFuncName(), item.getImageUrl());
        }

        @Override
        protected void onItemClick(FunctionConfsInfo item, View view, int position) {
            // The cast requires the adapter to be created with an Activity context.
            Activity activity = (Activity) context;
            // The login check comes first: a function that needs login, tapped while logged out,
            // goes to the login screen with request code 111, and nothing else opens.
            if (item.getIsLogin() == 1 && !UserLogin.get().getLoginState()) {
                CommonUtils.startActivityForResult(activity, LoginActivity.class, 111);
            } else if (item.getIsUniApplets() == 1) {
                UniAppLauncher.getInstance().openFunctionConf(activity, item);
            } else if (item.getIsUniApplets() == 3) {
                UniAppLauncher.getInstance().openLink(activity, item.getFuncName(), item.getForwardUrl());
            } else if (item.getIsUniApplets() == 4) {
                UniAppLauncher.getInstance().openThirdPartyUniApp(activity, item.getUniId(), item.getAppletId(), item.getForwardUrl());
            } else if (item.getIsUniApplets() == 0 && "AIMedicalAssistant".equals(item.getFuncCode())) {
                ApiClient.getInstance().getAiGuideUrl(UserLogin.get().getUserId(), new ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult result) {
                        // The result data is taken as the URL string, and the title is empty.
                        AiGuideWebViewActivity.start(activity, "", (String) result.getData());
                    }

                    @Override
                    public void onError(SystemException ex) {
                        // A failed request is only logged, so the tap shows nothing.
                        LogUtils.debug("HomeNewGroupListAdapter", ex.toString());
                    }
                });
            } else if (item.getIsUniApplets() == 0 && "VaccineAppointment".equals(item.getFuncCode())) {
                WebViewActivity.start(activity, item.getFuncName(), item.getForwardUrl());
            } else if (item.getIsUniApplets() != 2) {
                CommonUtils.showToast(activity, "功能开发中");
            }
        }
    }
}
