/*
 * Registers a new account from a phone number, an SMS code and a password. Requesting a code first
 * checks the phone number, opens a slider check screen and, when that screen returns, sends the
 * SMS request; an accepted request starts a 60-second countdown that keeps the code button
 * disabled. Registration checks every field again, plus the agreement toggle, which both the
 * checkbox icon and the clickable prefix text can flip. Validation stores the trimmed inputs in
 * fields that the network calls read later, so validateInput must run before sendVerificationCode
 * or register. On success the phone and password go back to the calling screen in the result
 * intent.
 */
package com.midavia.ehospital.user.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.midavia.ehospital.data.model.me.AgreementServiceResponse;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.me.UserAgreementActivity;
import com.midavia.ehospital.user.ui.activity.other.SliderVerificationActivity;
import com.midavia.ehospital.user.view.PasswordInputEdit;
import com.ruffian.library.widget.RTextView;

public class RegisterActivity extends BaseActivity {

    /**
     * Created once in initViews and restarted after each accepted SMS request. onDestroy cancels
     * and clears it so that no later tick touches the views of a destroyed screen.
     */
    private VerificationCountDown countDownTimer;

    @BindView(R.id.register_btn_get_verification)
    Button BtnGetVerification;

    @BindView(R.id.register_et_phone_number)
    EditText EtPhoneNumber;
    @BindView(R.id.register_et_sms_verification)
    EditText EtSMSVerification;
    @BindView(R.id.register_btn_register)
    RTextView BtnRegister;//注册按钮
    @BindView(R.id.register_set_password)
    PasswordInputEdit mSetPassword;

    @BindView(R.id.register_iv_agreement_select_btn)
    ImageView mIvAgreementSelectBtn;
    @BindView(R.id.register_tv_agreement)
    TextView tvAgreementSelect;
    /**
     * initViews joins these four pieces into one agreement line. Only the prefix toggles
     * agreement; the two bracketed titles open documents.
     */
    String agreementPrefix = "我已阅读并同意";
    String serviceAgreementText = "《服务协议》";
    String andText = "和";
    String privacyPolicyText = "《隐私政策》";
    @BindView(R.id.register_confirm_password)
    PasswordInputEdit mConfirmPassword;

    /**
     * Must always equal the selected state of mIvAgreementSelectBtn. Both start as false and
     * unselected, and both toggle paths flip them together.
     */
    private boolean agreed = false;

    /**
     * validateInput fills these, and the SMS and register calls read them later, possibly after
     * another screen has returned.
     */
    private String phoneNumber;//手机号
    private String smsCode;//验证码
    private String password;//密码


    /**
     * Returns true when the fields needed for the given mode pass. Otherwise it shows a warning
     * tip, focuses the failing field and returns false. Mode 0 stops after the phone checks. Any
     * other value, such as the 1 from register, also checks the SMS code, the password rules, the
     * confirmation and the agreement, in that order, so only the first problem is reported.
     */
    private boolean validateInput(int mode) {
        // The phone and password are captured before any check runs, so even a failing call
        // overwrites the stored values.
        phoneNumber = EtPhoneNumber.getText().toString().trim();
        password = mSetPassword.getPassword().trim();

        if (TextUtils.isEmpty(phoneNumber)) {
            TipDialog.show(getActivity(), "请输入手机号", TipDialog.TYPE.WARNING);
            EtPhoneNumber.requestFocus();
            return false;
        } else if (!InputValidator.isMobileNumber(phoneNumber)) {
            TipDialog.show(RegisterActivity.this, "请输入正确的手机号", TipDialog.TYPE.WARNING);
            EtPhoneNumber.requestFocus();
            return false;
        }

        // mode 0 only needs the phone number (before requesting an SMS code)
        if (mode == 0)
            return true;

        smsCode = EtSMSVerification.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            TipDialog.show(RegisterActivity.this, "请输入验证码", TipDialog.TYPE.WARNING);
            EtSMSVerification.requestFocus();
            return false;
        }

