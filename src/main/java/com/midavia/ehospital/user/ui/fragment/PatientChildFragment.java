/*
 * Shows one patient's card page and starts the patient editing mini app. onCreateView reads the
 * PatientInfo stored under "patient_info" and calls updatePatientView, which picks the empty
 * layout or the filled one and draws a QR code and a barcode from the card number. The edit button
 * calls submitPatientAction, which asks the server for the "EditPatient" module, appends the
 * patient as URL-encoded JSON to its forward URL and hands the result to UniAppLauncher.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.ui.BaseFragment;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.common.utils.ScreenUtils;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.model.home.UniAppVersionInfo;
import com.midavia.ehospital.data.model.me.PatientInfo;
import com.midavia.ehospital.data.utils.BarcodeUtils;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.R2;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;

public class PatientChildFragment extends BaseFragment {
    // 就诊人信息布局
    @BindView(R2.id.patient_info_layout)
    LinearLayout mPatientInfoLayout;
    // 暂无就诊人信息布局
    @BindView(R2.id.no_patient_layout)
    LinearLayout mNoPatientLayout;
    @BindView(R2.id.patient_auto)
    TextView mPatientAuto;
    @BindView(R2.id.patient_tv_yb_card)
    TextView mPatientTvYbCard;
    @BindView(R2.id.patient_tv_yb_card_qr_code)
    ImageView mPatientTvYbCardQRCode;
    @BindView(R2.id.patient_tv_yb_card_bar_code)
    ImageView mPatientTvYbCardBarCode;
    @BindView(R2.id.patient_tv_name)
    TextView mPatientTvName;
    @BindView(R2.id.patient_tv_id_card_tm)
    TextView mPatientTvIdCardTm;
    @BindView(R2.id.patient_tv_card_num)
    TextView mPatientTvCardNum;
    @BindView(R2.id.patient_yb_card)
    TextView mPatientYbCard;

    private Unbinder unbinder;
    /**
     * Read once from the arguments in onCreateView; updatePatientView and submitPatientAction both
     * use it.
     */
    private PatientInfo patientInfo;

    @OnClick(R2.id.patient_tv_edit)
    void editPatientInfo () {
        submitPatientAction("EditPatient");
    }


    private void submitPatientAction(String funcName) {
        // The wait dialog is dismissed in both onSuccess and onError before any result is checked.
        TipDialog.showWait((AppCompatActivity) getActivity(), "数据加载中...");
        // 获取模块数据
        ApiClient.getInstance().getUniAppInfo(funcName, getRequestTag(), new ResultCallback<BaseResult<UniAppVersionInfo>>() {
            @Override
            public void onSuccess(BaseResult<UniAppVersionInfo> result) {
                TipDialog.dismiss();
                // A non-200 code goes to handleError and null data to a toast; in both cases
                // nothing is launched.
                if (result.getCode() != 200) {
                    CommonUtils.handleError(mContext, getHostActivity(), result.getMsg());
                    return;
                }
                if (result.getData() == null) {
                    CommonUtils.showToast(getHostActivity(), "暂无数据！");
                    return;
                }
                // 将就诊人信息以JSON形式拼接到跳转地址
                UniAppVersionInfo uniAppInfo = result.getData();
                Gson gson = new Gson();
                // Serializing and parsing back yields a separate PatientInfo, so the setters below
                // change only the copy and never the fragment's own patientInfo; five fields are
                // then set again from the original before the copy is serialized.
                PatientInfo patientInfoJson = gson.fromJson(gson.toJson(patientInfo), PatientInfo.class);
                patientInfoJson.setIdCard(patientInfo.getIdCard());
                patientInfoJson.setMobile(patientInfo.getMobile());
                patientInfoJson.setYbCard(patientInfo.getYbCard());
                patientInfoJson.setPatiName(patientInfo.getPatiName());
                patientInfoJson.setPhone(patientInfo.getPhone());
                String json = gson.toJson(patientInfoJson);
                // The patient JSON goes in URL-encoded as the iteStr parameter, after the forward
                // URL as the server gave it.
                String forwardUrl = uniAppInfo.getForwardUrl() + "&iteStr=";
                // Uri.encode escapes quotes, braces and ampersands, so the JSON stays one query
                // value. Example: a forward URL ending in "?a=1" becomes "?a=1&iteStr=%7B...%7D";
                // only "&" is added, so the parameter joins a query the forward URL already has.
                String finalForwardUrl = forwardUrl + Uri.encode(json);
                // The launch descriptor copies the server's module fields, with only the forward
                // URL replaced by the one carrying the patient JSON.
                HomeFunctionInfo function = new HomeFunctionInfo();
                function.setFinish(uniAppInfo.getFinish());
                function.setIsUniApplets(uniAppInfo.getIsUniApplets());
                function.setUniId(uniAppInfo.getUniId());
                function.setForwardUrl(finalForwardUrl);
                function.setFuncName(uniAppInfo.getFunctionName());
                UniAppLauncher.getInstance().launch(getActivity(), function);
            }

            @Override
            public void onError(SystemException e) {
                TipDialog.dismiss();
                CommonUtils.showToast(getHostActivity(), e.getMessage());
            }
        });
    }

    private void updatePatientView() {
        // A null patient or a null or empty getIdCardTm value shows the empty layout, and none of
        // the fields below are filled.
        if (patientInfo == null || TextUtils.isEmpty(patientInfo.getIdCardTm())) {
            mNoPatientLayout.setVisibility(View.VISIBLE);
            mPatientInfoLayout.setVisibility(View.GONE);
        } else {
            mPatientInfoLayout.setVisibility(View.VISIBLE);
            mNoPatientLayout.setVisibility(View.GONE);

            // 就诊卡二维码
            if (TextUtils.isEmpty(patientInfo.getCardNum())) {
                Glide.with(getActivity()).load(R.drawable.ic_auto_patient_qrcode).into(mPatientTvYbCardQRCode);
                Glide.with(getActivity()).load(R.drawable.ic_auto_patient_barcode).into(mPatientTvYbCardBarCode);

            } else {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // Both codes encode the card number: the QR code at 150 by 150 dp and the barcode
                // at 220 by 50 dp, converted to pixels for the current screen.
                Glide.with(getActivity()).load(com.yzq.zxinglibrary.encode.CodeCreator.createQRCode(patientInfo.getCardNum(), ScreenUtils.dp2px(getActivity(), 150F), ScreenUtils.dp2px(getActivity(), 150F), null)).into(mPatientTvYbCardQRCode);
                Glide.with(getActivity()).load(BarcodeUtils.createBarcode(patientInfo.getCardNum(), ScreenUtils.dp2px(getActivity(), 220F), ScreenUtils.dp2px(getActivity(), 50F))).into(mPatientTvYbCardBarCode);
            }
            // 姓名
            mPatientTvName.setText(patientInfo.getPatiName());
            // 是否为默认就诊人
            if (patientInfo.getPatientia() == 1) {
                mPatientAuto.setVisibility(View.VISIBLE);
            } else {
                mPatientAuto.setVisibility(View.GONE);
            }
            mPatientTvIdCardTm.setText(patientInfo.getIdCardTm());
            mPatientTvCardNum.setText(patientInfo.getCardNum());
            mPatientYbCard.setText(patientInfo.getYbCard());
            // The card number is shown twice, here and in mPatientTvCardNum, in two separate
            // views.
            mPatientTvYbCard.setText(patientInfo.getCardNum());
        }

    }

    /**
     * Uses the argument key that onCreateView reads; PatientFragment fills the same key directly.
     */
    public static PatientChildFragment newInstance(PatientInfo patientInfo) {
        PatientChildFragment f = new PatientChildFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("patient_info", patientInfo);
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout_ attributes on the layout's root view are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_patient_child, null);
        unbinder = ButterKnife.bind(this, view);
        // The arguments must hold a non-null PatientInfo under "patient_info": the log call below
        // calls toString on it, so a missing value fails before the empty layout can be shown.
        patientInfo = (PatientInfo) getArguments().getSerializable("patient_info");
        LogUtils.debug("TAG", patientInfo.toString());
        updatePatientView();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder is assigned in onCreateView, so this relies on the view having been created.
        unbinder.unbind();
    }
}
