/*
 * Final step of account cancellation: it takes a free-text reason and submits it through
 * ApiClient.submitCancelReason. On code 200 it signs the user out locally and opens HomeActivity.
 * A non-200 code or an error only shows a toast and leaves the user on this screen.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.event.UniMPEvent;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.ruffian.library.widget.RTextView;

import org.greenrobot.eventbus.EventBus;

public class CancellationReasonActivity extends HyBaseActivity {
    @BindView(R.id.cancellation_reason)
    EditText mCancellationReason;
    @BindView(R.id.cancellation_next)
    RTextView mCancellationNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation_reason);
        ButterKnife.bind(this);

        setToolbarTitle(getString(R.string.title_cancellation));

        mCancellationNext.setOnClickListener(this::onNextClicked);
    }

    private void onNextClicked(View view) {
        submitCancellation();
    }

    /**
     * An empty reason is rejected with a warning before any request is sent. Text made only of
     * spaces is not empty to TextUtils.isEmpty, so it is sent as typed.
     */
    private void submitCancellation() {
        if (TextUtils.isEmpty(mCancellationReason.getText().toString())) {
            TipDialog.show(this, "请输入注销原因", TipDialog.TYPE.WARNING);
            return;
        }

        TipDialog.showWait(this, "加载中...");
        ApiClient.getInstance().submitCancelReason(mCancellationReason.getText().toString(),
                getRequestTag(), new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        // TipDialog.dismiss is called first, so it runs on both the rejected and the
                        // accepted branch.
                        TipDialog.dismiss();
                        if (result.getCode() != 200) {
                            CommonUtils.showToast(getApplicationContext(), result.getMsg());
                            return;
                        }

                        // On success the server message is shown, then local state is cleared in
                        // this order: cached login, NIM auth logout, JPush alias deletion, and a
                        // LogoutEvent on the EventBus, before the mini program is notified.
                        TipDialog.show(getActivity(), result.getMsg(), TipDialog.TYPE.WARNING);
                        UserLogin.get().clear();
                        NIMClient.getService(AuthService.class).logout();
                        JPushInterface.deleteAlias(getApplicationContext(), UserLogin.get().getJPushAliasNum());
                        EventBus.getDefault().post(LogoutEvent.create());

                        // tell the mini program to refresh after the account is gone
                        UniMPEvent event = UniMPEvent.getNewInstance("onRefreshEvent", null);
                        BroadcastHelper.getInstance(getApplicationContext()).sendBroadcast("com.midavia.ehospital.user.app.uniapp", event);

                        Intent mIntent = new Intent(getActivity(), HomeActivity.class);
                        // HomeActivity is started with FLAG_ACTIVITY_TASK_ON_HOME, and this screen
                        // does not call finish itself.
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                        getActivity().startActivity(mIntent);
                    }

                    @Override
                    public void onError(SystemException e) {
                        CommonUtils.showToast(getApplicationContext(), e.getMessage());
                        TipDialog.dismiss();
                    }
                });
    }
}