        // Each check throws SystemException with the message passed to it, so the first broken
        // rule decides the text shown. The limits 6 and 16 are passed as arguments. For example, a
        // 5-character password stops at the minimum-length check before letters and digits are
        // tested.
        try {
            InputValidator.checkNotEmpty(password, "请设置登录密码！");
            InputValidator.checkMinLength(password, 6, "密码长度必须大于6位");
            InputValidator.checkMaxLength(password, 16, "密码长度不能超过16位");
            InputValidator.checkLettersAndDigits(password, "密码必须同时包含数字和字母");
            InputValidator.checkValidChars(password, "密码包含非法字符，请重新输入");
        } catch (SystemException e) {
            TipDialog.show(RegisterActivity.this, e.getMessage(), TipDialog.TYPE.WARNING);
            mSetPassword.requestFocus();

            return false;
        }

        // Both entries are trimmed before the exact comparison, so "abc123 " and "abc123" count as
        // equal.
        String confirmPassword = mConfirmPassword.getPassword().trim();
        if (TextUtils.isEmpty(confirmPassword)) {
            TipDialog.show(RegisterActivity.this, "请再次输入密码", TipDialog.TYPE.WARNING);
            mConfirmPassword.requestFocus();
            return false;
        } else if (!confirmPassword.equals(password)) {
            TipDialog.show(RegisterActivity.this, "两次密码输入不一样", TipDialog.TYPE.WARNING);
            mConfirmPassword.requestFocus();
            return false;
        }

