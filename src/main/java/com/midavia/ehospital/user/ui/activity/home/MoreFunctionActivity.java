/*
 * Shows a pull-to-refresh list of service groups. initView configures the refresh header and
 * listener, attaches a HomeNewGroupListAdapter and then calls q() on the refresh layout.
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
import com.midavia.ehospital.common.net.callback.ResultCallback;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.home.HomeGroupListInfo;
import com.midavia.ehospital.data.net.ApiClient;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.adapter.HomeNewGroupListAdapter;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.d_2;

import java.util.List;

public class MoreFunctionActivity extends HyBaseActivity {

    @BindView
    RecyclerView mRvFunctionList;

    @BindView
    SmartRefreshLayout mRefreshLayout;

    private HomeNewGroupListAdapter adapter;
    /**
     * Set before the request and cleared in both onError and onFinish, so a refresh during loading
     * only calls x() on the layout and returns.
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
        materialHeader.r(
                0xff222222,
                0xff44b8fc);
        materialHeader.s(false);
        mRefreshLayout.O(materialHeader);
        mRefreshLayout.H(false);
        // The listener's c callback is the only path into refreshData.
        mRefreshLayout.K(new d_2() {
            @Override
            public void c(@NonNull j refreshLayout) {
                refreshData();
            }
        });

        mRvFunctionList.setLayoutManager(new LinearLayoutManager(this));
        mRvFunctionList.setNestedScrollingEnabled(false);
        adapter = new HomeNewGroupListAdapter(this);
        mRvFunctionList.setAdapter(adapter);
        mRefreshLayout.q();
    }

    private void refreshData() {
        if (isLoading) {
            mRefreshLayout.x();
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
                            adapter.clearData();
                            adapter.addData(list);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(SystemException e) {
                        // onError and onFinish both clear the flag and call x(), so the loading
                        // state is reset whichever of them runs.
                        isLoading = false;
                        mRefreshLayout.x();
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        mRefreshLayout.x();
                    }
                });
    }
}
