/*
 * Keeps one session's messages in time order and shows them in a RecyclerView. The constructor
 * registers an SDK status observer, an SDK revoke observer and a SessionCacheHelper clear
 * listener, then loads history; onDestroy unregisters all three. Every arrival, whether from
 * history, sending or receiving, goes through addMessages, which keeps only this session's
 * messages, drops ones already present, re-sorts by time and scrolls to the end. MsgAdapter
 * assigns each message a MsgViewHolderBase class from MsgViewHolderFactory. It wraps that holder
 * in a shared row with the time, portraits, bubble, resend alert, read mark and a long-press copy
 * and revoke menu.
 */
package com.midavia.ehospital.im.business.session.module.list;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.midavia.ehospital.common.util.CommonUtils;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.im.R;
import com.midavia.ehospital.im.api.model.session.SessionEventListener;
import com.midavia.ehospital.im.api.wrapper.NimMessageRevokeObserver;
import com.midavia.ehospital.im.business.session.helper.SessionCacheHelper;
import com.midavia.ehospital.im.business.session.module.Container;
import com.midavia.ehospital.im.business.session.module.MessageRevokeFilter;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderBase;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderFactory;
import com.midavia.ehospital.im.core.ui.dialog.AlertDialogBuilder;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 消息列表：历史消息、发出与收到的消息、已读标记、长按复制与撤回。
 */
public class MessageListPanel {
    /**
     * The size of the one history request that loadHistory makes.
     */
    private static final int LOAD_COUNT = 20;
    /** 相邻消息相隔超过 5 分钟时显示时间 */
    private static final long TIME_GAP = 5 * 60 * 1000;

    private Container container;
    /**
     * History is loaded from before this message, and the message itself is added to the list
     * along with that history.
     */
    private IMMessage anchor;
    /**
     * True for a read-only record view: no read receipt is sent after loading, and isSessionMode
     * returns false.
     */
    private final boolean recordOnly;
    /**
     * When true, the server's history is tried first, then local storage.
     */
    private final boolean remote;
    /** 在自己发出的消息旁显示“已读/未读” */
    private final boolean showReadState;
    private final UserChatInfoModel userInfo;
    private final RecyclerView listView;
    /**
     * The list is sorted by message time after every addMessages, so its positions match the
     * adapter.
     */
    private final List<IMMessage> items = new ArrayList<>();
    private final MsgAdapter adapter = new MsgAdapter();