        // This check comes last, so a user who has not agreed still sees field errors first.
        if (!agreed) {
            TipDialog.show(RegisterActivity.this, "请先同意隐私政策和服务协议", TipDialog.TYPE.WARNING);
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
     * Sends the slider check result together with the phone number stored by the last
     * validateInput(0). It passes 0 as the first argument of sendSmsCode, where the password-reset
     * screen passes 2. A non-200 code shows the server message and leaves the countdown idle, so
     * the button stays usable.
     */
    private void sendVerificationCode(CodeJSResponse securityJsonResult) {
        WaitDialog.show(RegisterActivity.this, "加载中...");
        ApiClient
                .getInstance()
                .sendSmsCode(0,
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
                                // The timer starts only here, so a rejected or failed request
                                // never locks the button.
                                countDownTimer.start();
                                CommonUtils.showToast(getApplicationContext(), "检验码已发送，注意查收");
                            }

                            @Override
                            public void onError(SystemException systemException) {
                                CommonUtils.showToast(getApplicationContext(), systemException.getMessage());
                                TipDialog.dismiss();

                            }
                        });

    }

    /**
     * Only the phone number is checked here. The SMS request itself waits until the slider screen
     * returns through onActivityResult.
     */
    private void requestVerificationCode() {
        if (!validateInput(0))
            return;
        Intent intent = new Intent(RegisterActivity.this, SliderVerificationActivity.class);
        intent.putExtra("Tag", "ShortMsg");
        // Request code 110 must match the check in onActivityResult; if the two differ, the SMS
        // request is never sent.
        startActivityForResult(intent, 110);
    }

    private void initViews() {
        // 60000 ms in total with 1000 ms ticks gives the 60-second resend lock shown by
        // VerificationCountDown.
        countDownTimer = new VerificationCountDown(60000, 1000);

        mSetPassword.initPasswordToggle();
        mConfirmPassword.initPasswordToggle();

        SpannableString agreementPrefixSpan = new SpannableString(agreementPrefix);
        // Tapping the prefix toggles agreement exactly as the icon does in onViewClicked. The two
        // paths must stay identical, or agreed drifts away from the icon state.
        agreementPrefixSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                mIvAgreementSelectBtn.setSelected(!mIvAgreementSelectBtn.isSelected());
                tvAgreementSelect.setSelected(mIvAgreementSelectBtn.isSelected());
                agreed = !agreed;
            }

            // super is not called, so the default link styling is skipped. The prefix keeps the
            // view's own text color and has no underline.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 0, agreementPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString agreementSpan = new SpannableString(serviceAgreementText);
        agreementSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openAgreement("u_service_agreement");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                // The titles are tinted with app_theme so they read as links while the prefix does
                // not.
                ds.setColor(getActivity().getResources().getColor(R.color.app_theme));
            }
        }, 0, serviceAgreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicySpan = new SpannableString(privacyPolicyText);
        privacyPolicySpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openAgreement("u_privacy_policy");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getActivity().getResources().getColor(R.color.app_theme));
            }
        }, 0, privacyPolicyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Calling setText and then append keeps each span on its own piece, giving prefix, service
        // title, connector, privacy title.
        tvAgreementSelect.setText(agreementPrefixSpan);
        tvAgreementSelect.append(agreementSpan);
        tvAgreementSelect.append(andText);
        tvAgreementSelect.append(privacyPolicySpan);
        // Without LinkMovementMethod, the ClickableSpan onClick handlers would never fire.
        tvAgreementSelect.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs the full validation in mode 1, then calls the server with the stored phone, password
     * and SMS code.
     */
    private void register() {
        if (!validateInput(1))
            return;
        WaitDialog.show(RegisterActivity.this, "注册中...");
        ApiClient
                .getInstance()
                .register(phoneNumber, password, smsCode,
                        getRequestTag(),
                        new ApiCallbacks.ResultCallback<BaseResult>() {
                            @Override
                            public void onSuccess(BaseResult result) {
                                if (result.getCode() != 200) {
                                    TipDialog.dismiss();
                                    MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
                                    return;
                                }
                                TipDialog.show(getActivity(), "注册成功", TipDialog.TYPE.SUCCESS);
                                // The phone and password go back in the launching intent with
                                // RESULT_OK, so the calling screen receives the new credentials.
                                Intent intent = getIntent();
                                intent.putExtra("phone", phoneNumber);
                                intent.putExtra("password", password);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onError(SystemException systemException) {
                                // The error is logged under the base-class tag before a generic
                                // failure tip replaces the wait dialog.
                                LogUtils.error(tag, systemException);
                                TipDialog.dismiss();
                                TipDialog.show(getActivity(), "注册失败", TipDialog.TYPE.ERROR);
                            }
                        });
    }

    /**
     * Fetches an agreement text by its key and opens it in UserAgreementActivity. A 200 response
     * without data shows a not-configured message instead, and any other code shows the server
     * message.
     */
    private void openAgreement(String serviceKey) {
        WaitDialog.show(RegisterActivity.this, "加载中...");
        ApiClient
                .getInstance()
                .getAgreement(serviceKey, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<AgreementServiceResponse>>() {
                    @Override
                    public void onSuccess(BaseResult<AgreementServiceResponse> result) {
                        TipDialog.dismiss();
                        if (result.getCode() == 200) {
                            if (result.getData() == null) {
                                MessageDialog.show(getActivity(), "", "暂未配置", "知道了", null);
                                return;
                            }
                            UserAgreementActivity.startActivity(getActivity(), result.getData().getServiceName(), result.getData().getServiceAgreement());
                        } else {
                            MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
                        }
                    }

                    @Override
                    public void onError(SystemException systemException) {
                        TipDialog.dismiss();
                        CommonUtils.showToast(getApplicationContext(), systemException.getMessage());

                    }
                });
    }

    @OnClick({R.id.register_btn_back,
            R.id.register_btn_get_verification,
            R.id.register_btn_register,
            R.id.register_iv_agreement_select_btn,
            R.id.register_btn_login
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.register_btn_back:
                onBackPressed();
                break;
            case R.id.register_btn_get_verification:
                requestVerificationCode();

                break;
            case R.id.register_iv_agreement_select_btn:
                // Same toggle as the prefix span: agreed flips together with the icon's selection,
                // and the text view mirrors the icon.
                mIvAgreementSelectBtn.setSelected(!mIvAgreementSelectBtn.isSelected());
                tvAgreementSelect.setSelected(mIvAgreementSelectBtn.isSelected());
                agreed = !agreed;
                break;
            case R.id.register_btn_register:
                register();
                break;
            // Also returns RESULT_OK, but with no extras, unlike a successful registration.
            case R.id.register_btn_login:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed child results are ignored, so backing out of the slider check sends
        // nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 110 && data != null) {
            // If the extra is absent, the cast yields null, and null is passed on to
            // sendVerificationCode unchanged.
            CodeJSResponse codeJSResponse = (CodeJSResponse) data.getSerializableExtra("CodeJSResponse");
            sendVerificationCode(codeJSResponse);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register);
        // Views must be bound before initViews touches them.
        ButterKnife.bind(this);
        initViews();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelCountDown();
    }

    /**
     * Drives the resend button. Each tick disables it and shows the seconds left; onFinish
     * restores its text, clickability and color.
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
            // Integer division truncates, so 45500 ms remaining displays as 45.
            BtnGetVerification.setText(String.format("%s秒后重新获取", millisUntilFinished / 1000));
        }
    }
}
