/*
 * Resets a forgotten password using the same phone, slider-check, SMS-code and countdown flow as
 * registration, but with no agreement step. validateInput stores trimmed inputs in fields that
 * sendVerificationCode and resetPassword read, so it must run first. The slider screen's result
 * comes back through onActivityResult with request code 110. A successful reset returns the phone
 * and new password to the caller in the result intent.
 */
package com.midavia.ehospital.user.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.InputValidator;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.common.ui.BaseActivity;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.other.SliderVerificationActivity;
import com.midavia.ehospital.user.view.PasswordInputEdit;
import com.ruffian.library.widget.RTextView;

public class RetrievePswActivity extends BaseActivity {

    /**
     * Created in onCreate and restarted after each accepted SMS request. onDestroy cancels and
     * clears it so that no tick touches destroyed views.
     */
    private VerificationCountDown countDownTimer;

    @BindView(R.id.retrieve_password_btn_get_verification)
    Button BtnGetVerification;

    @BindView(R.id.retrieve_psw_et_phone_number)
    EditText EtPhoneNumber;
    @BindView(R.id.retrieve_psw_et_sms_verification)
    EditText EtSMSVerification;
    @BindView(R.id.retrieve_password_btn_complete)
    RTextView BtnComplete;
    @BindView(R.id.register_tv_agreement)
    TextView tvAgreementSelect;
    @BindView(R.id.retrive_psw_set_psw_input)
    PasswordInputEdit mInputNewPwd;
    @BindView(R.id.retrive_psw_confirm_psw_input)
    PasswordInputEdit mConfirmInput;

    /**
     * validateInput sets these, and the SMS and reset calls read them later, possibly after the
     * slider screen has returned.
     */
    private String phoneNumber;//手机号
    private String smsCode;//验证码
    private String newPassword;//密码

    /**
     * Mode 0 checks only the phone number. Any other value, such as the 2 from resetPassword, also
     * checks the SMS code, the password rules and the confirmation. It stops at the first failure,
     * showing a warning tip and focusing that field.
     */
    private boolean validateInput(int mode) {
        phoneNumber = EtPhoneNumber.getText().toString().trim();
        newPassword = mInputNewPwd.getPassword().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            TipDialog.show(RetrievePswActivity.this, "请输入手机号", TipDialog.TYPE.WARNING);
            EtPhoneNumber.requestFocus();
            return false;
        } else if (!InputValidator.isMobileNumber(phoneNumber)) {
            TipDialog.show(RetrievePswActivity.this, "请输入正确的手机号", TipDialog.TYPE.WARNING);
            EtPhoneNumber.requestFocus();
            return false;
        }

        // mode 0 only needs the phone number (before requesting an SMS code)
        if (mode == 0)
            return true;

