/*
 * Shows the user's messages from the server as a paged, filterable list, with pull-to-refresh,
 * load-more, delete per row, mark-as-read on tap and a clear action. initView wires the refresh
 * layout, adapter listeners and a filter popup, and every path ends in loadMessages. loadMessages
 * replaces or extends the shared messages list and refills the adapter from it. msgType and
 * pageIndex form the shared query state: the popup sets msgType, refresh resets pageIndex to 1,
 * and load-more increments it. onResume calls refresh, so the list reloads each time the screen
 * comes back to the front. Only the last load started is answered on screen.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.core.OnItemClickListener;
import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.ui.popupmenu.PopupMenu;
import com.midavia.ehospital.common.ui.popupmenu.PopupMenuItem;
import com.midavia.ehospital.common.view.SlideRecyclerView;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.me.MsgListInfo;
import com.midavia.ehospital.data.model.me.NewMessageInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.adapter.MessageListNewAdapter;
import com.midavia.ehospital.user.base.HyBaseActivity;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends HyBaseActivity {
    @BindView(R.id.tv_msg_num)
    TextView mTvMsgNum;
    @BindView(R.id.img_msg_clear)
    ImageView mImgMsgClear;
    @BindView(R.id.tv_msg_type)
    TextView mTvMsgType;
    @BindView(R.id.rv_msg_list)
    SlideRecyclerView mRvMsgList;
    @BindView(R.id.mMessageEmpty)
    LinearLayout mMessageEmpty;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout mRefreshLayout;

    private PopupMenu popupMenu;
    private MessageListNewAdapter adapter;
    /**
     * Filter sent to the server: "0" for the unread choice, "1" for read and "" for all, as set by
     * the popup handler in initView.
     */
    private String msgType = "0";
    /**
     * One-based page number. Page 1 replaces the list and higher pages append to it.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    /**
     * The adapter is always refilled from this list. On page 1 it is replaced by the server's own
     * list object, and on later pages it is appended to.
     */
    private List<NewMessageInfo> messages = new ArrayList<>();
    /**
     * Set only by refresh and cleared in both onError and onFinish of the last load, or by a
     * filter change, whose load supersedes the running one. Load-more checks it but does not set it.
     */
    private boolean loading;
    /**
     * Counts the loads started; the reply to any but the last one is dropped, so a refresh or a
     * filter change supersedes a load still in flight.
     */
    private int loads;

    /**
     * Status 0 rows cause a full reload from page 1, which also updates the unread count text. Any
     * other status removes the row locally by position, with no second request.
     */
    private void deleteMessage(String messageId, int position, int status) {
        ApiClient.getInstance().deleteMessage(messageId, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                mRvMsgList.closeMenu();
                if (response.getCode() != 200) {
                    ToastUtils.showShort(response.getMsg());
                    return;
                }
                if (status == 0) {
                    refresh();
                } else {
                    // Removes the row from the shared list by index, then clears the adapter and
                    // refills it from the whole list instead of notifying a single removal.
                    messages.remove(position);
                    adapter.clear();
                    adapter.addData(messages);
                    adapter.notifyDataSetChanged();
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

    /**
     * On a 200 response it reloads the current msgType from the first page. A different code
     * returns early and leaves the list unchanged.
     */
    private void clearUnread() {
        TipDialog.showWait(this, "清理中...");
        ApiClient.getInstance().markAllMessagesRead(getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult response) {
                if (response.getCode() != 200) {
                    return;
                }
                refresh();
            }

            @Override
            public void onError(SystemException ex) {
                TipDialog.dismiss();
            }

            @Override
            public void onFinish() {
                TipDialog.dismiss();
            }
        });
    }

    /**
     * The pageIndex parameter shadows the field, so the callbacks see the page that was requested
     * even if the field changes while the request is in flight.
     */
    private void loadMessages(final String messageType, final int pageIndex) {
        final int load = ++loads;
        ApiClient.getInstance().getMessageList(pageIndex, pageSize, messageType, AppConfig.ORG_ID, getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult<MsgListInfo>>() {
            @Override
            public void onSuccess(final BaseResult<MsgListInfo> response) {
                if (load != loads) {
                    return;
                }
                if (response.getCode() == 200 && response.getData() != null) {
                    mMessageEmpty.setVisibility(View.GONE);
                    mTvMsgNum.setText(String.format("未读数（%s）", response.getData().getUnRead()));
                    // Example with pageSize 10: page 1 returns 10 items, which become messages.
                    // Load-more then requests page 2, whose 10 items are appended, and the adapter
                    // is refilled with all 20.
                    if (pageIndex == 1) {
                        adapter.clear();
                        messages = response.getData().getData();
                    } else {
                        adapter.clear();
                        messages.addAll(response.getData().getData());
                    }
                    adapter.addData(messages);
                    adapter.notifyDataSetChanged();
                } else if (messages == null || messages.size() == 0) {
                    mTvMsgNum.setText("未读数（0）");
                    adapter.notifyDataSetChanged();
                    mMessageEmpty.setVisibility(View.VISIBLE);
                } else {
                    mMessageEmpty.setVisibility(View.GONE);
                    if (messageType.equals("0") && pageIndex == 1) {
                        mTvMsgNum.setText("未读数（0）");
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        mMessageEmpty.setVisibility(View.VISIBLE);
                    }
                    if (messageType.equals("1") && pageIndex == 1) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        mMessageEmpty.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(SystemException ex) {
                if (load != loads) {
                    return;
                }
                // A failed load-more gives its page back, so the next load-more asks for it again.
                if (pageIndex > 1) {
                    MessageListActivity.this.pageIndex--;
                }
                // onError and onFinish run the same cleanup, so the flag is cleared whichever of
                // them is called.
                loading = false;
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onFinish() {
                if (load != loads) {
                    return;
                }
                loading = false;
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
            }
        });
    }


    private void initView() {
        MaterialHeader mMaterialHeader = new MaterialHeader((getActivity()));
        mMaterialHeader.setColorSchemeColors(0xFF222222,0xFF44B8FC);
        mMaterialHeader.setShowBezierWave(false);
        mRefreshLayout.setRefreshHeader(mMaterialHeader);
        mRefreshLayout.setEnableLoadMore(true);
        // Pull-down goes through refresh, which drops the request if a load is already running.
        mRefreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {

                refresh();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more is skipped while a refresh is in flight. Otherwise it advances the
                // page and loads it under the current filter.
                if (loading) {
                    return;
                }
                pageIndex++;
                loadMessages(msgType, pageIndex);
            }
        });
        mRvMsgList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MessageListNewAdapter(getActivity());
        mRvMsgList.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener<NewMessageInfo>() {
            @Override
            public void onItemClick(NewMessageInfo item, View view, int position) {
                // An unread row (status 0) is first marked read on the server, and the detail
                // screen opens only after a 200 reply. Other rows open the detail screen at once.
                if (item.getStatus() == 0){
                    readMessage(item);
                }else {
                    MessageDetailsActivity.startActivity(getActivity(), item.getTitle(), item.getContent());
                }
            }
        });
        adapter.setOnMessageDeleteListener(new MessageListNewAdapter.OnMessageDeleteListener() {
            @Override
            public void onDelete(NewMessageInfo item, View view, int position) {
                // The row's status is passed along so deleteMessage can choose between a full
                // reload and a local removal.
                deleteMessage(item.getId(), position, item.getStatus());
            }
        });
        List<PopupMenuItem> popupMenuItems = new ArrayList<>();
        popupMenuItems.add(new PopupMenuItem(1, "未读"));
        popupMenuItems.add(new PopupMenuItem(2, "已读"));
        popupMenuItems.add(new PopupMenuItem(3, "全部"));
        popupMenu = new PopupMenu(getActivity(), popupMenuItems, new PopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(PopupMenuItem item) {
                mTvMsgType.setText(item.getTitle());
                // Popup ids 1, 2 and 3 map to msgType "0", "1" and "". The clear icon is hidden
                // only for the read filter.
                switch (item.getId()) {
                    case 1:
                        msgType = "0";
                        mImgMsgClear.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        msgType = "1";
                        mImgMsgClear.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        msgType = "";
                        mImgMsgClear.setVisibility(View.VISIBLE);
                        break;
                }
                // The new filter's load goes ahead even while another runs; autoRefresh does
                // nothing while the layout is busy, and then it loads at once.
                loading = false;
                if (!mRefreshLayout.autoRefresh()) {
                    refresh();
                }
            }
        });
        mRefreshLayout.autoRefresh();

        mImgMsgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearUnread();
            }
        });
        // The clear icon starts visible, which matches the default filter "0".
        mImgMsgClear.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        // Binding must run before initView, since initView uses every bound view.
        ButterKnife.bind(this);
        setToolbarTitle("消息");
        initView();
    }

    // 刷新数据
    private void refresh() {
        // A second refresh while one is loading is dropped without sending a request.
        if (loading) {
            mRefreshLayout.finishRefresh();
            return;
        }
        // Marks the load as running and resets paging, so the reply replaces the list instead of
        // appending to it.
        loading = true;
        pageIndex = 1;
        loadMessages(msgType, pageIndex);
    }

    @OnClick(R.id.tv_msg_num)
    public void onViewClicked() {
        // Tapping the unread-count text opens the filter popup anchored on the type label.
        popupMenu.show(mTvMsgType);
    }

    private void  readMessage(NewMessageInfo item){
        ApiClient.getInstance().markMessageRead(item.getId(), getRequestTag(), new ApiCallbacks.ResultCallback<BaseResult>() {
                    @Override
                    public void onSuccess(BaseResult response) {
                        // Only a 200 reply opens the details and flips the tapped row to status 1.
                        // Otherwise the server's message is shown as a toast.
                        if (200 == response.getCode()) {
                            MessageDetailsActivity.startActivity(getActivity(), item.getTitle(), item.getContent());
                            item.setStatus(1);
                            adapter.notifyDataSetChanged();
                        }else {
                            CommonUtils.showToast(getApplicationContext(), response.getMsg());
                        }
                    }
                    @Override
                    public void onError(SystemException ex) {
                        CommonUtils.showToast(getApplicationContext(), ex.getMessage());
                    }
                });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again after returning from details, so statuses changed
        // elsewhere are picked up.
        refresh();
    }
}
