/*
 * Tests the message list screen for a signed-in user: filtering by read state from a popup menu,
 * marking a message read by opening it, deleting by sliding a row, clearing unread messages, and
 * loading more pages. The list's contents are read straight from the adapter through titles.
 * Refresh and load-more are driven through the refresh layout, with waitFor between steps until
 * the backend's answer shows on screen.
 */
package com.midavia.ehospital.user.ui.activity.me;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.model.me.NewMessageInfo;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.adapter.MessageListNewAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListActivityTest extends MeTestBase {

    /**
     * Lists each adapter item's title with a star appended when its status is 0, which the
     * assertions use as the unread mark. For example, two unread messages give two starred titles.
     */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (NewMessageInfo m : ((MessageListNewAdapter) list.getAdapter()).getData()) {
            titles.add(m.getTitle() + (m.getStatus() == 0 ? "*" : ""));
        }
        return titles;
    }

    /** Drags the row a finger's width to the left, as a user reveals its delete button. */
    private static void slideOpen(RecyclerView list, View row) {
        // Touches the row at its vertical middle and moves from x 300 to 120 in steps of 60, 16 ms
        // apart. The first event is a down, the last an up and the two between are moves, giving a
        // 180 px drag to the left.
        float y = row.getTop() + row.getHeight() / 2f;
        float[] xs = {300, 240, 180, 120};
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, action, xs[i], y, 0));
        }
    }

    @Test
    public void unreadFilterReadOnTapSlideToDeleteAndClearUnread() {
        signIn();
        MessageListActivity screen = open(MessageListActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rv_msg_list);
        waitFor(() -> titles(list).size() == 2);
        assertEquals("[问诊提醒*, 就诊提醒*]", titles(list).toString());
        assertEquals("未读数（2）", text(screen, R.id.tv_msg_num));

        // Opening a message starts the details screen and drops that message's star in the list.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals("[问诊提醒, 就诊提醒*]", titles(list).toString());
        MessageDetailsActivity detailsScreen = open(MessageDetailsActivity.class, details);
        assertEquals("问诊提醒", text(detailsScreen, R.id.message_details_title));
        assertEquals("王医生已接诊，请及时查看回复。", text(detailsScreen, R.id.message_details_content));

        // Menu row 2 switches to all messages. This brings in a third, already read message, and
        // the unread count drops to one.
        pickFromMenu(screen, R.id.tv_msg_num, 2);
        waitFor(() -> titles(list).size() == 3);
        assertEquals("全部", text(screen, R.id.tv_msg_type));
        assertEquals("未读数（1）", text(screen, R.id.tv_msg_num));

        View row = list.findViewHolderForAdapterPosition(2).itemView;
        slideOpen(list, row);
        // A positive horizontal scroll offset shows the row has slid open, exposing its delete
        // button.
        assertTrue(row.getScrollX() > 0);
        row.findViewById(R.id.item_msg_delete).performClick();
        waitFor(() -> titles(list).size() == 2);
        assertEquals("[问诊提醒, 就诊提醒*]", titles(list).toString());

        // load-more moves to page 2 (nothing there) and ends; clearing then reloads from page 1
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        // autoLoadMore returns true when a load starts, and waiting for state None means the load
        // has ended.
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> refresh.getState() == RefreshState.None);
        // Clearing unread marks every message read, so the count reaches zero and no title keeps
        // its star.
        tap(screen, R.id.img_msg_clear);
        waitFor(() -> "未读数（0）".equals(text(screen, R.id.tv_msg_num)));
        assertEquals("[问诊提醒, 就诊提醒]", titles(list).toString());

        // Picking menu row 0 with nothing unread left empties the list and shows the empty view.
        pickFromMenu(screen, R.id.tv_msg_num, 0);
        waitFor(() -> screen.findViewById(R.id.mMessageEmpty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
        signIn();
        MessageListActivity screen = open(MessageListActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.rv_msg_list);
        waitFor(() -> titles(list).size() == 2);
        // One message a page, so the three seeded messages ("全部") take three pages.
        Field pageSize = MessageListActivity.class.getDeclaredField("pageSize");
        // The field is private, so it is opened by reflection. The following menu pick reloads
        // page 1 with the new size.
        pageSize.setAccessible(true);
        pageSize.setInt(screen, 1);
        SmartRefreshLayout refresh = screen.findViewById(R.id.refreshLayout);
        pickFromMenu(screen, R.id.tv_msg_num, 2);
        waitFor(() -> titles(list).size() == 1 && refresh.getState() == RefreshState.None);

        // The first load-more finds no server; the second must ask for page 2 again.
        BackendStub gone = new BackendStub();
        String url = AppConfig.getBaseUrl();
        AppConfig.setBaseUrl(gone.start());
        gone.stop();
        assertTrue(refresh.autoLoadMore());
        waitFor(() -> refresh.getState() == RefreshState.None);
        AppConfig.setBaseUrl(url);
        assertTrue(refresh.autoLoadMore());
        // The retry adds one message, the second in order, which is what page 2 holds at one
        // message per page.
        waitFor(() -> titles(list).size() == 2);
        assertEquals("[问诊提醒*, 就诊提醒*]", titles(list).toString());
    }
}