        smsCode = EtSMSVerification.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            TipDialog.show(RetrievePswActivity.this, "请输入验证码", TipDialog.TYPE.WARNING);
            EtSMSVerification.requestFocus();
            return false;
        }
        newPassword = mInputNewPwd.getPassword().trim();
        // Each check throws SystemException carrying its own message, so the first broken rule
        // supplies the text shown. The limits 6 and 16 are passed as arguments; for example, a
        // 20-character password fails at the maximum-length check.
        try {
            InputValidator.checkNotEmpty(newPassword, "请设置登录密码");
            InputValidator.checkMinLength(newPassword, 6, "密码长度必须大于6位");
            InputValidator.checkMaxLength(newPassword, 16, "密码长度不能超过16位");
            InputValidator.checkLettersAndDigits(newPassword, "密码必须同时包含数字和字母");
            InputValidator.checkValidChars(newPassword, "密码包含非法字符，请重新输入");
        } catch (SystemException e) {
            TipDialog.show(RetrievePswActivity.this, e.getMessage(), TipDialog.TYPE.WARNING);
            mInputNewPwd.requestFocus();

            return false;
        }

        // Both entries are trimmed and then compared exactly.
        String confirmPassword = mConfirmInput.getPassword().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            TipDialog.show(RetrievePswActivity.this, "请再次输入密码", TipDialog.TYPE.WARNING);
            mConfirmInput.requestFocus();
            return false;
        } else if (!confirmPassword.equals(newPassword)) {
            TipDialog.show(RetrievePswActivity.this, "两次密码输入不一样", TipDialog.TYPE.WARNING);
            mConfirmInput.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * The null check lets this run when the timer was never created or has already been cleared.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Sends the slider result with the phone number stored by validateInput(0), passing 2 as the
     * first argument of sendSmsCode where registration passes 0. Only a 200 response starts the
     * countdown; otherwise the server message is shown and the button stays usable.
     */
    private void sendVerificationCode(CodeJSResponse securityJsonResult) {
        WaitDialog.show(RetrievePswActivity.this, "加载中...");
        ApiClient
                .getInstance()
                .sendSmsCode(2,
                        phoneNumber,
                        securityJsonResult,
                        getRequestTag(),
                        new ApiCallbacks.ResultCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                TipDialog.dismiss();

                                if (result.getCode() != 200) {
                                    MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
                                    return;
                                }
                                countDownTimer.start();
                                CommonUtils.showToast(getApplicationContext(), "检验码已发送，注意查收");
                            }

                            @Override
                            public void onError(SystemException systemException) {
                                // The error is logged under the base-class tag, then its message
                                // is shown as a toast.
                                LogUtils.error(tag, systemException);

                                CommonUtils.showToast(getApplicationContext(), systemException.getMessage());
                                TipDialog.dismiss();

                            }
                        });

    }

    /**
     * Checks only the phone number, then opens the slider screen. Request code 110 must match the
     * check in onActivityResult.
     */
    private void requestVerificationCode() {
        if (!validateInput(0))
            return;
        Intent intent = new Intent(RetrievePswActivity.this, SliderVerificationActivity.class);
        intent.putExtra("Tag", "ShortMsg");
        startActivityForResult(intent, 110);
    }


    @OnClick({R.id.retrieve_password_btn_back,
            R.id.retrieve_password_btn_get_verification,
            R.id.retrieve_password_btn_complete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.retrieve_password_btn_back:
                onBackPressed();
                break;
            case R.id.retrieve_password_btn_get_verification:
                requestVerificationCode();

                break;
            case R.id.retrieve_password_btn_complete:
                resetPassword();
                break;
        }
    }

    /**
     * Validates in mode 2, then submits the phone, new password and SMS code. The new password is
     * passed in two argument positions of resetPassword.
     */
    private void resetPassword() {
        if (!validateInput(2))
            return;

        WaitDialog.show(RetrievePswActivity.this, "操作中...");

        ApiClient
                .getInstance()
                .resetPassword(phoneNumber,newPassword,smsCode,
                        newPassword,getRequestTag(),
                        new ApiCallbacks.ResultCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                TipDialog.dismiss();
                                if (result.getCode() != 200) {
                                    MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
                                    return;
                                }
                                TipDialog.show(getActivity(), "操作成功", TipDialog.TYPE.SUCCESS);
                                // Returning the phone and new password in the launching intent
                                // with RESULT_OK lets the caller receive the updated credentials.
                                Intent intent = getIntent();
                                intent.putExtra("phone", phoneNumber);
                                intent.putExtra("password", newPassword);

                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError(SystemException systemException) {
                                LogUtils.error(tag, systemException);
                                // The wait dialog is dismissed before the failure tip appears.
                                TipDialog.dismiss();
                                TipDialog.show(getActivity(), "操作失败", TipDialog.TYPE.ERROR);

                            }
                        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled slider check sends nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 110 && data != null) {
            // A missing extra becomes null and is passed on to sendVerificationCode unchanged.
            CodeJSResponse codeJSResponse = (CodeJSResponse) data.getSerializableExtra("CodeJSResponse");
            sendVerificationCode(codeJSResponse);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_retrieve_password);
        // Views must be bound before the password toggles and the timer are set up.
        ButterKnife.bind(this);
        mInputNewPwd.initPasswordToggle();
        mConfirmInput.initPasswordToggle();
        // 60000 ms in total with 1000 ms ticks gives a 60-second resend lock.
        countDownTimer = new VerificationCountDown(60000, 1000);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountDown();
    }

    /**
     * Each tick disables the resend button and shows the seconds left; onFinish restores its text,
     * clickability and color.
     */
    private class VerificationCountDown extends CountDownTimer {
        public VerificationCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            BtnGetVerification.setText("获取验证码");
            BtnGetVerification.setClickable(true);
            BtnGetVerification.setTextColor(getActivity().getResources().getColor(R.color.text_blue_to_light_gray));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            BtnGetVerification.setClickable(false);
            BtnGetVerification.setTextColor(Color.parseColor("#B6B6B6"));
            // Integer division truncates, so 45500 ms left displays as 45.
            BtnGetVerification.setText(String.format("%s秒后重新获取", millisUntilFinished / 1000));
        }
    }

}
