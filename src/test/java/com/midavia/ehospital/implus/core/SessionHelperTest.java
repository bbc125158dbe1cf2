/*
 * Drives the chat screen end to end under Robolectric. setUp logs in to a BackendStub through
 * ApiClient, stores the token and user id, logs in to the stubbed IM SDK, and builds a plain home
 * activity to launch from. Each test starts a session through SessionHelper, opens ChatActivity
 * from the intent home started, acts on real views, and checks both the screen and StubIM's local
 * and server message stores. Helpers read views, lay out the message list to collect row texts,
 * and poll the main looper until a condition holds. tearDown stops the stub, resets StubIM and
 * closes any open mini program.
 */
package com.midavia.ehospital.implus.core;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.midavia.ehospital.backend.BackendStub;
import com.midavia.ehospital.common.callback.ApiCallbacks;
import com.midavia.ehospital.common.model.CodeJSResponse;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.data.model.me.UserInfo;
import com.midavia.ehospital.data.utils.BroadcastHelper;
import com.midavia.ehospital.im.business.session.activity.ChatActivity;
import com.midavia.ehospital.im.kit.ChatLauncher;
import com.midavia.ehospital.implus.ui.activity.MessageHistoryActivity;
import com.midavia.ehospital.user.R;
import com.midavia.ehospital.user.receiver.ChatBroadcastReceiver;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StubIM;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.dcloud.feature.sdk.DCUniMPSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionHelperTest {
    private static final String DOCTOR = "d2001";
    /**
     * The exact text the status line shows once a consultation has ended.
     */
    private static final String CLOSING = "尊敬的患者朋友，本次健康咨询已结束，如您有其他问题需要咨询，可重新发起咨询，谢谢您的谅解与配合！";

    private BackendStub backend;
    private AppCompatActivity home;
    /**
     * Set by openChat and read by every view helper, so openChat must run before any of them.
     */
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        backend = new BackendStub();
        AppConfig.setBaseUrl(backend.start());
        CodeJSResponse captcha = new Gson().fromJson("{\"ret\":0,\"ticket\":\"t\",\"randstr\":\"r\"}", CodeJSResponse.class);
        final List<BaseResult<UserInfo>> login = new ArrayList<>();
        // Logs in against the stub to get a server-issued token for the later consultation
        // requests.
        ApiClient.getInstance().loginByPassword("13800000001", "abc12345", captcha, this,
                new ApiCallbacks.ResultCallback<BaseResult<UserInfo>>() {
                    @Override
                    public void onSuccess(BaseResult<UserInfo> result) {
                        login.add(result);
                    }
                });
        waitFor(() -> !login.isEmpty());
        UserLogin.get().setToken(login.get(0).getToken()).setUserId("u1001");
        // The callbacks are left empty; the tests do not wait on the IM login result.
        ChatLauncher.login(new LoginInfo("u1001", "yx-u1001"), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
        home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        backend.stop();
        StubIM.reset();
        // Closes any mini program a test opened, so the next test starts without one.
        DCUniMPSDK.getInstance().closeCurrentApp();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 300 rounds of 10 ms, about three seconds, idling the main looper each round,
        // then asserts once more so a timeout fails with "condition not met".
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met", condition.getAsBoolean());
    }

    private void openChat() {
        // Takes the intent SessionHelper started from home, builds the chat activity from it, then
        // idles so its startup work runs.
        Intent intent = shadowOf(home).getNextStartedActivity();
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a consultation model for user u1001 and consult c3001 with the given status string;
     * every other field is fixed.
     */
    private UserChatInfoModel online(String consultStatus) {
        UserChatInfoModel model = new UserChatInfoModel();
        model.patientType = 2;
        model.userId = "u1001";
        model.id = "c3001";
        model.doctorName = "王医生";
        model.extenPayInfo = "{\"consultFee\":0}";
        model.consultStatus = consultStatus;
        model.refillStatus = "0";
        return model;
    }

    /**
     * Sets the input text and clicks send, the same path a user takes.
     */
    private void type(String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSendMessage).performClick();
    }

    private String text(int id) {
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return chat.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The texts of the message rows on screen. */
    private List<String> rows() {
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // Measures and lays out the list at a fixed 1080 by 8000 size so the RecyclerView creates
        // its child rows; without a layout pass it has no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.message_item_text);
            // Skips rows whose layout has no text view with this id.
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    private View describe() {
        // The first title-bar button: the description button in consultations, and the menu button
        // in the team session test.
        return ((ViewGroup) chat.findViewById(R.id.chat_title_buttons)).getChildAt(0);
    }

    private static PopupWindow latestPopup() {
        // The latest popup window Robolectric recorded for the application, or null if none has
        // opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private IMMessage lastOnServer(String session) {
        List<IMMessage> messages = StubIM.serverMessages(session, SessionTypeEnum.P2P);
        // The last message in the stub's server store for this P2P session, or null when the store
        // is empty.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    @Test
    public void ordinaryConsultationShowsHistoryAndSendsWithPatientIds() throws Exception {
        IMMessage earlier = StubIM.incoming(DOCTOR, SessionTypeEnum.P2P, DOCTOR, MsgTypeEnum.text, "您好，请问哪里不舒服？", null);
        // Gives the earlier doctor message a patient id list, which later shapes the outgoing
        // message's extension.
        earlier.setRemoteExtension(new HashMap<>(Collections.singletonMap("hykd_consult_patient_id_list", "A1")));
        StubIM.deliverIncoming(earlier);
        UserChatInfoModel model = new UserChatInfoModel();
        model.doctorName = "王医生";
        model.patientId = "B2";
        SessionHelper.startP2PSession(home, DOCTOR, model);
        openChat();
        waitFor(() -> rows().contains("您好，请问哪里不舒服？"));
        // The ordinary consultation shows no reply bar.
        assertFalse(shown(R.id.reply_layout));
        assertEquals(DOCTOR, StubIM.chattingAccount());
        // Opening the chat marks the doctor as the current chat partner and sends a read receipt.
        assertTrue(StubIM.receiptTime(DOCTOR) > 0);

        type("头疼两天了");
        // The sent text shows as the second row at once, before the server confirms it, and the
        // input is cleared.
        assertEquals("头疼两天了", rows().get(1));
        assertEquals("", text(R.id.editTextMessage));
        waitFor(() -> lastOnServer(DOCTOR) != null && lastOnServer(DOCTOR).getDirect() == MsgDirectionEnum.Out);
        Map<String, Object> ext = lastOnServer(DOCTOR).getRemoteExtension();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("B2", ext.get("hykd_consult_patient_id"));
        // The list from the earlier message, A1, has this patient's id B2 appended, giving A1B2.
        assertEquals("A1B2", ext.get("hykd_consult_patient_id_list"));
        assertEquals(MsgStatusEnum.success, lastOnServer(DOCTOR).getStatus());
    }

    @Test
    public void onlineConsultationAsksTheServerBeforeEachSend() throws Exception {
        // Each message the stub IM server stores is also counted against consult c3001 in the
        // backend, so the remaining count can fall.
        StubIM.setServerListener(m -> backend.recordConsultMessage("c3001"));
        SessionHelper.startP2PSession(home, DOCTOR, online("2"));
        openChat();
        waitFor(() -> "咨询中".equals(text(R.id.reply_count)));
        // A fresh consult shows 17 messages left; the send below checks that one stored message
        // lowers it to 16.
        assertEquals("17", text(R.id.reply_residue));
        assertEquals("次消息/", text(R.id.reply_hint_2));
        assertTrue(shown(R.id.messageActivityBottomLayout));

        type("孩子咳嗽");
        waitFor(() -> "16".equals(text(R.id.reply_residue)));
        assertEquals("孩子咳嗽", lastOnServer(DOCTOR).getContent());

        // Ends the consult on the backend before the next send: the pre-send check refuses it, and
        // the screen switches to the closing text and the function buttons.
        backend.setConsultStatus("c3001", 3);
        type("还在吗");
        waitFor(() -> CLOSING.equals(text(R.id.reply_count)));
        assertTrue(shown(R.id.messageActivityBottomFunctionLayout));
        assertFalse(shown(R.id.messageActivityBottomLayout));
        assertFalse(chat.findViewById(R.id.editTextMessage).isEnabled());
        // The server still holds the earlier message as its last one, and the refused text never
        // appears in the list.
        assertEquals("孩子咳嗽", lastOnServer(DOCTOR).getContent());
        assertFalse(rows().contains("还在吗"));
    }

    @Test
    public void spentConsultationShowsItsEndWithNoTimeLeftInTheAnswer() throws Exception {
        // Uses up all 17 messages before the chat opens, so the first status load already reports
        // the consult as over.
        for (int i = 0; i < 17; i++) {
            backend.recordConsultMessage("c3001");
        }
        SessionHelper.startP2PSession(home, DOCTOR, online("2"));
        openChat();
        waitFor(() -> CLOSING.equals(text(R.id.reply_count)));
        assertTrue(shown(R.id.messageActivityBottomFunctionLayout));
    }

    @Test
    public void sendThatCannotBeCheckedIsReported() throws Exception {
        SessionHelper.startP2PSession(home, DOCTOR, online("2"));
        openChat();
        waitFor(() -> "咨询中".equals(text(R.id.reply_count)));
        // Stopping the backend makes the pre-send check fail, which shows a network-error toast
        // instead of sending.
        backend.stop();
        type("还在吗");
        waitFor(() -> ShadowToast.showedCustomToast("网络连接失败，请检查网络", android.R.id.message));
    }

    @Test
    public void consultationWithoutDetailsShowsNoneOfAnEarlierOne() throws Exception {
        SessionHelper.startP2PSession(home, DOCTOR, online("2"));
        openChat();
        // Keeps clicking until the consultation details have loaded and the popup opens.
        waitFor(() -> {
            describe().performClick();
            return latestPopup() != null;
        });
        PopupWindow first = latestPopup();
        first.dismiss();
        UserChatInfoModel unknown = online("2");
        unknown.id = "c3999";
        // Opens a second chat for a consult id the backend does not know.
        SessionHelper.startP2PSession(home, DOCTOR, unknown);
        openChat();
        describe().performClick();
        // Clicking the description button there opens no new popup, so the first popup is still
        // the latest and none of the earlier consult's details are shown.
        assertSame(first, latestPopup());
    }

    @Test
    public void doctorMessageAppearsIsMarkedReadAndReloadsTheConsultation() throws Exception {
        SessionHelper.startP2PSession(home, DOCTOR, online("2"));
        openChat();
        waitFor(() -> "咨询中".equals(text(R.id.reply_count)));

        // The status changes on the backend first, so the reload triggered by the incoming reply
        // sees the consult as ended.
        backend.setConsultStatus("c3001", 3);
        IMMessage reply = StubIM.receiveText(DOCTOR, "多喝水，注意休息");
        waitFor(() -> CLOSING.equals(text(R.id.reply_count)));
        assertTrue(rows().contains("多喝水，注意休息"));
        // The read receipt carries the time of the new reply.
        assertEquals(reply.getTime(), StubIM.receiptTime(DOCTOR));
        assertFalse(shown(R.id.messageActivityBottomLayout));
    }

    @Test
    public void bottomButtonsHandTheConsultationToTheMiniProgramAndCloseTheChat() throws Exception {
        // Ends the consult, registers the receiver for the bottom-operation broadcast and opens a
        // mini program; the button click later sends its event to that mini program.
        backend.setConsultStatus("c3001", 3);
        BroadcastHelper.getInstance(home).register("com.hykd.imagechat.bottomoperate", new ChatBroadcastReceiver());
        DCUniMPSDK.getInstance().openUniMP(home, "__UNI__CONSULT");
        SessionHelper.startP2PSession(home, DOCTOR, online("3"));
        openChat();
        waitFor(() -> shown(R.id.messageActivityBottomFunctionLayout));

        View describe = describe();
        assertEquals("病情描述", ((TextView) describe).getText().toString());
        waitFor(() -> {
            describe.performClick();
            return latestPopup() != null;
        });
        PopupWindow popup = latestPopup();
        assertEquals("咳嗽三天，夜间加重。",
                ((TextView) popup.getContentView().findViewById(R.id.consult_detail_description)).getText().toString());
        // The button stays selected while its popup is open and is deselected when the popup is
        // dismissed.
        assertTrue(describe.isSelected());
        popup.dismiss();
        assertFalse(describe.isSelected());

        ViewGroup buttons = chat.findViewById(R.id.messageActivityBottomFunctionLayout);
        assertEquals("立即评价", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertEquals("继续咨询", ((TextView) buttons.getChildAt(1)).getText().toString());
        // Clicking the first button ends in an event sent to the mini program carrying tag 1, the
        // consult id and the doctor id.
        buttons.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<DCUniMPSDK.SentEvent> events = DCUniMPSDK.getInstance().getSentEvents();
        DCUniMPSDK.SentEvent event = events.get(events.size() - 1);
        assertEquals(ChatBroadcastReceiver.EVENT, event.event);
        JSONObject data = (JSONObject) event.data;
        assertEquals(1, data.getInt("tag"));
        assertEquals("c3001", data.getString("id"));
        assertEquals(DOCTOR, data.getString("doctorId"));
        // The chat finishes only after a delay; advancing the looper 700 ms is enough to pass it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void sendRulesAndRefusals() throws Exception {
        // Three words get different anti-spam levels, and each send below shows a different
        // outcome.
        StubIM.setAntiSpam("广告", 2);
        StubIM.setAntiSpam("笨蛋", 1);
        StubIM.setAntiSpam("偏方", 3);
        UserChatInfoModel model = new UserChatInfoModel();
        model.patientId = "B2";
        SessionHelper.startP2PSession(home, DOCTOR, model);
        openChat();

        type("加微信看广告");
        // With the level 2 word, the list shows only the unsendable notice row, and nothing
        // reaches the server.
        assertEquals(Collections.singletonList("该消息无法发送"), rows());
        type("你这个笨蛋");
        waitFor(() -> lastOnServer(DOCTOR) != null);
        // With the level 1 word, the message is sent with that word replaced by asterisks.
        assertEquals("你这个**", lastOnServer(DOCTOR).getContent());
        type("有偏方吗");
        waitFor(() -> "有偏方吗".equals(lastOnServer(DOCTOR).getContent()));
        // With the level 3 word, the message is sent unchanged but flagged as client anti-spam.
        assertTrue(lastOnServer(DOCTOR).isClientAntiSpam());

        // The stub rejects the next send with code 7101; the screen adds the black-list tip row
        // and the server's last message stays the same.
        StubIM.rejectNextSend(7101);
        type("在吗");
        String tip = chat.getString(R.string.black_list_send_tip);
        waitFor(() -> rows().contains(tip));
        assertEquals("有偏方吗", lastOnServer(DOCTOR).getContent());
        List<IMMessage> local = StubIM.localMessages(DOCTOR, SessionTypeEnum.P2P);
        // The entry two from the end of the local history keeps its success status after the
        // refusal.
        assertEquals(MsgStatusEnum.success, local.get(local.size() - 2).getStatus());
    }

    /** Long-presses the message row showing this text; returns the menu it opened. */
    private AlertDialog longPress(String text) {
        RecyclerView list = chat.findViewById(R.id.messageListView);
        // Calls rows only for its measure and layout, so the list has children to search.
        rows();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.message_item_text);
            if (t != null && text.equals(t.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.message_item_content).performLongClick();
            }
        }
        // The menu is taken from the latest dialog, so a long press that opens nothing fails the
        // assertion below.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("no menu", menu != null && menu.isShowing());
        return menu;
    }

    @Test
    public void recalledMessagesLeaveTheListForATipBothWays() throws Exception {
        UserChatInfoModel model = new UserChatInfoModel();
        model.patientId = "B2";
        SessionHelper.startP2PSession(home, DOCTOR, model);
        openChat();
        type("头疼两天了");
        waitFor(() -> lastOnServer(DOCTOR) != null && lastOnServer(DOCTOR).getStatus() == MsgStatusEnum.success);
        IMMessage reply = StubIM.receiveText(DOCTOR, "多喝水");
        waitFor(() -> rows().contains("多喝水"));
        AlertDialog menu = longPress("多喝水");
        assertEquals("the doctor's message can only be copied", 1, menu.getListView().getAdapter().getCount());
        menu.dismiss();

        StubIM.revoke(reply, DOCTOR);
        // Once the doctor recalls the reply, its row is replaced by a recall tip.
        waitFor(() -> rows().equals(Arrays.asList("头疼两天了", "对方撤回了一条消息")));

        // the camera permission is asked and refused: long-press still works
        chat.findViewById(R.id.buttonMoreFunction).performClick();
        ((ViewGroup) chat.findViewById(R.id.actionsLayout)).getChildAt(0).performClick();
        // Reads the permission request the camera action made, so the test can answer it directly.
        ShadowActivity.PermissionsRequest asked = shadowOf(chat).getLastRequestedPermission();
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        menu = longPress("头疼两天了");
        assertEquals("撤回", menu.getListView().getAdapter().getItem(1));
        // Item 1 is the recall entry checked above; clicking it recalls the patient's own message.
        menu.getListView().performItemClick(null, 1, 1);
        waitFor(() -> rows().equals(Arrays.asList("你撤回了一条消息", "对方撤回了一条消息")));
        // Both recalled messages are gone from the server.
        assertTrue(StubIM.serverMessages(DOCTOR, SessionTypeEnum.P2P).isEmpty());
        assertEquals("only the tips stay in the history", 2, StubIM.localMessages(DOCTOR, SessionTypeEnum.P2P).size());

        // granted, the camera opens
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chat.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(chat).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void teamSessionMenuOffersHistoryAndClearing() throws Exception {
        // Delivers a team message before the session opens, so it shows as existing history.
        StubIM.deliverIncoming(StubIM.incoming("t100", SessionTypeEnum.Team, DOCTOR, MsgTypeEnum.text, "大家好", null));
        SessionHelper.startTeamSession(home, "t100");
        openChat();
        waitFor(() -> rows().contains("大家好"));

        View menuButton = ((ViewGroup) chat.findViewById(R.id.chat_title_buttons)).getChildAt(0);
        menuButton.performClick();
        ListView menu = (ListView) latestPopup().getContentView();
        // The team menu has six entries; item 3 clears local messages after a confirm dialog.
        assertEquals(6, menu.getAdapter().getCount());
        menu.performItemClick(null, 3, 3); // 清空本地消息（记录）
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows().isEmpty());
        assertTrue(StubIM.localMessages("t100", SessionTypeEnum.Team).isEmpty());

        menuButton.performClick();
        menu.performItemClick(null, 0, 0); // 略去已清空的
        // The history screen is built from the intent the chat started; after the local clear it
        // shows its empty view.
        MessageHistoryActivity history = Robolectric.buildActivity(MessageHistoryActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(history.findViewById(R.id.message_history_empty).isShown());
        menuButton.performClick();
        menu.performItemClick(null, 1, 1); // 全部
        history = Robolectric.buildActivity(MessageHistoryActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 loads all history, which still finds the one message even though local storage
        // was cleared.
        assertEquals(1, ((ListView) history.findViewById(R.id.message_history_list)).getAdapter().getCount());

        menuButton.performClick();
        menu.performItemClick(null, 5, 5); // 清空云端消息
        Dialog choices = ShadowDialog.getLatestDialog();
        ((AlertDialog) choices).getListView().performItemClick(null, 0, 0); // 确定
        // Picking the first choice empties the server store for the team.
        assertTrue(StubIM.serverMessages("t100", SessionTypeEnum.Team).isEmpty());
    }
}
