/*
 * Collects free-text feedback, checks on tap that it is non-empty and at most 200 characters, and
 * posts it to the server. A code 200 reply shows the returned data as a toast and closes the
 * screen, while anything else shows the server message and keeps the text.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.callback.InputCallbacks;
import com.midavia.ehospital.common.core.InputTextWatcher;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.InputValidator;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

public class FeedbackActivity extends HyBaseActivity {

    @BindView(R.id.content)
    EditText mContent;
    @BindView(R.id.feedback_submit)
    Button mSubmit;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_feedback));

        // The button is disabled as an edit starts and re-enabled after it whatever the resulting
        // text, so an emptied field still leaves it enabled and the click-time check is what
        // rejects blank content.
        mContent.addTextChangedListener(new InputTextWatcher(new InputCallbacks.ConfirmCallback<CharSequence>() {
            @Override
            public void beforeTextChanged(CharSequence data) {
                mSubmit.setEnabled(false);
            }

            @Override
            public void afterTextChanged(CharSequence data) {
                mSubmit.setEnabled(true);
            }
        }));
    }

    private void submitFeedback(String content) {
        WaitDialog.show(this, "");
        ApiClient.getInstance().submitFeedback(content, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                TipDialog.dismiss();
                if (response.getCode() == 200) {
                    // On success the response data is cast to String and shown as the toast text.
                    CommonUtils.showToast(getApplicationContext(), (String) response.getData());
                    getActivity().finish();
                }else{
                    CommonUtils.showToast(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onError(SystemException e) {
                // Both failure paths keep the activity open so the same text can be resubmitted.
                TipDialog.dismiss();
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
            }
        });
    }

    @OnClick(R.id.feedback_submit)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.feedback_submit:
                String content = mContent.getText().toString();
                // A failed check shows its message as a toast and returns, so no request is made.
                try {
                    InputValidator.checkNotEmpty(content, "反馈内容不能为空");
                    InputValidator.checkMaxLength(content, 200, "字数不能超过200个");
                } catch (SystemException e) {
                    CommonUtils.showToast(getApplicationContext(), e.getMessage());
                    return;
                }
                submitFeedback(content);
                break;
        }
    }
}
