/*
 * Lists the logged-in user's patients as tabs over a ViewPager, one PatientChildFragment page
 * each, and offers login or adding a patient. onLazyCreate binds the views and, when logged in,
 * calls loadPatients; onLazyResume sets which views show by login state and loads again.
 * loadPatients rebuilds the shared tabTitles and childFragments lists from the server reply and
 * puts a new PatientTabFragmentAdapter on the pager. The add button opens login when logged out,
 * otherwise fetches the "AddPatient" module and launches it through UniAppLauncher without any
 * patient data.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.ui.LazyFragment;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.home.HomeFunctionInfo;
import com.midavia.ehospital.data.model.home.UniAppVersionInfo;
import com.midavia.ehospital.data.model.me.PatientInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.R2;
import com.midavia.ehospital.user.adapter.PatientTabFragmentAdapter;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;
import com.ruffian.library.widget.RLinearLayout;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.List;

// 就诊人管理界面
public class PatientFragment extends LazyFragment {
    @BindView(R2.id.tab_layout)
    TabLayout mTabLayout;
    @BindView(R2.id.view_pager)
    ViewPager mViewPager;
    @BindView(R2.id.no_data_hint)
    TextView mNoDataHint;
    @BindView(R2.id.patient_login_now_layout)
    RLinearLayout mLoginNowLayout;
    @BindView(R2.id.patient_login_now_btn)
    RTextView patientLoginNowBtn;

    /**
     * Null until the first successful load; later loads clear and refill the same list instance.
     */
    List<PatientChildFragment> childFragments;
    /**
     * One title per page, at the same index as its fragment in childFragments.
     */
    List<String> tabTitles = new ArrayList<>();
    private PatientTabFragmentAdapter tabAdapter;

    Unbinder unbinder;

    /**
     * Both buttons start LoginActivity with request code 111 when login is needed; the add button
     * reaches the server only once logged in.
     */
    @OnClick({R2.id.patient_add_btn, R2.id.patient_login_now_btn})
    public void onViewClicked(View view) {
        if (R.id.patient_add_btn == view.getId()) {
            if (!UserLogin.get().getLoginState()) {
                CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
            } else {
                submitPatientAction("AddPatient");
            }
        } else if (R.id.patient_login_now_btn == view.getId()) {
            CommonUtils.startActivityForResult(getActivity(), LoginActivity.class, 111);
        }
    }

    private void submitPatientAction(String funcName) {
        // Dismissed in both onSuccess and onError.
        TipDialog.showWait((AppCompatActivity) getActivity(), "数据加载中...");
        // 获取模块数据
        ApiClient.getInstance().getUniAppInfo(funcName, getRequestTag(), new ResultCallback<BaseResult<UniAppVersionInfo>>() {
            @Override
            public void onSuccess(BaseResult<UniAppVersionInfo> result) {
                TipDialog.dismiss();
                // Non-200 goes to handleError and missing data to a toast, and nothing is launched
                // in either case.
                if (result.getCode() != 200) {
                    CommonUtils.handleError(mContext, getHostActivity(), result.getMsg());
                    return;
                }
                if (result.getData() == null) {
                    CommonUtils.showToast(getHostActivity(), "暂无数据！");
                    return;
                }
                UniAppVersionInfo uniAppInfo = result.getData();
                HomeFunctionInfo function = new HomeFunctionInfo();
                function.setFinish(uniAppInfo.getFinish());
                function.setIsUniApplets(uniAppInfo.getIsUniApplets());
                function.setUniId(uniAppInfo.getUniId());
                // Unlike the edit action in PatientChildFragment, the forward URL is used exactly
                // as the server returns it.
                function.setForwardUrl(uniAppInfo.getForwardUrl());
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

    private void loadPatients() {
        ApiClient.getInstance().getPatientList(getRequestTag(), new ResultCallback<BaseResult<ArrayList<PatientInfo>>>() {
            @Override
            public void onSuccess(BaseResult<ArrayList<PatientInfo>> result) {
                // Any code but 200 and 204 is an error: it is shown and the pages stay as they are.
                if (200 != result.getCode() && 204 != result.getCode()) {
                    CommonUtils.handleError(mContext, getHostActivity(), result.getMsg());
                    return;
                }
                // Removing a list's own contents from itself empties it, the same as clear().
                tabTitles.removeAll(tabTitles);
                if (childFragments == null) {
                    childFragments = new ArrayList<>();
                } else {
                    childFragments.removeAll(childFragments);
                }
                // 204 means no patients: the hint shows, the tabs hide, and the pager gets a
                // single page built from a new, unfilled PatientInfo with a blank title.
                if (204 == result.getCode()) {
                    mNoDataHint.setVisibility(View.VISIBLE);
                    mTabLayout.setVisibility(View.GONE);
                    PatientInfo patientInfo = new PatientInfo();
                    childFragments.add(PatientChildFragment.newInstance(patientInfo));
                    tabTitles.add("");
                } else {
                    mNoDataHint.setVisibility(View.GONE);
                    mTabLayout.setVisibility(View.VISIBLE);
                    if (result.getData() == null || result.getData().size() == 0) {
                        // Both lists are already cleared: the adapter is set again, so the pager
                        // drops the old pages and shows none.
                        mViewPager.setAdapter(tabAdapter);
                        return;
                    }
                    // Example: two patients named A and B, with only B's getPatientia() equal to
                    // 1, give the titles "A" and "B(默认)" and two pages in that order.
                    for (int i = 0; i < result.getData().size(); i++) {
                        PatientInfo patientInfo = result.getData().get(i);
                        // Uses the same "patient_info" key as PatientChildFragment.newInstance;
                        // the setArguments(null) call is replaced by the bundle on the next line,
                        // so the page gets the bundle.
                        PatientChildFragment patientChildFragment = new PatientChildFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("patient_info", patientInfo);
                        patientChildFragment.setArguments(null);
                        patientChildFragment.setArguments(bundle);
                        childFragments.add(patientChildFragment);
                        if (patientInfo.getPatientia() == 1) {
                            tabTitles.add(patientInfo.getPatiName() + "(默认)");
                        } else {
                            tabTitles.add(patientInfo.getPatiName());
                        }
                    }
                }
                // A new adapter is built on each load over the same list instances, using the
                // activity's support fragment manager; setupWithViewPager then rebuilds the tabs
                // from the adapter's titles.
                tabAdapter = new PatientTabFragmentAdapter(getActivity().getSupportFragmentManager(), childFragments, tabTitles);
                mViewPager.setAdapter(tabAdapter);
                tabAdapter.notifyDataSetChanged();
                mTabLayout.setupWithViewPager(mViewPager);
            }

            @Override
            public void onError(SystemException e) {
                CommonUtils.showToast(getHostActivity(), e.getMessage());
            }
        });
    }

    /**
     * Carries an empty arguments bundle.
     */
    public static PatientFragment newInstance() {
        PatientFragment fragment = new PatientFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onLazyCreate(Bundle savedInstanceState) {
        super.onLazyCreate(savedInstanceState);
        setContentView(R.layout.fragment_patient);
        unbinder = ButterKnife.bind(this, getContentView());
        // The first load happens in onLazyCreate, and onLazyResume loads again, both only while the
        // user is logged in.
        if (UserLogin.get().getLoginState()) {
            loadPatients();
        }
    }

    @Override
    protected void onLazyDestroy() {
        super.onLazyDestroy();
        // Releases the bindings made in onLazyCreate.
        unbinder.unbind();
    }

    @Override
    public void onLazyResume() {
        super.onLazyResume();
        // When logged in, the views are reset before loading, and a 204 reply then shows the hint
        // and hides the tabs again. When logged out, the login prompt shows and pages loaded
        // earlier stay in the pager, only hidden.
        if (UserLogin.get().getLoginState()) {
            //有就诊人tab
            mTabLayout.setVisibility(View.VISIBLE);
            //展示就诊卡页面
            mViewPager.setVisibility(View.VISIBLE);
            //管理就诊人/无就诊人
            mNoDataHint.setVisibility(View.GONE);
            //立即登录按钮
            mLoginNowLayout.setVisibility(View.GONE);
            loadPatients();
        } else {
            //有就诊人tab
            mTabLayout.setVisibility(View.GONE);
            //展示就诊卡页面
            mViewPager.setVisibility(View.GONE);
            //管理就诊人/无就诊人
            mNoDataHint.setVisibility(View.VISIBLE);
            //立即登录按钮
            mLoginNowLayout.setVisibility(View.VISIBLE);
        }
    }
}
