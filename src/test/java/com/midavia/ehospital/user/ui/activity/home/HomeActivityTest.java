/*
 * Exercises HomeActivity under Robolectric on top of HomeTabsTestBase, which supplies the home
 * field, sign-in, waiting, toast, text and backend helpers. start optionally signs in, builds a
 * screen and records its controller so closeHome can pause, stop and destroy every screen a test
 * made. It also drains the activity starts made on opening, so next() returns only starts the test
 * itself causes. Most tests act through events that fire sends as if from the open consult
 * mini-program. They then check started activities, dialogs, toasts, login state, badges, calendar
 * writes, or events collected by this instance's EventBus subscribers.
 */
package com.midavia.ehospital.user.ui.activity.home;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mobstat.StatService;
import com.flyco.tablayout.CommonTabLayout;
import com.midavia.ehospital.data.bus.RefillEvent;
import com.midavia.ehospital.data.event.LogoutEvent;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.data.ui.activity.PermissionsActivity;
import com.midavia.ehospital.im.business.session.activity.ChatActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.service.ForegroundService;
import com.midavia.ehospital.user.ui.activity.ScreenTests;
import com.midavia.ehospital.user.ui.activity.login.LoginActivity;
import com.midavia.ehospital.user.ui.activity.me.ShareAppActivity;
import com.midavia.ehospital.user.ui.fragment.HomeNewFragment;
import com.midavia.ehospital.user.ui.fragment.HomeTabsTestBase;
import com.midavia.ehospital.user.ui.fragment.PatientFragment;
import com.midavia.ehospital.user.ui.fragment.PersonCenterFragment;
import com.midavia.ehospital.user.ui.fragment.YiPuFragment;
import com.netease.nimlib.sdk.StubIM;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.DeleteStatement;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowContentResolver.Statement;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.dcloud.feature.sdk.DCUniMPSDK;
import q.rorbin.badgeview.QBadgeView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends HomeTabsTestBase {

    /**
     * Every controller built by start, including screens that later finished, so each is torn down
     * after the test.
     */
    private final List<ActivityController<HomeActivity>> screens = new ArrayList<>();
    /**
     * Events received by the two subscribers, in arrival order; filled only while a test has
     * registered this instance.
     */
    private final List<Object> posted = new ArrayList<>();

    private void start(String phone) {
        if (phone != null) {
            // A null phone starts the screen without signing in, leaving any session the test set
            // up itself.
            signIn(phone);
        }
        screens.add(Robolectric.buildActivity(HomeActivity.class).setup());
        home = screens.get(screens.size() - 1).get();
        waitFor(() -> true);
        // getNextStartedActivity removes what it returns, so looping until null empties the queue.
        while (next() != null) {
            // drops the battery-optimisation request
        }
    }

    @After
    public void closeHome() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<HomeActivity> c : screens) {
            c.pause().stop().destroy();
        }
    }

    @Subscribe
    public void on(RefillEvent e) {
        posted.add(e);
    }

    @Subscribe
    public void on(LogoutEvent e) {
        posted.add(e);
    }

    /** The open mini-program sends an event, as uni.sendNativeEvent does. */
    private static void fire(String event, String json) throws Exception {
        // The JSON may use single quotes, which org.json's parser accepts.
        DCUniMPSDK.getInstance().fireEvent("__UNI__CONSULT", event, new JSONObject(json));
        waitFor(() -> true);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs the tasks that come due,
        // which is how delayed steps are reached without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private int badge(int target) {
        // Relies on the layout giving the target's parent a QBadgeView as its second child; any
        // other layout fails with a cast or index error.
        return ((QBadgeView) ((ViewGroup) home.findViewById(target).getParent()).getChildAt(1)).getBadgeNumber();
    }

    /**
     * Matches shown dialogs that contain a TextView with the given id and, when text is non-null,
     * exactly that text. A null text matches on the id alone.
     */
    private static List<Dialog> dialogs(int viewId, String text) {
        List<Dialog> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView v = d.findViewById(viewId);
            if (v != null && (text == null || text.equals(v.getText().toString()))) {
                out.add(d);
            }
        }
        return out;
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fourTabsShowTheirPages_backTwiceLeaves() {
        start(null);
        CommonTabLayout tabs = home.mTabLayout;
        ViewPager pager = home.mViewPager;
        String[] titles = {"首页", "医普", "就诊卡", "我的"};
        Class<?>[] pages = {HomeNewFragment.class, YiPuFragment.class, PatientFragment.class, PersonCenterFragment.class};
        // Counting down from 3 means each click moves away from the current page. Clicking tab 0
        // first would leave the pager where it already is.
        for (int i = 3; i >= 0; i--) {
            assertEquals(titles[i], tabs.getTitleView(i).getText().toString());
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(i).performClick();
            waitFor(() -> true);
            assertEquals(i, pager.getCurrentItem());
            assertTrue(pages[i].isInstance(((FragmentPagerAdapter) pager.getAdapter()).getItem(i)));
        }

        // Three seconds of main-looper time pass before the first back press. That press only
        // toasts, and the second one finishes the screen.
        idle(3000);
        home.onBackPressed();
        assertEquals("再次点击返回退出应用", toast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void startSetsTagsCachesMiniProgramsStartsServiceAndStats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JPushInterface.setTags(app, 0, null);
        // The private static started flag and the push tags are reset first, so the assertions
        // reflect this start and not an earlier test's.
        Field started = StatService.class.getDeclaredField("started");
        started.setAccessible(true);
        started.set(null, false);
        start("13800000002");
        assertEquals(Collections.singleton("user_release_z2"), JPushInterface.getCurrentTags());
        assertEquals(ForegroundService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(StatService.isStarted());
        // Polled until the cached entry for this mini-program id holds the expected version, since
        // the cache is written after a server answer.
        waitFor(() -> app.getSharedPreferences("UniAppInfo", 0).getString("__UNI__SEARCH", "").contains("1.1.0"));
    }

    @Test
    public void unreadCountOnHomeAndCentreBadges() {
        signIn();
        start(null);
        // The same unread count of 2 is expected on the home tab's news button and, after
        // switching to tab 3, on the centre's message view.
        waitFor(() -> badge(R.id.home_top_news_btn) == 2);
        home.selectTab(3);
        waitFor(() -> badge(R.id.mMessage) == 2);
    }

    @Test
    public void changedAgreement_declineLeaves_agreeDismissesWhenAccepted() {
        signIn();
        start(null);
        // Signing in with the default account leads to an agreement dialog with this title after
        // start.
        waitFor(() -> dialogs(R.id.first_agreement_dialog_title, "用户服务协议").size() == 1);
        Dialog dialog = dialogs(R.id.first_agreement_dialog_title, null).get(0);
        assertTrue(((TextView) dialog.findViewById(R.id.first_agreement_dialog_content)).getText().toString().startsWith("欢迎使用"));
        ScreenTests.tap(dialog.findViewById(R.id.first_agreement_dialog_not));
        // Declining the changed agreement finishes the home screen.
        assertTrue(home.isFinishing());

        start(null);
        // The first dialog stays in the shown list, so the second start is detected by the count
        // reaching 2 and its dialog is taken at index 1.
        waitFor(() -> dialogs(R.id.first_agreement_dialog_title, null).size() == 2);
        Dialog again = dialogs(R.id.first_agreement_dialog_title, null).get(1);
        ScreenTests.tap(again.findViewById(R.id.first_agreement_dialog_ok));
        waitFor(() -> !again.isShowing());
        // Accepting must be recorded by the server as agreement version 2 for this account.
        assertEquals(2, backend.accountOf(PHONE).getAsJsonObject("agreed").get("u_service_agreement").getAsInt());
    }

    @Test
    public void a403LogsOutOnce() {
        signIn();
        start(null);
        EventBus.getDefault().register(this);
        idle(600_000); // past earlier tests' logouts
        // A "500" string posted on the bus leaves the session alone.
        EventBus.getDefault().post("500");
        assertTrue(UserLogin.get().getLoginState());
        EventBus.getDefault().post("403");
        // Two "403" posts in a row must log out and post exactly one event, so the duplicate is
        // ignored.
        EventBus.getDefault().post("403");
        waitFor(() -> true);
        assertFalse(UserLogin.get().getLoginState());
        assertEquals(1, posted.size());
    }

    @Test
    public void logOutEvent_400OpensLogin_elseLogsOut() throws Exception {
        start("13800000002");
        fire("LogOutEvent", "{'code':'400'}");
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // Code 400 opens LoginActivity for result with request code 111 and the login_400 path,
        // and keeps the session.
        assertEquals(111, login.requestCode);
        assertEquals("login_400", login.intent.getStringExtra("start_from_path"));
        assertTrue(UserLogin.get().getLoginState());

        // Any other code, here 401, logs out instead.
        fire("LogOutEvent", "{'code':'401'}");
        assertFalse(UserLogin.get().getLoginState());
    }

    @Test
    public void shareAndPermissionEventsOpenScreens() throws Exception {
        start("13800000002");
        fire("ToShareActivity", "{}");
        assertEquals(ShareAppActivity.class.getName(), next().getComponent().getClassName());

        fire("CheckPermissionEvent", "{'operateEvent':'CalendarEvent'}");
        Intent ask = next();
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // A CalendarEvent check asks for both calendar permissions, with a hint mentioning 日历.
        assertArrayEquals(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR},
                ask.getStringArrayExtra("permissionsArray"));
        assertTrue(ask.getStringExtra("dialogHint").contains("日历"));
        fire("CheckPermissionEvent", "{'operateEvent':'Other'}");
        // An unknown operateEvent still starts an activity, but without a permission array.
        assertNull(next().getStringArrayExtra("permissionsArray"));
    }

    @Test
    public void refreshEventReloadsCardsTabAndBadges() throws Exception {
        start(null);
        home.selectTab(2);
        // Tab 2 first shows its login prompt, since start(null) did not sign in.
        waitFor(() -> home.findViewById(R.id.patient_login_now_layout).getVisibility() == View.VISIBLE);
        signIn();
        fire("onRefreshEvent", "{}");
        // After signing in, the refresh event alone must reload the card number and the unread
        // badge.
        waitFor(() -> home.findViewById(R.id.patient_tv_card_num) != null && "C0001001".equals(text(home, R.id.patient_tv_card_num)));
        waitFor(() -> badge(R.id.home_top_news_btn) == 2);
    }

    @Test
    public void imLoginEvent_signsIn_failureShown() throws Exception {
        start("13800000002");
        // StubIM is reset before each event, so its account is null unless this event's login
        // succeeded.
        StubIM.reset();
        UserLogin.get().setYxToken("yx-u1002");
        fire("IMLoginEvent", "{}");
        waitFor(() -> "u1002".equals(StubIM.account()));
        assertEquals(1, dialogs(android.R.id.message, "登录成功").size());

        StubIM.reset();
        UserLogin.get().setYxToken("");
        fire("IMLoginEvent", "{}");
        // With an empty token the IM login fails, the failure is toasted with this prefix, and no
        // account is set.
        waitFor(() -> toast() != null && toast().startsWith("云信登录失败："));
        assertNull(StubIM.account());
    }

    @Test
    public void consultEvents_chatsOpen_emptyAccountRefused_refill() throws Exception {
        start("13800000001");
        EventBus.getDefault().register(this);
        // With a msg the refill event only toasts it; without one it posts a RefillEvent instead.
        fire("TextConsultationRefillNoPayEvent", "{'msg':'请先支付'}");
        assertEquals("请先支付", toast());
        assertTrue(posted.isEmpty());
        fire("TextConsultationRefillNoPayEvent", "{}");
        assertTrue(posted.get(0) instanceof RefillEvent);

        // ImageTextChatEvent opens ChatActivity with the account and a consult model built from
        // status and ConsultId. Without status and refillStatus, nothing is started.
        fire("ImageTextChatEvent", "{'account':'d2001','ConsultId':'c3001','status':'2','refillStatus':'0'}");
        Intent chat = next();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("d2001", chat.getStringExtra("account"));
        UserChatInfoModel consult = (UserChatInfoModel) chat.getSerializableExtra("userinfo");
        assertEquals("2 c3001", consult.patientType + " " + consult.id);
        fire("ImageTextChatEvent", "{'account':'d2001','ConsultId':'c3001'}");
        assertNull(next());

        fire("ChatEvent", "{'account':'d2002','patientId':'p1'}");
        chat = next();
        assertEquals("d2002", chat.getStringExtra("account"));
        assertEquals("p1", ((UserChatInfoModel) chat.getSerializableExtra("userinfo")).patientId);
        // ChatEvent with an empty account starts nothing and toasts instead.
        fire("ChatEvent", "{'account':''}");
        assertNull(next());
        assertEquals("用户信息不存在", toast());
    }

    /** A reminder per drug, the drug's name as its id. */
    private static String reminders(int tag, String... drugs) {
        StringBuilder s = new StringBuilder();
        for (String d : drugs) {
            // The comma is added only once the builder holds an entry. For example, reminders(1,
            // "vitc") yields {'tag':1,'data':[{'id':'vitc','drugName':'vitc',...}]}.
            s.append(s.length() > 0 ? "," : "").append(String.format("{'id':'%s','drugName':'%s',"
                    + "'reminderDate':1767225600000,'reminderTime':'08:30','singleDse':'1片'}", d, d));
        }
        return "{'tag':" + tag + ",'data':[" + s + "]}";
    }

    /**
     * Keeps only calendar-event statements, in order: an insert yields its title and a delete its
     * first selection argument. Any other statement type on that URI would fail the cast.
     */
    private static List<String> events(List<? extends Statement> done) {
        List<String> out = new ArrayList<>();
        for (Statement s : done) {
            if (s.getUri().equals(CalendarContract.Events.CONTENT_URI)) {
                out.add(s instanceof InsertStatement ? ((InsertStatement) s).getContentValues().getAsString("title")
                        : ((DeleteStatement) s).getSelectionArgs()[0]);
            }
        }
        return out;
    }

    @Test
    public void calendarEvent_adds_tag1Replaces_noneWithoutPermission() throws Exception {
        start("13800000002");
        ShadowContentResolver calendar = shadowOf(home.getContentResolver());
        // The cursor makes the calendar lookup find a row whose id column reads 1; close does
        // nothing, so the cursor can be queried again.
        calendar.setCursor(CalendarContract.Calendars.CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public long getLong(int column) {
                return 1;
            }

            @Override
            public void close() {
            }
        });
        fire("CalendarEvent", reminders(0, "amox"));
        // Without calendar permissions, a reminder event writes nothing.
        assertTrue(calendar.getInsertStatements().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        fire("CalendarEvent", reminders(0, "amox", "ibu"));
        assertEquals(Arrays.asList("amox", "ibu"), events(calendar.getInsertStatements()));
        fire("CalendarEvent", reminders(1, "vitc"));
        // Tag 1 deletes the earlier events by their titles before inserting the new one; the
        // insert list is cumulative.
        assertEquals(Arrays.asList("amox", "ibu"), events(calendar.getDeleteStatements()));
        assertEquals(Arrays.asList("amox", "ibu", "vitc"), events(calendar.getInsertStatements()));
    }

    @Test
    public void notifyForwarded_toUniAppClosesThenOpensTarget() throws Exception {
        start("13800000002");
        DCUniMPSDK sdk = DCUniMPSDK.getInstance();
        sdk.openUniMP(home, "__UNI__CONSULT", "pages/consult/list", null);
        fire("NotifyMessageEvent", "{'title':'新消息'}");
        DCUniMPSDK.SentEvent sent = sdk.getSentEvents().get(sdk.getSentEvents().size() - 1);
        // With a mini-program open, a notification is forwarded to it as a JPushEvent carrying the
        // same title.
        assertEquals("__UNI__CONSULT JPushEvent", sent.appid + " " + sent.event);
        assertEquals("新消息", new JSONObject(sent.data.toString()).getString("title"));

        fire("ToUniAppEvent", "{'packageName':'__UNI__REGISTER','arguments':{'deptId':'7'}}");
        // ToUniAppEvent first closes the running mini-program, and the target opens only after 2 s
        // of looper time, with the given arguments.
        assertNull(sdk.getRunningAppid());
        idle(2000);
        assertEquals("__UNI__REGISTER", sdk.getRunningAppid());
        assertEquals("7", sdk.getRunningArguments().getString("deptId"));
    }
}
