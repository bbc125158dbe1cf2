/*
 * First step of account cancellation: it checks the cached phone number by SMS code before opening
 * CancellationReasonActivity. Tapping the code button validates the phone and opens
 * SliderVerificationActivity for result 110. The CodeJSResponse it returns is passed to
 * sendSmsCode, and a 200 reply starts a 60-second countdown on the button. Tapping next sends
 * the typed code to verifyCode; on 200 it opens the reason screen and closes this one. Both server
 * calls pass the same 99 and the same phone, so the code checked belongs to this flow.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.InputValidator;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.midavia.ehospital.user.ui.activity.other.SliderVerificationActivity;
import com.ruffian.library.widget.RTextView;

public class CancellationVerifyActivity extends HyBaseActivity {

    @BindView(R.id.cancellation_phone)
    TextView mCancellationPhone;
    @BindView(R.id.cancellation_code)
    EditText mCancellationCode;
    @BindView(R.id.get_verificationcode)
    RTextView mGetVerificationCode;
    @BindView(R.id.cancellation_next)
    RTextView mCancellationNext;

    /**
     * Read once from UserLogin in onCreate and reused for validation, sending and checking, so all
     * three use the same number.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancellation_verify);
        ButterKnife.bind(this);

        phone = UserLogin.get().getPhone();
        mCancellationPhone.setText(phone);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    @OnClick({R.id.get_verificationcode, R.id.cancellation_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.get_verificationcode: //获取验证码
                openSliderVerification();
                break;
            case R.id.cancellation_next: //下一步
                submitVerificationCode();
                break;
        }
    }

    /**
     * checkNotEmpty and checkPhone signal failure by throwing SystemException. Its message
     * is shown as a warning tip, and the slider screen is not opened.
     */
    private void openSliderVerification() {
        try {
            InputValidator.checkNotEmpty(phone, this.getResources().getString(R.string.text_phone_null_hint));
            InputValidator.checkPhone(phone, "请输入正确的手机号码");
        } catch (SystemException e) {
            TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
            return;
        }

        Intent mIntent = new Intent(this, SliderVerificationActivity.class);
        mIntent.putExtra("Tag", "ShortMsg");
        startActivityForResult(mIntent, 110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed slider run ends here, so no SMS is requested without a completed
        // slider result.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == 110 && data != null) {
            // The slider result arrives as a serializable CodeJSResponse under "CodeJSResponse"
            // and is passed on unchanged to the SMS request.
            sendVerificationCode((CodeJSResponse) data.getSerializableExtra("CodeJSResponse"));
        }
    }

    /**
     * Counts 60 seconds in 1-second ticks. With 42,300 ms left, integer division gives 42 and the
     * button reads "42 s". While counting, the button is grey and not clickable; onFinish restores
     * its label, theme colour and clickability. The same timer instance is started again on each
     * successful send.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String time = String.valueOf((int) (millisUntilFinished / 1000));
            mGetVerificationCode.setText(String.format("%s s", time));
            mGetVerificationCode.getHelper().setBorderColorNormal(getActivity().getResources().getColor(R.color.app_grayline));
            mGetVerificationCode.getHelper().setTextColorNormal(getActivity().getResources().getColor(R.color.app_grayline));

            mGetVerificationCode.setClickable(false);
        }

        @Override
        public void onFinish() {
            mGetVerificationCode.setText("获取验证码");
            mGetVerificationCode.setClickable(true);
            mGetVerificationCode.getHelper().setBorderColorNormal(getActivity().getResources().getColor(R.color.app_theme));
            mGetVerificationCode.getHelper().setTextColorNormal(getActivity().getResources().getColor(R.color.app_theme));

            countDownTimer.cancel();
        }
    };

    private void sendVerificationCode(CodeJSResponse codeJSResponse) {
        TipDialog.showWait(this, "加载中...");
        ApiClient.getInstance().sendSmsCode(99,
                phone, codeJSResponse, getRequestTag(), new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        TipDialog.dismiss();
                        if (result.getCode() != 200) {
                            // A non-200 reply shows the server message in a dialog and does not
                            // start the countdown, so the button stays available.
                            MessageDialog.show(getActivity(), "", result.getMsg(), "知道了", null);
                            return;
                        }

                        countDownTimer.start();
                        CommonUtils.showToast(getApplicationContext(), "检验码已发送，注意查收");
                    }

                    @Override
                    public void onError(SystemException e) {
                        CommonUtils.showToast(getApplicationContext(), e.getMessage());
                        TipDialog.dismiss();
                    }
                });
    }

    /**
     * Only an empty code is rejected here; whether the code is right is decided by verifyCode.
     */
    private void submitVerificationCode() {
        try {
            InputValidator.checkNotEmpty(mCancellationCode.getText().toString(), "验证码不能为空");
        } catch (SystemException e) {
            TipDialog.show(this, e.getMessage(), TipDialog.TYPE.WARNING);
            return;
        }

        ApiClient.getInstance().verifyCode(99, phone,
                mCancellationCode.getText().toString(), getRequestTag(), new ResultCallback<BaseResult>() {

                    @Override
                    public void onSuccess(BaseResult result) {
                        if (result.getCode() != 200) {
                            CommonUtils.showToast(getApplicationContext(), result.getMsg());
                            return;
                        }

                        // Calling finish here means pressing back on the reason screen does not
                        // return to code entry.
                        CommonUtils.startActivity(getActivity(), CancellationReasonActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(SystemException e) {
                        CommonUtils.showToast(getApplicationContext(), e.getMessage());
                    }
                });
    }
}
