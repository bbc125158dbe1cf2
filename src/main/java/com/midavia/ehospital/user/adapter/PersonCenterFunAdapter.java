/*
 * Lists the personal-centre functions; a click either shows an under-development toast or copies
 * the function's fields into a HomeFunctionInfo and hands it to UniAppLauncher.
 */
package com.midavia.ehospital.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.model.me.MeFunctionListResponse;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;

import java.util.List;

/**
 * The personal centre's function rows; a uni-app function opens its page.
 */
public class PersonCenterFunAdapter extends BaseListAdapter<MeFunctionListResponse> {

    public PersonCenterFunAdapter(Context context, List<MeFunctionListResponse> list) {
        super(context, R.layout.item_person_function);
        addAll(list);
    }

    public void setData(List<MeFunctionListResponse> list) {
        // Clearing first makes the new list replace the old rows instead of being appended to
        // them.
        clear();
        addAll(list);
    }

    @Override
    protected void bind(Holder holder, MeFunctionListResponse item) {
        HomeFunctionListAdapter.bindFunction(holder, item.getFuncName(), item.getImageUrl());
    }

    @Override
    protected void onItemClick(MeFunctionListResponse item, View view, int position) {
        // Only isUniApplets == 1 opens anything; 0 or any other value just shows the toast.
        if (item.getIsUniApplets() != 1) {
            CommonUtils.showToast(context, "功能开发中");
            return;
        }
        HomeFunctionInfo function = new HomeFunctionInfo();
        // Finish is forced to 1 because UniAppLauncher.launch shows the toast and stops for any
        // other value.
        function.setFinish(1);
        function.setIsUniApplets(1);
        function.setUniId(item.getUniId());
        function.setForwardUrl(item.getForwardUrl());
        function.setFuncName(item.getFuncName());
        // The cast needs the adapter to have been built with an Activity context.
        UniAppLauncher.getInstance().launch((Activity) context, function);
    }
}
