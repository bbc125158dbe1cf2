/*
 * Validates the old password and a new one against length and character rules, checks that the
 * confirmation matches, then asks the server to change the password and closes on success. All
 * three inputs are trimmed before any check, so surrounding spaces are neither validated nor sent.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.InputValidator;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.view.PasswordInputEdit;

public class ChangePwdActivity extends HyBaseActivity {

    @BindView(R.id.old_pwd)
    PasswordInputEdit mOldPwd;
    @BindView(R.id.new_pwd)
    PasswordInputEdit mNewPwd;
    @BindView(R.id.confirm_new_pwd)
    PasswordInputEdit mConfirmNewPwd;
    @BindView(R.id.submit_new_pwd)
    Button mSubmitNewPwd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        ButterKnife.bind(this);
        setToolbarTitle(  getString(R.string.title_change_pwd));

        // The password views can only be set up after ButterKnife.bind has assigned them.
        mOldPwd.initPasswordToggle();
        mNewPwd.initPasswordToggle();
        mConfirmNewPwd.initPasswordToggle();
    }

    private void submitNewPassword() {
        // Trimming means an input made only of spaces becomes empty and fails the not-empty check.
        String oldPassword = mOldPwd.getPassword().trim();
        String newPassword = mNewPwd.getPassword().trim();
        String confirmPassword = mConfirmNewPwd.getPassword().trim();
        // Checks stop at the first SystemException, whose message is shown as a warning; only the
        // new password gets the length and character rules.
        try {
            InputValidator.checkNotEmpty(oldPassword, "旧密码不能为空！");
            InputValidator.checkNotEmpty(newPassword, "新密码不能为空");
            InputValidator.checkMinLength(newPassword, 6, "密码长度必须大于6位");
            InputValidator.checkMaxLength(newPassword, 16, "密码长度不能超过16位");
            InputValidator.checkLettersAndDigits(newPassword, "密码必须同时包含数字和字母");
            InputValidator.checkValidChars(newPassword, "密码包含非法字符，请重新输入");
        } catch (SystemException e) {
            TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
            return;
        }
        // The confirmation is compared only after the new password passes every rule, and a
        // mismatch is reported as a toast rather than a dialog.
        if (!newPassword.equals(confirmPassword)) {
            CommonUtils.showToast(getActivity(), "两次输入的密码不一致！");
            return;
        }
        WaitDialog.show(getActivity(), "");

        ApiClient.getInstance().changePassword(oldPassword, newPassword, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                TipDialog.dismiss();
                // Only code 200 closes the screen; any other code shows the server message and
                // keeps the inputs for another try.
                if (response.getCode() == 200) {
                    TipDialog.show(getActivity(), "操作成功",TipDialog.TYPE.SUCCESS);
                    getActivity().finish();
                } else {
                    CommonUtils.showToast(getApplicationContext(), response.getMsg());
                }
            }

            @Override
            public void onError(SystemException e) {
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                TipDialog.dismiss();
            }
        });
    }

    @OnClick({R.id.submit_new_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.submit_new_pwd:
                submitNewPassword();
                break;
        }
    }
}
