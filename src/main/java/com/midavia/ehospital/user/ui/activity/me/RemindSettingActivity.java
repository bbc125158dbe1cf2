/*
 * Loads the user's two reminder switches from the server into toggle buttons, and sends a new pair
 * of values to the server whenever one is tapped. consultRemind and clinicRemind mirror the last
 * state the server accepted. A tap sends both values with only the tapped one flipped, and the
 * matching field changes only after a 200 reply. onCreate starts the load before it attaches the
 * click listeners.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.ToastUtils;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.me.RemindConfigurationInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;

public class RemindSettingActivity extends HyBaseActivity {

    @BindView(R.id.consult_toggle)
    ToggleButton mConsultToggle;
    @BindView(R.id.diagnosis_toggle)
    ToggleButton mDiagnosisToggle;

    private boolean consultRemind = false; //开启复诊提醒
    private boolean clinicRemind = false; //开启就诊提醒

    /**
     * Flips only the consult value and keeps the clinic value as it is. Type 1 tells the callback
     * which field to commit.
     */
    private void onConsultClick(View view){
        updateRemind(!consultRemind, clinicRemind, 1);
    }
    private void onClinicClick(View view){
        updateRemind(consultRemind, !clinicRemind, 2);
    }

    /**
     * The parameters shadow the fields. Each boolean is sent as 1 or 0, and a field is written
     * only inside onSuccess.
     */
    private void updateRemind(final boolean consultRemind,final boolean clinicRemind,final int type){
        ApiClient.getInstance().updateRemindSetting(consultRemind ? 1 : 0, clinicRemind ? 1 : 0,
                getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                if (response.getCode() == 200) {
                    // Type 1 commits the consult value; any other type commits the clinic value.
                    if (type == 1){
                        RemindSettingActivity.this.consultRemind = consultRemind;
                    }else{
                        RemindSettingActivity.this.clinicRemind = clinicRemind;
                    }
                }
            }

            @Override
            public void onError(SystemException ex) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onFinish() {
                // The tapped toggle shows the value the server holds: the new one after a 200,
                // the old one after a refusal or a failure.
                if (type == 1) {
                    mConsultToggle.setChecked(RemindSettingActivity.this.consultRemind);
                } else {
                    mDiagnosisToggle.setChecked(RemindSettingActivity.this.clinicRemind);
                }
            }
        });
    }


    /**
     * 加载提醒配置信息
     */
    private void loadRemindSetting() {
        ApiClient.getInstance().getRemindSetting(getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<RemindConfigurationInfo>>() {
            @Override
            public void onSuccess(BaseResult<RemindConfigurationInfo> response) {
                // A server value of exactly 1 means on, and any other value means off. The toggles
                // are set to match.
                if (response.getCode() == 200 && response.getData() != null) {

                    consultRemind = response.getData().getConsultRemind() == 1;
                    clinicRemind = response.getData().getClinicRemind() == 1;
                    mConsultToggle.setChecked(consultRemind);
                    mDiagnosisToggle.setChecked(clinicRemind);
                }
            }

            @Override
            public void onError(SystemException ex) {
                ToastUtils.showShort(ex.getMessage());
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void init() {
        mConsultToggle.setOnClickListener(this::onConsultClick);
        mDiagnosisToggle.setOnClickListener(this::onClinicClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_setting);
        ButterKnife.bind(this);
        setToolbarTitle(getString(R.string.title_remind_setting));

        loadRemindSetting();
        init();
    }
}
