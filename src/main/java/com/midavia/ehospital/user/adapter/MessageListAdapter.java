/*
 * Binds message rows of item_message (title, content and an unread dot) through a static helper
 * that the delete-enabled message list also calls.
 */
package com.midavia.ehospital.user.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.midavia.ehospital.data.model.me.MessageInfo;
import com.midavia.ehospital.user.R;

public class MessageListAdapter extends BaseListAdapter<MessageInfo> {

    public MessageListAdapter(Context context) {
        super(context, R.layout.item_message);
    }

    @Override
    protected void bind(Holder holder, MessageInfo item) {
        bindMessage(holder, item);
    }

    /** Fills a message row of item_message; the dot shows while it is unread. */
    static void bindMessage(Holder holder, MessageInfo item) {
        ((TextView) holder.get(R.id.item_message_title)).setText(item.getTitle());
        ((TextView) holder.get(R.id.item_message_content)).setText(item.getContent());
        // Status 0 shows the dot; any other value, such as 1, hides it with GONE so it takes no
        // space in the row.
        holder.get(R.id.item_message_unread).setVisibility(item.getStatus() == 0 ? View.VISIBLE : View.GONE);
    }
}