    private final Observer<IMMessage> statusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            // The updated object replaces the stored one so the row rebinds with the new status.
            // Messages that are not in the list are ignored.
            int i = indexOf(message);
            if (i >= 0) {
                items.set(i, message);
                adapter.notifyItemChanged(i);
            }
        }
    };

    /** 被撤回的消息离开列表，提示由 NimMessageRevokeObserver 留下 */
    private final Observer<RevokeMsgNotification> revokeObserver = notification -> remove(notification.getMessage());

    private final SessionCacheHelper.OnClearListener clearListener = sessionId -> {
        // Matches on the account only, and empties the list without reloading it.
        if (sessionId.equals(container.account)) {
            items.clear();
            adapter.notifyDataSetChanged();
        }
    };

    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote,
                            UserChatInfoModel userInfo) {
        // Read marks are off by default.
        this(container, rootView, anchor, recordOnly, remote, false, userInfo);
    }

    public MessageListPanel(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote,
                            boolean showReadState, UserChatInfoModel userInfo) {
        this.container = container;
        this.anchor = anchor;
        this.recordOnly = recordOnly;
        this.remote = remote;
        this.showReadState = showReadState;
        this.userInfo = userInfo;
        listView = rootView.findViewById(R.id.messageListView);
        listView.setLayoutManager(new LinearLayoutManager(container.activity));
        listView.setAdapter(adapter);
        // Touching the list folds the input panel. Returning false lets the same touch still
        // scroll the list.
        listView.setOnTouchListener((v, event) -> {
            this.container.proxy.collapseInputPanel();
            return false;
        });
        // The observers are registered with true here and with false in onDestroy. onDestroy must
        // be called, or the observers keep firing for this panel.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, true);
        SessionCacheHelper.getInstance().register(clearListener);
        loadHistory();
    }

    private void loadHistory() {
        // Without an anchor, the query starts from an empty message timed Long.MAX_VALUE, so
        // QUERY_OLD yields the newest LOAD_COUNT messages.
        final IMMessage from = anchor != null ? anchor
                : MessageBuilder.createEmptyMessage(container.account, container.sessionType, Long.MAX_VALUE);
        MsgService service = NIMClient.getService(MsgService.class);
        // Local results use a callback with no fallback, which toasts the error code on failure.
        RequestCallback<List<IMMessage>> localCallback = new HistoryCallback(null);
        if (remote) {
            // 漫游失败（如未登录）时退回本地记录
            service.pullMessageHistory(from, LOAD_COUNT, true, true)
                    .setCallback(new HistoryCallback(() -> service.queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD,
                            LOAD_COUNT, true).setCallback(localCallback)));
        } else {
            // Local-only path: fetches LOAD_COUNT messages older than the start point.
            service.queryMessageListEx(from, QueryDirectionEnum.QUERY_OLD, LOAD_COUNT, true).setCallback(localCallback);
        }
    }

    private class HistoryCallback implements RequestCallback<List<IMMessage>> {
        /**
         * Runs on failure in place of the toast. A null value means the error is reported as a
         * toast.
         */
        private final Runnable onFail;

        HistoryCallback(Runnable onFail) {
            this.onFail = onFail;
        }

        @Override
        public void onSuccess(List<IMMessage> history) {
            // The list is copied so that appending the anchor leaves the SDK's list untouched. If
            // the history already holds the anchor, addMessages keeps only one.
            List<IMMessage> list = new ArrayList<>(history);
            if (anchor != null) {
                list.add(anchor);
            }
            addMessages(list);
            // Only a live session sends a read receipt for what was loaded.
            if (!recordOnly) {
                markMessagesRead();
            }
        }

        @Override
        public void onFailed(int code) {
            if (onFail != null) {
                onFail.run();
            } else {
                CommonUtils.showToast(container.activity, "消息记录加载失败：" + code);
            }
        }

        @Override
        public void onException(Throwable exception) {
            // An exception counts as code -1, so it also triggers the fallback or the toast.
            onFailed(-1);
        }
    }

    private int indexOf(IMMessage message) {
        for (int i = 0; i < items.size(); i++) {
            // Messages are compared with isTheSame, so an updated copy of a listed message is
            // still found.
            if (items.get(i).isTheSame(message)) {
                return i;
            }
        }
        return -1;
    }

    private boolean belongsHere(IMMessage message) {
        // Both the session id and the session type must match this container.
        return TextUtils.equals(message.getSessionId(), container.account) && message.getSessionType() == container.sessionType;
    }

    private void addMessages(List<IMMessage> messages) {
        boolean added = false;
        for (IMMessage m : messages) {
            // Each added message is already in items before the next check, so duplicates within
            // one batch are dropped too.
            if (belongsHere(m) && indexOf(m) < 0) {
                items.add(m);
                added = true;
            }
        }
        // When nothing new was added, there is no refresh and no scroll.
        if (added) {
            // Collections.sort is stable, so messages with equal times keep their arrival order.
            Collections.sort(items, (a, b) -> Long.compare(a.getTime(), b.getTime()));
            adapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }

    private void remove(IMMessage message) {
        int i = indexOf(message);
        // A message that is not in the list is ignored.
        if (i >= 0) {
            items.remove(i);
            adapter.notifyDataSetChanged();
        }
    }

    /** 自己发出、已送达且撤回过滤器不排除的消息可以撤回 */
    private boolean canRevoke(IMMessage message, boolean middle) {
        MessageRevokeFilter filter = ChatLauncher.getMsgRevokeFilter();
        // Centred items never qualify. An outgoing message with status success and no objection
        // from the filter can be revoked; a failed or incoming one cannot.
        return !middle && message.getDirect() == MsgDirectionEnum.Out && message.getStatus() == MsgStatusEnum.success
                && (filter == null || !filter.shouldIgnore(message));
    }

    private void revoke(final IMMessage message) {
        NIMClient.getService(MsgService.class).revokeMessage(message).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The message is removed locally right away, then a tip with the self-revoke text
                // is saved at its time.
                remove(message);
                NimMessageRevokeObserver.saveTip(message, "你撤回了一条消息");
            }

            @Override
            public void onFailed(int code) {
                // On failure the message stays and the code is toasted, with -1 for an exception.
                CommonUtils.showToast(container.activity, "撤回失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                onFailed(-1);
            }
        });
    }

    public List<IMMessage> getMessages() {
        // Returns the live list, not a copy, so changing it bypasses adapter notifications.
        return items;
    }

    public void addSentMessage(IMMessage message) {
        addMessages(Collections.singletonList(message));
    }

    public void addIncomingMessages(List<IMMessage> messages) {
        addMessages(messages);
    }

    /** 告诉对方已读到最后一条收到的消息 */
    public void markMessagesRead() {
        // Only P2P sessions send a receipt.
        if (container.sessionType != SessionTypeEnum.P2P) {
            return;
        }
        // The scan starts from the newest message. For [In a, Out b, In c, Out d], one receipt is
        // sent for c. A list with no incoming message sends none.
        for (int i = items.size() - 1; i >= 0; i--) {
            IMMessage m = items.get(i);
            if (m.getDirect() == MsgDirectionEnum.In) {
                NIMClient.getService(MsgService.class).sendMessageReceipt(container.account, m);
                return;
            }
        }
    }

    public void refreshReceipts() {
        // Rebinds every row, so read marks pick up changes in isRemoteRead.
        adapter.notifyDataSetChanged();
    }

    public void refreshMessageList() {
        adapter.notifyDataSetChanged();
    }

    public void scrollToBottom() {
        // Does nothing on an empty list.
        if (!items.isEmpty()) {
            listView.scrollToPosition(items.size() - 1);
        }
    }

    public boolean isSessionMode() {
        return !recordOnly;
    }

    public void setChattingBackground(String uri, int color) {
        if (!TextUtils.isEmpty(uri)) {
            // The URI's path is decoded as a file. When that yields a drawable, the colour is not
            // used.
            Drawable drawable = Drawable.createFromPath(Uri.parse(uri).getPath());
            if (drawable != null) {
                listView.setBackground(drawable);
                return;
            }
        }
        // A colour of 0 leaves the current background in place.
        if (color != 0) {
            listView.setBackgroundColor(color);
        }
    }

    public void reload(Container container, IMMessage anchor) {
        this.container = container;
        this.anchor = anchor;
        // The list is cleared before loading so the previous session's rows don't stay. The
        // observers stay registered, and belongsHere now checks against the new container.
        items.clear();
        adapter.notifyDataSetChanged();
        loadHistory();
    }

    public void onResume() {
        // 离开期间发送状态或已读状态可能已变化
        adapter.notifyDataSetChanged();
    }

    public void onPause() {
        // Halts any fling in progress.
        listView.stopScroll();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 消息列表没有发起需要结果的页面
    }

    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeRevokeMessage(revokeObserver, false);
        SessionCacheHelper.getInstance().unregister(clearListener);
    }

    private String displayName(IMMessage message) {
        // In a P2P session with a doctor name, every row shows that name; otherwise each row shows
        // the sender's account.
        if (container.sessionType == SessionTypeEnum.P2P && userInfo != null && !TextUtils.isEmpty(userInfo.doctorName)) {
            return userInfo.doctorName;
        }
        return message.getFromAccount();
    }

    /**
     * One per row: the message-type content holder plus the shared time, name, portrait, alert and
     * read-mark views.
     */
    private final class RowHolder extends RecyclerView.ViewHolder {
        final MsgViewHolderBase content;
        final TextView time;
        final TextView nickname;
        final View portraitLeft;
        final View portraitRight;
        final LinearLayout row;
        final View alert;
        final TextView ack;
        final FrameLayout contentFrame;

        RowHolder(View itemView, MsgViewHolderBase content) {
            super(itemView);
            this.content = content;
            time = itemView.findViewById(R.id.message_item_time);
            nickname = itemView.findViewById(R.id.message_item_nickname);
            portraitLeft = itemView.findViewById(R.id.message_item_portrait_left);
            portraitRight = itemView.findViewById(R.id.message_item_portrait_right);
            row = itemView.findViewById(R.id.message_item_row);
            alert = itemView.findViewById(R.id.message_item_alert);
            ack = itemView.findViewById(R.id.message_item_ack);
            contentFrame = itemView.findViewById(R.id.message_item_content);
        }
    }

    private final class MsgAdapter extends RecyclerView.Adapter<RowHolder> {
        /**
         * View type numbers are positions in this list, assigned the first time each holder class
         * is seen. For example, the first class seen gets 0 and the next new class gets 1.
         * onCreateViewHolder maps the number back to the class.
         */
        private final List<Class<? extends MsgViewHolderBase>> viewTypes = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            Class<? extends MsgViewHolderBase> type = MsgViewHolderFactory.getViewHolderByType(items.get(position));
            if (!viewTypes.contains(type)) {
                viewTypes.add(type);
            }
            return viewTypes.indexOf(type);
        }

        @NonNull
        @Override
        public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_message_item, parent, false);
            MsgViewHolderBase content;
            try {
                // Each holder class needs an accessible no-argument constructor. A failure here
                // becomes an IllegalStateException.
                content = viewTypes.get(viewType).newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            FrameLayout frame = itemView.findViewById(R.id.message_item_content);
            // The type-specific view goes inside the row's shared content frame.
            frame.addView(content.create(container, frame));
            return new RowHolder(itemView, content);
        }

        @Override
        public void onBindViewHolder(@NonNull RowHolder holder, int position) {
            final IMMessage message = items.get(position);
            holder.content.bind(message);
            // This is asked after bind, so the holder can decide from the message whether the row
            // is a centred item.
            boolean middle = holder.content.isMiddleItem();
            boolean out = message.getDirect() == MsgDirectionEnum.Out;

            // The first row always shows its time. A later row shows it only when the gap to the
            // row above exceeds TIME_GAP.
            boolean showTime = position == 0 || message.getTime() - items.get(position - 1).getTime() > TIME_GAP;
            holder.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
            // The text is formatted as month-day hour:minute even when the view is hidden.
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(message.getTime())));

            holder.row.setGravity(middle ? Gravity.CENTER_HORIZONTAL : out ? Gravity.END : Gravity.START);
            // The left portrait and the nickname show only for incoming, non-centred rows;
            // outgoing rows show the right portrait.
            holder.portraitLeft.setVisibility(!middle && !out ? View.VISIBLE : View.GONE);
            holder.portraitRight.setVisibility(!middle && out ? View.VISIBLE : View.GONE);
            holder.nickname.setVisibility(!middle && !out ? View.VISIBLE : View.GONE);
            holder.nickname.setText(displayName(message));
            holder.contentFrame.setBackgroundResource(middle ? 0
                    : out ? R.drawable.nim_message_bubble_right : R.drawable.nim_message_bubble_left);

            // The resend alert appears only for failed, non-centred messages.
            holder.alert.setVisibility(!middle && message.getStatus() == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);
            holder.alert.setOnClickListener(v -> {
                // 重发
                NIMClient.getService(MsgService.class).sendMessage(message, true);
                // The local status is set to sending and the row is rebound at its current
                // position, which hides the alert until the status observer reports again.
                message.setStatus(MsgStatusEnum.sending);
                notifyItemChanged(holder.getAdapterPosition());
            });

            // The read mark shows only when enabled, and only on successful outgoing non-centred
            // P2P messages.
            boolean showAck = showReadState && out && !middle && container.sessionType == SessionTypeEnum.P2P
                    && message.getStatus() == MsgStatusEnum.success;
            holder.ack.setVisibility(showAck ? View.VISIBLE : View.GONE);
            holder.ack.setText(message.isRemoteRead() ? "已读" : "未读");
            holder.ack.setOnClickListener(v -> {
                // Listeners are looked up at click time. If none is registered, the click does
                // nothing.
                SessionEventListener listener = ChatLauncher.getSessionListener();
                if (listener != null) {
                    listener.onAckMsgClicked(container.activity, message);
                }
            });

            View.OnClickListener avatarClick = v -> {
                SessionEventListener listener = ChatLauncher.getSessionListener();
                if (listener != null) {
                    listener.onAvatarClicked(container.activity, message);
                }
            };
            View.OnLongClickListener avatarLongClick = v -> {
                SessionEventListener listener = ChatLauncher.getSessionListener();
                if (listener != null) {
                    listener.onAvatarLongClicked(container.activity, message);
                }
                // The long press is always consumed, with or without a listener.
                return true;
            };
            holder.portraitLeft.setOnClickListener(avatarClick);
            holder.portraitRight.setOnClickListener(avatarClick);
            holder.portraitLeft.setOnLongClickListener(avatarLongClick);
            holder.portraitRight.setOnLongClickListener(avatarLongClick);

            holder.contentFrame.setOnClickListener(v -> holder.content.onItemClick());
            holder.contentFrame.setOnLongClickListener(v -> {
                boolean text = message.getMsgType() == MsgTypeEnum.text;
                boolean revocable = canRevoke(message, middle);
                // Returns false, leaving the long press unconsumed, when neither copy nor revoke
                // applies or when the host has long clicks turned off.
                if (!(text || revocable) || !container.proxy.isLongClickEnabled()) {
                    return false;
                }
                AlertDialogBuilder menu = new AlertDialogBuilder(container.activity);
                if (text) {
                    menu.addItem("复制", () -> {
                        ClipboardManager clipboard = (ClipboardManager) container.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setPrimaryClip(ClipData.newPlainText("message", message.getContent()));
                        CommonUtils.showToast(container.activity, "已复制");
                    });
                }
                if (revocable) {
                    menu.addItem("撤回", () -> revoke(message));
                }
                menu.show();
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
