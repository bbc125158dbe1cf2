/*
 * Edits the nickname. It fills the input from the "user_nickname" extra and saves through
 * updateProfile, passing the name as the third argument. On code 200 it caches the new name and
 * returns it to the caller with RESULT_OK under the same key, which AccountManagerActivity reads
 * for request 10001.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.ruffian.library.widget.REditText;

public class ChangeNicknameActivity extends HyBaseActivity {
    @BindView(R.id.setting_back)
    ImageButton settingBack;
    @BindView(R.id.setting_title)
    TextView settingTitle;
    @BindView(R.id.change_nickname_save)
    TextView changeNicknameSave;
    @BindView(R.id.input_nickname)
    REditText inputNickname;

    private String nickname;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nickname);
        ButterKnife.bind(this);

        // Null when the screen is started without the extra; setText then leaves the input empty.
        nickname = getIntent().getStringExtra("user_nickname");
        inputNickname.setText(nickname);
    }

    @OnClick({R.id.setting_back, R.id.change_nickname_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.setting_back: //返回
                finish();
                break;
            case R.id.change_nickname_save: //保存
                String newNickname = inputNickname.getText().toString();
                // Empty input stops here with a warning. Text made only of spaces passes and is
                // saved as typed.
                if (TextUtils.isEmpty(newNickname)) {
                    TipDialog.show(this, "昵称不能为空！", TipDialog.TYPE.WARNING);
                    return;
                }
                saveNickname(newNickname);
                break;
        }
    }

    /**
     * Sends the nickname with the birthday and sex arguments empty. The cache is saved before
     * setResult, so the returned value matches what is stored. The screen closes only on code 200;
     * a rejection leaves the input open for another try.
     */
    public void saveNickname(String newNickname) {
        TipDialog.showWait(this, "");
        ApiClient.getInstance().updateProfile("", "", newNickname, getRequestTag(), new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                if (result.getCode() == 200) {
                    UserLogin.get().setNickName(newNickname).saveLoginInfo();
                    Intent intent = new Intent();
                    intent.putExtra("user_nickname", newNickname);
                    setResult(RESULT_OK, intent);
                    getActivity().finish();
                } else {
                    CommonUtils.showToast(getApplicationContext(), result.getMsg());
                }
            }

            @Override
            public void onError(SystemException e) {
                CommonUtils.showToast(getApplicationContext(), e.getMessage());
                TipDialog.dismiss();
            }

            @Override
            public void onFinish() {
                TipDialog.dismiss();
            }
        });
    }
}
