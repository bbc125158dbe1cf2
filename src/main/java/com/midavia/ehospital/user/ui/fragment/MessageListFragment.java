/*
 * Shows one type of message as a pull-to-refresh list, filtered by read status through a popup
 * menu, with the unread count in a header. onCreateFragment reads msgType from the arguments, then
 * autoRefresh drives the refresh listener into refreshMessages, which guards with the loading flag
 * and calls requestMessages. That request captures statusFilter, refills the adapter and the
 * unread count, and its onFinish clears the flag and reloads if the filter changed meanwhile.
 * Tapping a message with status 0 first marks it read on the server and then opens the details;
 * any other status opens them at once.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.midavia.ehospital.common.core.OnItemClickListener;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.ui.BaseFragment;
import com.midavia.ehospital.common.ui.popupmenu.PopupMenu;
import com.midavia.ehospital.common.ui.popupmenu.PopupMenuItem;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.me.MessageInfo;
import com.midavia.ehospital.data.model.me.MsgListInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.R2;
import com.midavia.ehospital.user.adapter.MessageListAdapter;
import com.midavia.ehospital.user.ui.activity.me.MessageDetailsActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment
{
    @BindView(R2.id.msg_type)
    TextView mTvMsgType;
    @BindView(R2.id.msg_num)
    TextView mTvMsgNum;
    @BindView(R2.id.msg_list)
    RecyclerView  mRvMsgList;
    @BindView(R2.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    Unbinder unbinder;

    private PopupMenu popupMenu;
    private MessageListAdapter adapter;
    /**
     * True from refreshMessages until the request's onError or onFinish, so only one list request
     * runs at a time.
     */
    private boolean loading ;
    /**
     * Taken from the "msgType" argument and sent as a string with every list request.
     */
    private int msgType;
    /**
     * "0" and "1" match the status values the click handler treats as unread and read, and "" is
     * used for the third menu item. Starting at "0" means the first load asks for status 0.
     */
    private String statusFilter = "0";

    @Override
    protected void onCreateFragment (Bundle savedInstanceState) {
        super.onCreateFragment(savedInstanceState);
        setContentView(R.layout.fragment_message_list);
        unbinder = ButterKnife.bind(this, getContentView()); //绑定ButterKnife

        initViews();
        Bundle bundle = getArguments();
        // getArguments must be non-null here, so the fragment has to be built through newInstance
        // or given an equivalent bundle; a missing key yields 0.
        msgType = bundle.getInt("msgType");

        // Fires the listener set in initViews, so the first load takes the same path as a pull.
        mRefreshLayout.autoRefresh();
    }

    private void initViews() {
        MaterialHeader header = new MaterialHeader(getActivity());
        header.setColorSchemeColors(0xFF222222, 0xFF44B8FC);
        header.setShowBezierWave(false);
        mRefreshLayout.setRefreshHeader(header);
        // Only pull-down is used: each refresh reloads the whole list, with no paging.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshMessages();
            }
        });
        mRvMsgList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageListAdapter(getActivity());
        mRvMsgList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<MessageInfo>() {
            @Override
            public void onItemClick (MessageInfo data, View view, int position) {
                // The details open only after markAsRead succeeds, so a failed mark leaves the
                // user on the list with a toast.
                if (0 == data.getStatus())
                {
                    markAsRead(data);
                }
                else
                {
                    MessageDetailsActivity.startActivity(getActivity(), data.getTitle(), data.getContent());
                }
            }
        });

        List<PopupMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new PopupMenuItem(1, "未读"));
        menuItems.add(new PopupMenuItem(2, "已读"));
        menuItems.add(new PopupMenuItem(3, "全部"));
        popupMenu = new PopupMenu(getActivity(), menuItems,
                new PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected (PopupMenuItem item) {
                mTvMsgType.setText(item.getTitle());
                // Menu id 1 gives "0", 2 gives "1", 3 gives "". Any other id keeps the current
                // filter but still reloads.
                switch (item.getId()) {
                    case 1:
                        statusFilter = "0";
                        break;
                    case 2:
                        statusFilter = "1";
                        break;
                    case 3:
                        statusFilter = "";
                        break;
                }
                // Changing the filter reloads at once, or once the load in flight ends, so the list
                // and the unread count always match the chosen filter.
                mRefreshLayout.autoRefresh();
            }
        });
    }

    private void refreshMessages() {
        // A refresh started while one runs is ended at once, not queued.
        if (loading) {
            mRefreshLayout.finishRefresh();
            return;
        }
        loading = true;
        requestMessages();
    }

    private void requestMessages() {
        // Snapshot of the filter this request uses, compared in onFinish with the current value.
        final String status = statusFilter;
        ApiClient.getInstance().getMessageList(status, String.valueOf(this.msgType), getRequestTag(), new ResultCallback<BaseResult<MsgListInfo>>() {
            @Override
            public void onSuccess (BaseResult<MsgListInfo> result) {
                // The list is cleared on every success, so a non-200 code or missing data leaves
                // it empty with an unread count of 0.
                adapter.clear();
                if(result.getCode() == 200 && result.getData()!=null){
                    // 初始化消息未读数量
                    mTvMsgNum.setText(String.format("未读数（%s）", result.getData().getUnRead()));
                    //初始化消息列表
                    List<MessageInfo> msgList = result.getData().getMsgList();
                    // addAll skips a null list, so no rows are added then.
                    adapter.addAll(msgList);
                    adapter.notifyDataSetChanged();
                } else {
                    mTvMsgNum.setText("未读数（0）");
                    // 初始化消息列表
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError (SystemException e) {
                // Resetting the flag and the spinner here too means a failed request does not
                // block later refreshes.
                loading = false;
                mRefreshLayout.finishRefresh();
            }

            @Override
            public void onFinish() {
                loading = false;
                mRefreshLayout.finishRefresh();
                // The filter changed while this load ran: its refresh was dropped, so load again.
                if (!status.equals(statusFilter)) {
                    // Example: a load for "0" runs and the user picks the second menu item, so
                    // statusFilter becomes "1"; the autoRefresh it triggers is dropped by the
                    // loading check, and here "0" differs from "1", so a load for "1" starts.
                    refreshMessages();
                }
            }
        });
    }

    /**
     * Stores msgType under the same "msgType" key that onCreateFragment reads.
     */
    public static Fragment newInstance(int msgType) {
        Fragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("msgType",msgType);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void markAsRead(final MessageInfo info) {

        ApiClient.getInstance().markMessageRead(info.getId(), getRequestTag(), new ResultCallback<BaseResult>() {
            @Override
            public void onSuccess (BaseResult result) {
                // Only a 200 code opens the details and sets the item to status 1 locally, so a
                // later tap on it skips the server call; other codes show the server message.
                if (200 == result.getCode()) {
                    // 跳转到详情
                    MessageDetailsActivity.startActivity(getActivity(), info.getTitle(), info.getContent());
                    // 更新当前条目为已读状态
                    info.setStatus(1);
                    //通知适配器数据源改变
                    adapter.notifyDataSetChanged();
                } else {
                    CommonUtils.showToast(getHostActivity(), result.getMsg());
                }
            }

            @Override
            public void onError (SystemException e) {
                CommonUtils.showToast(getHostActivity(), e.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreateFragment.
        unbinder.unbind();

    }
    @OnClick({R2.id.msg_type_holder})
    public void onViewClicked() {
        // Anchors the filter menu to the type label, whose text onItemSelected replaces with the
        // chosen item's title.
        popupMenu.show(mTvMsgType);
    }
}
