/*
 * Checks the personal-centre tab, the all-services screen, the older HomeFragment and the
 * message-list fragment against the backend used by HomeTabsTestBase. Several tests tap the same
 * control before and after signIn or a LogoutEvent to show that login state is read at tap time,
 * with LoginActivity as the fallback. The message-list test holds the backend's monitor to keep
 * one filter's request pending while it switches to another, so that only the later filter's rows
 * are kept.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.home.MoreFunctionActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.AccountManagerActivity;
import com.midavia.ehospital.user.ui.activity.me.MessageDetailsActivity;
import com.midavia.ehospital.user.ui.activity.me.MessageListActivity;
import com.midavia.ehospital.user.ui.activity.me.SettingActivity;
import com.midavia.ehospital.user.ui.activity.other.AiGuideWebViewActivity;
import com.midavia.ehospital.user.uniapp.UniAppLauncher;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CentreAndServicesTest extends HomeTabsTestBase {

    @Test
    public void personalCentreFollowsTheLoginAndOpensItsFunctions() {
        signIn();
        openHome(3);
        // The function list filling to 2 is the sign that the tab's data has loaded.
        waitFor(() -> count(home, R.id.functionRecyclerView) == 2);
        assertEquals("小张", text(home, R.id.tv_user_account));
        assertEquals(View.GONE, home.findViewById(R.id.login_tv).getVisibility());
        View message = home.findViewById(R.id.mMessage);
        // The badge view sits as the second child of the message icon's parent; its number must
        // reach 2.
        waitFor(() -> ((QBadgeView) ((ViewGroup) message.getParent()).getChildAt(1)).getBadgeNumber() == 2);

        RecyclerView functions = home.findViewById(R.id.functionRecyclerView);
        tapItem(functions, 0);
        // The first function opens a mini-program at once rather than starting an activity.
        assertEquals("__UNI__CONSULT pages/consult/list", runningMiniProgram());
        tap(home, R.id.edit_personal_information_tv);
        assertEquals(AccountManagerActivity.class.getName(), started(home));
        tap(home, R.id.mMessage);
        assertEquals(MessageListActivity.class.getName(), started(home));
        tap(home, R.id.mSetting);
        assertEquals(SettingActivity.class.getName(), started(home));

        // The stored login is cleared before the event is posted, so whatever the event triggers
        // reads a signed-out user.
        UserLogin.get().clear();
        EventBus.getDefault().post(LogoutEvent.create());
        waitFor(() -> home.findViewById(R.id.login_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.tv_user_account).getVisibility());
        tap(home, R.id.mMessage);
        // After logout the message entry leads to login instead of the list.
        assertEquals(LoginActivity.class.getName(), started(home));
        tap(home, R.id.login_tv);
        assertEquals(LoginActivity.class.getName(), started(home));
    }

    @Test
    public void allServicesListsTheGroupsAndRefreshesOnPull() {
        MoreFunctionActivity services = open(MoreFunctionActivity.class, null);
        waitFor(() -> count(services, R.id.rv_function_list) == 2);
        assertEquals("全部服务", text(services, R.id.title_bar_title));
        RecyclerView groups = services.findViewById(R.id.rv_function_list);
        tapItem(groups, 0);
        // The first group's items live in a nested RecyclerView inside its row, so they are
        // reached through that row's view holder.
        RecyclerView first = groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_group_function_list);
        tapItem(first, 0);
        // Before signIn this item leads to login, while the next item opens the web screen with no
        // login.
        assertEquals("预约挂号 needs login", LoginActivity.class.getName(), started(services));
        tapItem(first, 1);
        assertEquals("疫苗预约", WebViewActivity.class.getName(), started(services));
        signIn();
        // The same item tapped after signIn opens the mini-program, which shows that login is
        // checked at each tap.
        tapItem(first, 0);
        assertEquals("__UNI__REGISTER pages/register/index", runningMiniProgram());
        tapItem(groups.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_group_function_list), 0);
        Intent guide = awaitStarted(services, AiGuideWebViewActivity.class);
        // The guide URL gets the signed-in user's id appended as a query parameter.
        assertTrue(guide.getExtras().getString("url").endsWith("pages/guide.html?userId=u1001"));

        SmartRefreshLayout refresh = services.findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // After the refresh there are still 2 groups, so reloaded data replaces the list rather
        // than adding to it.
        waitFor(() -> refresh.getState() == RefreshState.None);
        assertEquals(2, count(services, R.id.rv_function_list));
    }

    /** HomeFragment is opened by no screen; hosted, it works, and drops what arrives after the user left. */
    @Test
    public void oldHomePageOpensDoctorsAndScannedPatientLinks() {
        // Hosting and leaving once while signed out checks that answers arriving after the user
        // left are dropped.
        hostAndLeave(new HomeFragment());
        signIn();
        // With the camera already granted, the scan button goes straight to the capture screen for
        // a result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppCompatActivity host = host(new HomeFragment());
        waitFor(() -> count(host, R.id.home_my_doctor_list) == 2 && count(host, R.id.home_function_list) == 5);
        assertEquals(10, count(host, R.id.home_today_headline_list));
        tapItem(host.findViewById(R.id.home_function_list), 3);
        // Function 3 is not yet available and only shows a toast.
        assertEquals("finish 0", "功能开发中", toast());
        tapItem(host.findViewById(R.id.home_my_doctor_list), 0);
        // The doctor row builds the main mini-program path from the doctor id, a sour value of 4
        // and the org code.
        assertEquals(UniAppLauncher.MAIN_UNI_ID + " /pagesA/pages/WechatConsultation/docter?docId=d2001&sour=4&orgCode=ORG001",
                runningMiniProgram());

        tap(host, R.id.home_top_scan_btn);
        Intent scan = shadowOf(host).getNextStartedActivityForResult().intent;
        // A scanned link whose hospitalId differs from the app's hospital is rejected with a
        // toast.
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent",
                "https://scan.platform.example/p?hospitalId=1&patiName=A"));
        waitFor(() -> true);
        assertEquals("与当前医院不匹配", toast());
        tap(host, R.id.home_top_scan_btn);
        scan = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent",
                "https://scan.platform.example/p?hospitalId=6456081924657035264&patiName=A&idCard=110"));
        waitFor(() -> true);
        // A matching link turns idCard and patiName into encoded JSON in iteStr, with typ=1
        // appended.
        assertTrue(runningMiniProgram().contains("addWatchPeople?iteStr=" + Uri.encode("{\"idCard\":\"110\",\"patiName\":\"A\"}") + "&typ=1"));
    }

    @Test
    public void messageListFollowsTheFilterAndOpensOneAsRead() {
        signIn();
        // Filter 1 starts on unread messages: one row, and the counter shows 1.
        AppCompatActivity host = host(MessageListFragment.newInstance(1));
        SmartRefreshLayout refresh = host.findViewById(R.id.refreshLayout);
        waitFor(() -> count(host, R.id.msg_list) == 1 && refresh.getState() == RefreshState.None);
        assertEquals("未读数（1）", text(host, R.id.msg_num));

        synchronized (backend) { // the stand-in answers under its lock: 已读 stays in flight
            pickFromMenu(host, R.id.msg_type_holder, 1); // 已读
            // Waiting for Refreshing inside the lock ensures the first filter's request has been
            // sent before the second filter is chosen.
            waitFor(() -> refresh.getState() == RefreshState.Refreshing);
            pickFromMenu(host, R.id.msg_type_holder, 2); // 全部
        }
        // Only the later filter's answer may fill the list: 2 rows, not the single row from the
        // unread filter.
        waitFor(() -> count(host, R.id.msg_list) == 2);

        RecyclerView list = host.findViewById(R.id.msg_list);
        row(list, 0).performClick(); // unread: opens once marked read
        tapItem(list, 1); // read: opens at once
        awaitStarted(host, MessageDetailsActivity.class);
        // Opening the unread row marks it read, so its unread dot ends GONE.
        waitFor(() -> row(list, 0).findViewById(R.id.item_message_unread).getVisibility() == View.GONE);
    }
}
