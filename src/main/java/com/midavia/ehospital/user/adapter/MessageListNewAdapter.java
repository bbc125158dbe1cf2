package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.view.View;

import com.midavia.ehospital.data.model.me.NewMessageInfo;
import com.midavia.ehospital.user.R;

import java.util.List;

/**
 * Rows of the message centre: the message row of item_message, with a delete button that slides
 * out from the right (the row's last child, see SlideRecyclerView).
 */
public class MessageListNewAdapter extends BaseListAdapter<NewMessageInfo> {

    private OnMessageDeleteListener onMessageDeleteListener;

    public MessageListNewAdapter(Context context) {
        super(context, R.layout.item_message_list_new);
    }

    public void addData(List<NewMessageInfo> list) {
        addAll(list);
    }

    public void setOnMessageDeleteListener(OnMessageDeleteListener listener) {
        this.onMessageDeleteListener = listener;
    }

    @Override
    protected void bind(Holder holder, NewMessageInfo item) {
        MessageListAdapter.bindMessage(holder, item);
        holder.get(R.id.item_msg_delete).setOnClickListener(v -> {
            if (onMessageDeleteListener != null) {
                onMessageDeleteListener.onDelete(item, v, holder.getAdapterPosition());
            }
        });
    }

    public interface OnMessageDeleteListener {
        void onDelete(NewMessageInfo item, View view, int position);
    }
}
