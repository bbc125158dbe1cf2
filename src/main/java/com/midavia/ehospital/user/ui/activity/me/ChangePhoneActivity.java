/*
 * Lets the user replace the account phone number in two steps: request an SMS code, then submit
 * the number together with that code. Tapping the code view validates the number and opens
 * SliderVerificationActivity for a result. Only a successful return carrying a CodeJSResponse
 * triggers the SMS request, and a successful send starts a 60-second countdown that blocks further
 * taps. Submitting validates both inputs, calls changePhone, stores the new and masked number in
 * UserLogin, and hands the number back to the caller under "user_phone". The phoneNumber field is
 * shared state: it is written when the slider opens or on submit, and read by the SMS request and
 * the submit success handler.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.callback.InputCallbacks;
import com.midavia.ehospital.common.core.InputTextWatcher;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.InputValidator;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.utils.PhoneMasker;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.ui.activity.other.SliderVerificationActivity;
import com.ruffian.library.widget.REditText;
import com.ruffian.library.widget.RTextView;

public class ChangePhoneActivity extends HyBaseActivity {
    @BindView(R.id.input_phone)
    REditText mInputPhone;
    @BindView(R.id.input_version_code)
    REditText mInputVerificationCode;
    @BindView(R.id.get_verificationcode)
    RTextView mGetVerificationCode;
    @BindView(R.id.submit_change)
    Button mSubmitChange;



    /**
     * Number last read from the phone field; the SMS request sends this captured value, so editing
     * the field after the slider opens does not change where the code goes.
     */
    private String phoneNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        ButterKnife.bind(this);
        setToolbarTitle( getString(R.string.title_phone));
        // Both fields share one watcher, so the submit button is re-evaluated after edits to
        // either; the watcher is a field initializer and therefore already exists when this runs.
        mInputPhone.addTextChangedListener(inputWatcher);
        mInputVerificationCode.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        codeTimer.cancel();
    }

    private void requestVerificationCode(CodeJSResponse codeJSResponse) {
        WaitDialog.show(this, "加载中...");
        // The CodeJSResponse produced by the slider step is forwarded with the request, together
        // with the number captured in openSliderVerification.
        ApiClient.getInstance().sendSmsCode(3, phoneNumber,codeJSResponse, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                TipDialog.dismiss();
                // Any code other than 200 shows the server message in a dialog and returns before
                // the timer starts, so the code view stays clickable for another attempt.
                if (response.getCode() != 200) {
                    MessageDialog.show(getActivity(), "", response.getMsg(), "知道了", null);
                    return;
                }
                codeTimer.start();
                CommonUtils.showToast(getApplicationContext(), "检验码已发送，注意查收");
            }

            @Override
            public void onError(SystemException e) {
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                TipDialog.dismiss();
            }
        });
    }


    private void openSliderVerification() {
        // Captured here because the SMS request runs later, from onActivityResult, and reads this
        // field.
        phoneNumber = mInputPhone.getText().toString();
        // Validation failures arrive as SystemException; the message is shown as a warning and the
        // slider is never opened.
        try {
            InputValidator.checkNotEmpty(phoneNumber, getResources().getString(R.string.text_phone_null_hint));
            InputValidator.checkPhone(phoneNumber,  "请输入正确的手机号码");
        } catch (SystemException e) {
            TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
            return;
        }
        Intent intent = new Intent(this, SliderVerificationActivity.class);
        intent.putExtra("Tag", "ShortMsg");
        // Request code 110 is the one onActivityResult matches to continue with the SMS request.
        startActivityForResult(intent, 110);

    }

    private void submitPhoneChange() {
        phoneNumber = mInputPhone.getText().toString();
        String verificationCode = mInputVerificationCode.getText().toString();
        // Checks run in order and stop at the first SystemException, whose message is shown, so
        // nothing is sent unless every check passes.
        try {
            InputValidator.checkNotEmpty(phoneNumber, getResources().getString(R.string.text_phone_null_hint));
            InputValidator.checkPhone(phoneNumber,  "请输入正确的手机号码");
            InputValidator.checkVerificationCode(verificationCode, "请输入正确的验证码");
            InputValidator.checkNotEmpty(verificationCode, "验证码不能为空");
        } catch (SystemException e) {
            TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
            return;
        }

        WaitDialog.show(getActivity(), "");
        ApiClient.getInstance().changePhone(phoneNumber, verificationCode, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                TipDialog.dismiss();
                if (response.getCode() == 200) {
                    // Persists the new number and its masked form to the stored login info before
                    // the activity finishes.
                    UserLogin.get().setPhone(phoneNumber).setPhoneTm(PhoneMasker.mask(phoneNumber)).saveLoginInfo();
                    TipDialog.show(getActivity(), "操作成功", TipDialog.TYPE.SUCCESS);
                    Intent intent = new Intent();
                    // The caller receives the new number under "user_phone" along with RESULT_OK.
                    intent.putExtra("user_phone", phoneNumber);
                    setResult(RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    CommonUtils.showToast(getApplicationContext(),  response.getMsg());
                }
            }

            @Override
            public void onError(SystemException e) {
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                TipDialog.dismiss();
            }
        });
    }

    /**
     * Enabled only when both fields have text; for example, a filled phone field with an empty
     * code gives phoneEmpty false and verificationCodeNotEmpty false, so the button stays disabled.
     */
    private void updateSubmitButton() {
        boolean phoneEmpty = TextUtils.isEmpty(mInputPhone.getText().toString());
        boolean verificationCodeNotEmpty = !TextUtils.isEmpty(mInputVerificationCode.getText().toString());
        mSubmitChange.setEnabled(!phoneEmpty && verificationCodeNotEmpty); // 手机号和验证码都不为空时才可提交
    }

    @OnClick({R.id.get_verificationcode, R.id.submit_change})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.get_verificationcode:
               openSliderVerification();
                break;
            case R.id.submit_change:
                submitPhoneChange();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed slider step returns here without sending any SMS.
        if(resultCode != RESULT_OK){
            return;
        }
        switch (requestCode){
            case 110:
                // Null result data is ignored, so no code is requested.
                if(data != null){
                    CodeJSResponse codeJSResponse=(CodeJSResponse) data.getSerializableExtra("CodeJSResponse");
                    requestVerificationCode(codeJSResponse);
                }
                break;
        }
    }

    /**
     * Disables the button as each edit begins and recomputes it once the edit ends, so its state
     * follows the finished text of both fields.
     */
    InputTextWatcher inputWatcher = new InputTextWatcher(new InputCallbacks.ConfirmCallback<CharSequence>() {
        @Override
        public void beforeTextChanged(CharSequence data) {
            mSubmitChange.setEnabled(false);
        }

        @Override
        public void afterTextChanged(CharSequence data) {
            updateSubmitButton();
        }
    });

    /**
     * Counts down 60 s in 1 s ticks; while it runs the code view shows the remaining seconds, is
     * greyed and unclickable, and onFinish restores its label, colour and clickability.
     */
    public CountDownTimer codeTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,980 ms left gives "59 s".
            String time = String.valueOf((int) (millisUntilFinished / 1000));
            mGetVerificationCode.setText(String.format("%s s", time));
            mGetVerificationCode.getHelper().setBackgroundColorNormal(getActivity().getResources().getColor(R.color.app_grayline));
            mGetVerificationCode.setClickable(false);
        }

        @Override
        public void onFinish() {
            mGetVerificationCode.setText("获取验证码");
            mGetVerificationCode.setClickable(true);
            mGetVerificationCode.getHelper().setBackgroundColorNormal(getActivity().getResources().getColor(R.color.app_blue));
            codeTimer.cancel();
        }
    };
}
