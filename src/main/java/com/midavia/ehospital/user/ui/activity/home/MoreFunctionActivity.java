/*
 * Shows a pull-to-refresh list of service groups. initView configures the refresh header and
 * listener, attaches a HomeNewGroupListAdapter and then calls autoRefresh() on the refresh layout.
 * refreshData uses isLoading to ignore a refresh while a request is in flight, and loadGroupList
 * replaces the adapter's contents when a 200 response carries data.
 */
package com.midavia.ehospital.user.ui.activity.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.home.HomeGroupListInfo;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.adapter.HomeNewGroupListAdapter;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class MoreFunctionActivity extends HyBaseActivity {

    @BindView(R.id.rv_function_list)
    RecyclerView mRvFunctionList;

    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    private HomeNewGroupListAdapter adapter;
    /**
     * Set before the request and cleared in both onError and onFinish, so a refresh during loading
     * only calls finishRefresh() on the layout and returns.
     */
    private boolean isLoading;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_function);
        ButterKnife.bind(this);

        initView();
    }

    private void initView() {
        setToolbarTitle("全部服务");
        MaterialHeader materialHeader = new MaterialHeader(this);
        materialHeader.setColorSchemeColors(
                0xff222222,
                0xff44b8fc);
        materialHeader.setShowBezierWave(false);
        mRefreshLayout.setRefreshHeader(materialHeader);
        mRefreshLayout.setEnableLoadMore(false);
        // The listener's onRefresh callback is the only path into refreshData.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshData();
            }
        });

        mRvFunctionList.setLayoutManager(new LinearLayoutManager(this));
        mRvFunctionList.setNestedScrollingEnabled(false);
        adapter = new HomeNewGroupListAdapter(this);
        mRvFunctionList.setAdapter(adapter);
        mRefreshLayout.autoRefresh();
    }

    private void refreshData() {
        if (isLoading) {
            mRefreshLayout.finishRefresh();
            return;
        }
        isLoading = true;
        loadGroupList();
    }

    private void loadGroupList() {
        // Requests the group list with the fixed argument "14"; on code 200 with data the adapter
        // is cleared and refilled before notifyDataSetChanged, so only the latest response is
        // shown, while other codes keep the old rows.
        ApiClient.getInstance().getGroupList("14", getRequestTag(),
                new ResultCallback<BaseResult<List<HomeGroupListInfo.GroupListBean>>>() {
                    @Override
                    public void onSuccess(
                            BaseResult<List<HomeGroupListInfo.GroupListBean>> result) {
                        if (result.getCode() == 200 && result.getData() != null) {
                            List<HomeGroupListInfo.GroupListBean> list = result.getData();
                            adapter.clear();
                            adapter.addAll(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(SystemException e) {
                        // onError and onFinish both clear the flag and call finishRefresh(), so the loading
                        // state is reset whichever of them runs.
                        isLoading = false;
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        mRefreshLayout.finishRefresh();
                    }
                });
    }
}
