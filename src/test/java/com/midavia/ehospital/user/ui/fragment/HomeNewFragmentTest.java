/*
 * Tests the newer home tab opened through HomeActivity: content from the server, what each
 * function, banner page, recommend slot, marquee item and floating ball opens, how a logged-out
 * tap is redirected, and the two-step scan through the permission screen and then the capture
 * screen. openLoaded waits for the function list to hold two items, and every test here except the
 * last uses this as the sign that the first load has landed. The last test builds, recreates and
 * destroys HomeActivity while holding the backend's monitor, so the home page's loads are answered
 * only after their screen is gone, and then calls settle.
 */
package com.midavia.ehospital.user.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.data.ui.activity.WebViewActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.ui.activity.home.HomeActivity;
import com.midavia.ehospital.user.ui.activity.home.MoreFunctionActivity;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.MessageListActivity;
import com.midavia.ehospital.data.view.marqueeview.MarqueeView;
import com.yzq.zxinglibrary.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeNewFragmentTest extends HomeTabsTestBase {

    private void openLoaded() {
        openHome(0);
        // The lower function list is the one awaited; the top list holding 5 is checked
        // separately.
        waitFor(() -> count(home, R.id.home_rv_function_list) == 2);
    }

    @Test
    public void homePageShowsTheServersContentAndOpensEachKindOfFunction() throws Exception {
        signIn();
        openLoaded();
        assertEquals(5, count(home, R.id.home_rv_top_function_list));
        assertEquals("为您推荐", text(home, R.id.home_tv_title_home_recommend));
        assertEquals("不知道挂哪个科？", text(home, R.id.home_tv_home_recommend_introduce_1));
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_marqueeView_layout).getVisibility());
        // The floating ball shows only when signed in, and it appears after its own load.
        waitFor(() -> home.findViewById(R.id.home_floating_ball).getVisibility() == View.VISIBLE);
        assertTrue("update offered", dialogShows("大小：28.6M"));

        RecyclerView functions = home.findViewById(R.id.home_rv_top_function_list);
        tapItem(functions, 0);
        assertEquals("__UNI__REGISTER pages/register/index", runningMiniProgram());
        // The launch arguments carry the session token, the hospital id, the client type and the
        // function's name as pageName.
        JSONObject args = DCUniMPSDK.getInstance().getRunningArguments();
        assertEquals(UserLogin.get().getToken(), args.getString("token"));
        assertEquals("6456081924657035264", args.getString("hospitalId"));
        assertEquals("ANDROID", args.getString("clientType"));
        assertEquals("预约挂号", args.getString("pageName"));

        tapItem(functions, 3);
        assertNull("isUniApplets 2 opens nothing", started(home));
        tapItem(functions, 4);
        assertEquals(MoreFunctionActivity.class.getName(), started(home));
        tapItem(functions, 2);
        assertEquals(WebViewActivity.class.getName(), started(home));

        tap(home, R.id.home_top_search_btn);
        waitFor(() -> "__UNI__SEARCH pages/search/index".equals(runningMiniProgram()));
        tap(home, R.id.home_rl_recommend_layout_4);
        assertEquals(WebViewActivity.class.getName(), started(home));
        tap(home, R.id.home_tv_more_function_btn);
        assertEquals(MoreFunctionActivity.class.getName(), started(home));
        tap(home, R.id.home_top_news_btn);
        assertEquals(MessageListActivity.class.getName(), started(home));

        // The banner's first child holds the page views, so children 0 and 1 are the first and
        // second banner pages.
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        pages.getChildAt(1).performClick();
        assertEquals("__UNI__REGISTER", DCUniMPSDK.getInstance().getRunningAppid());
        // The first banner page opens the web screen; the extras are stringified so a failure
        // prints them.
        pages.getChildAt(0).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("pages/news.html"));
    }

    @Test
    public void loggedOutTapsOnFlaggedFunctionsAskForLogin() {
        openLoaded();
        tapItem(home.findViewById(R.id.home_rv_top_function_list), 0);
        // A function flagged as needing login starts no mini-program when signed out and leads to
        // login instead.
        assertNull(runningMiniProgram());
        assertEquals(LoginActivity.class.getName(), started(home));
        tap(home, R.id.home_rl_recommend_layout_3);
        assertEquals(LoginActivity.class.getName(), started(home));
        tap(home, R.id.home_rl_recommend_layout_2);
        assertEquals("疫苗预约 needs no login", WebViewActivity.class.getName(), started(home));
        ViewGroup pages = (ViewGroup) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        pages.getChildAt(1).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));
        // The floating ball stays GONE when signed out.
        assertEquals(View.GONE, home.findViewById(R.id.home_floating_ball).getVisibility());
    }

    @Test
    public void scanAsksForTheCameraThenShowsTheScannedText() {
        signIn();
        openLoaded();
        tap(home, R.id.home_top_scan_btn);
        Intent permission = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), permission.getComponent().getClassName());
        // The permission screen answers RESULT_OK with no data, and that alone leads on to the
        // capture screen.
        shadowOf(home).receiveResult(permission, Activity.RESULT_OK, null);
        waitFor(() -> true);
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("codedContent", "HOSP-42"));
        waitFor(() -> true);
        // The scanned text is shown in a dialog as it was received.
        assertTrue(dialogShows("扫描结果为：HOSP-42"));
    }

    @Test
    public void marqueeItemOpensItsTextAndTheBallsOpenTheirPages() {
        signIn();
        openLoaded();
        MarqueeView marquee = home.findViewById(R.id.home_marqueeView);
        marquee.getCurrentView().performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("春节期间门诊时间调整：初一至初三仅开放急诊。",
                ((TextView) notice.findViewById(R.id.marquee_view_content)).getText().toString());
        // The OK button dismisses the notice dialog.
        notice.findViewById(R.id.marquee_view_ok).performClick();
        assertFalse(notice.isShowing());

        waitFor(() -> home.findViewById(R.id.home_diagnosis).getVisibility() == View.VISIBLE);
        tap(home, R.id.home_diagnosis);
        waitFor(() -> "__UNI__CONSULT pages/visit/index".equals(runningMiniProgram()));
        // Moves the main looper's clock forward 20 seconds so posts delayed within that span run;
        // the hidden bar is expected only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        waitFor(() -> home.findViewById(R.id.home_hidden_bar).getVisibility() == View.VISIBLE);
    }

    @Test
    public void recommendSlotsTheGroupLeavesEmptyOpenNothing() throws Exception {
        JsonArray slots = serverData().getAsJsonObject("recommend").getAsJsonArray("14").get(0)
                .getAsJsonObject().getAsJsonArray("functionConfs");
        // Index 3 is removed before index 2 so the second removal still hits the original third
        // item; in the other order the old fourth item would shift down to 2.
        slots.remove(3);
        slots.remove(2);
        signIn();
        openLoaded();
        waitFor(() -> "为您推荐".equals(text(home, R.id.home_tv_title_home_recommend)));
        tap(home, R.id.home_rl_recommend_layout_3);
        tap(home, R.id.home_rl_recommend_layout_4);
        // With those slots gone from the group, tapping their layouts starts nothing.
        assertNull(started(home));
    }

    @Test
    public void homePageOutlivesItsScreenRebuiltOnAnotherTabAndDropsAnswersAfterItIsClosed() {
        ActivityController<HomeActivity> turned = Robolectric.buildActivity(HomeActivity.class).setup();
        // The screen is turned to tab 1 before it is recreated, so the rebuilt screen does not
        // open on the home page.
        turned.get().selectTab(1);
        waitFor(() -> true);
        turned.recreate(); // the home page starts before it is first shown
        synchronized (backend) { // the stand-in answers under its lock: the loads stay in flight
            ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The screen is destroyed while the monitor is still held, so every answer to its
            // loads arrives after it is gone.
            screen.pause().stop().destroy();
        }
        settle();
    }
}
