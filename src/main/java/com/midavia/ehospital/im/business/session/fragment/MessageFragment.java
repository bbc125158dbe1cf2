/*
 * Runs one chat session screen: it shows the message list and input panel, sends outgoing messages
 * through the NIM message service, and for online consultations checks and displays the remaining
 * message count and time limit. initSessionView reads the fragment arguments, builds the shared
 * Container, creates or reloads both panels, and registers the message and receipt observers and
 * the EventBus subscription, all of which onDestroy undoes. Sending depends on
 * userInfo.patientType: type 1 sends at once with patient-id extensions, and other types first ask
 * ApiClient.getConsultInfo whether sending is still allowed. Consult info results land in the
 * limitUser and residue fields and in applyConsultInfo, which toggles the reply bar, bottom
 * layouts and a single CountDownTimer.
 */
package com.midavia.ehospital.im.business.session.fragment;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.ToastUtils;
import com.kongzue.dialog.v3.TipDialog;
import com.midavia.ehospital.common.exception.SystemException;
import com.midavia.ehospital.common.callback.ApiCallbacks.ResultCallback;
import com.midavia.ehospital.common.util.DateUtils;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.data.AppConfig;
import com.midavia.ehospital.data.api.ApiClient;
import com.midavia.ehospital.data.event.ConsultInfoEvent;
import com.midavia.ehospital.data.model.BaseResult;
import com.midavia.ehospital.data.model.UserLogin;
import com.midavia.ehospital.data.model.chat.ConsultInfo;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.im.R;
import com.midavia.ehospital.im.api.model.session.SessionCustomization;
import com.midavia.ehospital.im.business.session.actions.BaseAction;
import com.midavia.ehospital.im.business.session.module.Container;
import com.midavia.ehospital.im.business.session.module.SessionModuleHost;
import com.midavia.ehospital.im.business.session.module.input.InputPanel;
import com.midavia.ehospital.im.business.session.module.list.MessageListPanel;
import com.midavia.ehospital.im.common.fragment.TFragment;
import com.midavia.ehospital.im.common.util.sys.DensityUtils;
import com.midavia.ehospital.im.core.IMServiceLocator;
import com.midavia.ehospital.im.helper.team.TeamHelper;
import com.midavia.ehospital.im.sdk.SessionConfig;
import com.midavia.ehospital.im.sdk.model.push.PushMessageProvider;
import com.midavia.ehospital.im.util.MessageListUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.ruffian.library.widget.RTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the SessionModuleHost for the list and input panels, so they call back into sendMessage,
 * onInputPanelExpand, collapseInputPanel and onRobotMessageClick.
 */
public class MessageFragment extends TFragment implements SessionModuleHost {

    /**
     * Inflated in onCreateView and handed to both panels, so initSessionView must run after
     * onCreateView.
     */
    private View rootView;

    // 聊天对象
    protected TeamHelper teamHelper;
    protected String account; // 聊天对象账号
    protected SessionTypeEnum sessionType; // 会话类型：点对点或群组
    private SessionCustomization customization; // 定制化消息配置
    protected InputPanel inputPanel; // 输入面板模块
    protected MessageListPanel messageListPanel; // 消息收发模块
    private LinearLayout inputTopLayout;
    private TextView replyCountText;
    private TextView replyTimeText;
    private TextView replyResidueText;
    private LinearLayout replyHintLayout;
    private CountDownTimer countDownTimer; // 倒计时
    private UserChatInfoModel userInfo; // 用户信息
    /**
     * Derived in applyConsultInfo as the remaining seconds times 1000, for example 90 seconds
     * gives 90000 ms.
     */
    private long countdownDurationMs; // 倒计时时间毫秒
    private LinearLayout replyLayout;
    /**
     * Filled from the consult info response; 1 selects the "dialogue" hint wording and the shorter
     * end messages, and 2 makes each successful send decrement residue.
     */
    private int limitUser; // 哪一方限制对话
    /**
     * Set from the server in loadConsultInfo, lowered locally after successful sends when
     * limitUser is 2, and shown in replyResidueText.
     */
    private int residue; // 可用条数限制
    private TextView replyHint1;
    private TextView replyHint2;
    private LinearLayout bottomLayout;
    private LinearLayout bottomFunctionLayout;

    /**
     * 消息接收观察者
     */
    Observer<List<IMMessage>> receiveMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            onReceiveMessages(messages);
        }
    };

    /**
     * 已读回执观察者
     */
    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            messageListPanel.refreshReceipts();
            // A read receipt can change the allowed message count, so online consultations
            // re-query it here.
            if (userInfo != null && userInfo.patientType == 2) { // 线上问诊，获取剩余可对话数
                loadConsultInfo();
            }
        }
    };

    // 判断可否发送消息
    protected boolean canSendMessage(IMMessage message) {
        // customization comes from the fragment arguments, so this may only be called after
        // initSessionView has run.
        return customization.isAllowSendMessage(message);
    }

    // ————————————————————— 父类接口实现区域 ———————————————————————

    public boolean toggleInputPanel() {
        // Returns whatever collapse(true) reports, so callers learn whether the panel actually
        // collapsed.
        return inputPanel.collapse(true);
    }

    @Override
    public boolean sendMessage(IMMessage message) {
        // 查看当前用户是否允许发送消息
        if (canSendMessage(message)) {
            // Type 1 sends immediately; every other type goes to the server check in the else
            // branch, and the message is sent only if that check allows it.
            if (userInfo.patientType == 1) { // 普通问诊
                // 添加自定义的扩展参数，发送普通问诊消息时需要携带
                Map<String, Object> option = new HashMap<String, Object>();
                option.put("hykd_consult_patient_id", userInfo.patientId);
                List<IMMessage> messageList = messageListPanel.getMessages();
                // The id list is taken from the last message in the list and extended with this
                // patient's id; for example, last list "A" and patient "B" gives "AB", and with no
                // messages or no key the list is just the patient id.
                String consultPatientIdList = "";
                if (messageList != null && messageList.size() > 0) {
                    Map<String, Object> remoteExtension = messageList.get(messageList.size() - 1).getRemoteExtension();
                    if (remoteExtension != null) {
                        for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {
                            if ("hykd_consult_patient_id_list".equals(entry.getKey())) {
                                consultPatientIdList = (String) entry.getValue();
                                break;
                            }
                        }
                    }
                }
                if (TextUtils.isEmpty(consultPatientIdList)) {
                    consultPatientIdList = userInfo.patientId;
                }
                // contains is a substring test on the joined string, so an id that already appears
                // anywhere inside the list is not appended again.
                if (!consultPatientIdList.contains(userInfo.patientId)) { // 判断是否已经存在
                    consultPatientIdList += userInfo.patientId;
                }
                option.put("hykd_consult_patient_id_list", consultPatientIdList);
                // setRemoteExtension replaces any extension the message already carried with this
                // map of the two keys.
                message.setRemoteExtension(option);

                // Push content has to be set before sendMessage so it travels with the message.
                attachPushInfo(message);
                NIMClient.getService(MsgService.class)
                        .sendMessage(message, false)
                        .setCallback(new RequestCallback<Void>() {
                            @Override
                            public void onSuccess(Void param) {

                            }

                            @Override
                            public void onFailed(int code) {
                                handleSendFailed(code, message);
                            }

                            @Override
                            public void onException(Throwable exception) {

                            }
                        });
                // The message appears in the list right away, whatever the send outcome; a failure
                // is only handled later in handleSendFailed.
                messageListPanel.addSentMessage(message);
            } else { // 线上问诊 判断是否可以继续发送消息
                // Nothing is sent until this request returns; if it fails, onError shows a toast
                // and the message is dropped without being added to the list.
                ApiClient.getInstance().getConsultInfo(userInfo.id, new ResultCallback<BaseResult<ConsultInfo>>() {
                    @Override
                    public void onSuccess(BaseResult<ConsultInfo> result) {
                        if (result.getCode() == 200) {
                            if (result.getData() != null) {
                                limitUser = result.getData().getLimitUser();
                                // The status is stored as a string on userInfo; applyConsultInfo
                                // later compares it with "3" and "4".
                                userInfo.consultStatus = result.getData().getConsultStatus() + "";
                                if (!result.getData().isFlag()) { // 不可发送消息, 禁用输入
                                    ToastUtils.showShort(result.getData().getMsg());
                                    replyLayout.setVisibility(View.VISIBLE);
                                    // For statuses "3" and "4" the function buttons replace the
                                    // input bar and the count hint; for any other status the
                                    // function buttons are hidden.
                                    if ("4".equals(userInfo.consultStatus) || "3".equals(userInfo.consultStatus)) {
                                        bottomFunctionLayout.setVisibility(View.VISIBLE);
                                        bottomLayout.setVisibility(View.GONE);
                                        replyHintLayout.setVisibility(View.GONE);
                                    } else {
                                        bottomFunctionLayout.setVisibility(View.GONE);
                                    }

                                    // The short text is used only when the limit is on the user
                                    // side (limitUser 1) and the logged-in hospital is not
                                    // AppConfig.ORG_ID; every other case gets the long closing
                                    // notice.
                                    if (limitUser == 1 && !AppConfig.ORG_ID.equals(UserLogin.get().getHospitalId())) {
                                        replyCountText.setText("您的咨询时间已到");
                                    } else {
                                        replyCountText.setText("尊敬的患者朋友，本次健康咨询已结束，如您有其他问题需要咨询，可重新发起咨询，谢谢您的谅解与配合！");
                                    }
                                    inputPanel.disableInput();
                                } else { // 可发送消息
                                    setMemberPushOption(message); // 设置消息推送内容
                                    // convertToRobotMessage can return a different object, so
                                    // every later step uses imMessage, not message.
                                    IMMessage imMessage = convertToRobotMessage(message); // 转换成智能机器人消息，使用智能机器人
                                    if (userInfo.patientType == 1) { // 普通问诊
                                        Map<String, Object> option = new HashMap<String, Object>();
                                        option.put("hykd_consult_patient_id", userInfo.patientId);
                                        List<IMMessage> messageList = messageListPanel.getMessages();
                                        String consultPatientIdList = "";
                                        if (messageList != null && messageList.size() > 0) {
                                            Map<String, Object> remoteExtension = messageList.get(messageList.size() - 1).getRemoteExtension();
                                            if (remoteExtension != null) {
                                                for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {
                                                    if ("hykd_consult_patient_id_list".equals(entry.getKey())) {
                                                        consultPatientIdList = (String) entry.getValue();
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        if (TextUtils.isEmpty(consultPatientIdList)) {
                                            consultPatientIdList = userInfo.patientId;
                                        }
                                        if (!consultPatientIdList.contains(userInfo.patientId)) { // 判断是否已经存在
                                            consultPatientIdList += userInfo.patientId;
                                        }
                                        option.put("hykd_consult_patient_id_list", consultPatientIdList);
                                        imMessage.setRemoteExtension(option);
                                    }
                                    // The env value is set only for the AppConfig.ORG_ID hospital
                                    // and is passed through unchanged.
                                    if (AppConfig.ORG_ID.equals(UserLogin.get().getHospitalId())) {
                                        imMessage.setEnv("ehospitalyxzsfe");
                                    }
                                    attachPushInfo(imMessage);

                                    NIMClient.getService(MsgService.class)
                                            .sendMessage(imMessage, false)
                                            .setCallback(new RequestCallback<Void>() {
                                                @Override
                                                public void onSuccess(Void param) {
                                                    // Only a message-limited consultation counts down
                                                    // here; for example, residue 5 becomes 4 and the
                                                    // text shows "4". With limitUser 1 the text is
                                                    // rewritten with the unchanged value.
                                                    if (limitUser == 2) {
                                                        residue--;
                                                    }
                                                    replyResidueText.setText(residue + "");
                                                }

                                                @Override
                                                public void onFailed(int code) {
                                                    handleSendFailed(code, imMessage);
                                                }

                                                @Override
                                                public void onException(Throwable exception) {

                                                }
                                            });
                                    // Shown right away, before the server confirms the send, just
                                    // as in the type 1 branch.
                                    messageListPanel.addSentMessage(imMessage);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(SystemException e) {
                        LogUtils.error("MessageActivity", e.getMessage());
                        ToastUtils.showShort(e.getMessage()); // 未能检查，消息未发送
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either onSuccess or onError, so any TipDialog that is showing
                        // is always cleared.
                        TipDialog.dismiss();
                    }
                });
            }
        } else { // 不可发消息提示
            // The message is not sent; a tip with a success status is saved locally and appended
            // so the user sees why.
            IMMessage tipMessage = MessageBuilder.createTipMessage(message.getSessionId(), message.getSessionType());
            tipMessage.setContent("该消息无法发送");
            tipMessage.setStatus(MsgStatusEnum.success);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tipMessage, false);
            messageListPanel.addSentMessage(tipMessage);
        }

        // Runs on every path, including the server-check path, where it runs before the check has
        // answered.
        if (teamHelper != null) {
            teamHelper.cancelTimer(); // 发送消息了, 取消Timer
        }
        // Always reports true, even when the message was refused or is still waiting for the
        // consult check.
        return true;
    }

    // 发送给对方的消息，如果有自定义推送文案，则需要传给对方
    private void attachPushInfo(IMMessage message) {
        // With no provider registered, the message keeps whatever push content and payload it
        // already had.
        PushMessageProvider provider = IMServiceLocator.getPushMessageProvider();
        if (provider == null) {
            return;
        }

        String pushContent = provider.getPushContent(message);
        Map<String, Object> payload = provider.getPushPayload(message);
        // An empty push content leaves the message's existing push content in place, and a null
        // payload leaves its payload alone.
        if (!TextUtils.isEmpty(pushContent)) {
            message.setPushContent(pushContent);
        }
        if (payload != null) {
            message.setPushPayload(payload);
        }
    }

    // 群聊时为指定成员设置强制推送
    private void setMemberPushOption(IMMessage message) {
        // Forced push applies only to team sessions with a non-empty force-push list from the team
        // helper; the push text is the message's own content.
        if (teamHelper == null) {
            return;
        }
        if (sessionType == SessionTypeEnum.Team) {
            List<String> forcePushList = teamHelper.getForcePushList();
            if (forcePushList != null && !forcePushList.isEmpty()) {
                MemberPushOption option = new MemberPushOption();
                option.setForcePush(true);
                option.setForcePushContent(message.getContent());
                option.setForcePushList(forcePushList);
                message.setMemberPushOption(option);
            }
        }
    }

    /**
     * Reloads the list through the panel; the fragment has no unread state of its own.
     */
    public void clearUnreadMessages() {
        messageListPanel.refreshMessageList();
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long clicks on messages are blocked while the input panel reports itself busy.
        return !inputPanel.isInputBusy();
    }

    @Override
    public void onInputPanelExpand() {
        messageListPanel.scrollToBottom();
    }

    @Override
    public void collapseInputPanel() {
        inputPanel.collapse(false);
    }

    // —————————————————生命周期———————————————————

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Placed here rather than in onCreateView because initSessionView needs the views that
        // onCreateView has already looked up.
        initSessionView(); // 初始化会话界面
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result is passed to the team helper when there is one, then to the input panel and
        // the list panel, so each can pick up its own request codes.
        if (teamHelper != null) {
            teamHelper.onActivityResult(requestCode, resultCode, data);
        }
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        inputPanel.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment framework attaches the returned
        // view itself.
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        inputTopLayout = rootView.findViewById(R.id.input_top_layout);
        replyCountText = rootView.findViewById(R.id.reply_count);
        replyTimeText = rootView.findViewById(R.id.reply_time);
        replyResidueText = rootView.findViewById(R.id.reply_residue);
        replyHintLayout = rootView.findViewById(R.id.reply_hint);
        replyHint1 = rootView.findViewById(R.id.reply_hint_1);
        replyHint2 = rootView.findViewById(R.id.reply_hint_2);
        replyLayout = rootView.findViewById(R.id.reply_layout);
        bottomLayout = rootView.findViewById(R.id.messageActivityBottomLayout);
        bottomFunctionLayout = rootView.findViewById(R.id.messageActivityBottomFunctionLayout);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in initSessionView; the timers are also cancelled so that
        // no callbacks touch views after the fragment is gone.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        messageListPanel.onDestroy();
        observeMessages(false);
        if (inputPanel != null) {
            inputPanel.onDestroy();
        }
        if (teamHelper != null) {
            teamHelper.cancelTimer(); // Activity退出, 取消Timer
        }
        if (countDownTimer != null) {
            countDownTimer.cancel(); // 退出会话, 停止倒计时
        }
    }

    /**
     * Sticky delivery means a ConsultInfoEvent posted before this fragment registered still
     * triggers a refresh, and it arrives on the main thread so the UI can be updated.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetStickyEvent(ConsultInfoEvent event) {
        // 获取剩余可对话数
        loadConsultInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

        // 暂停当前会话
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.onPause();
        messageListPanel.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 进入会话
        messageListPanel.onResume(); // 开始会话
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
        // Makes the hardware volume keys control the voice-call stream while this screen is shown.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    private void initSessionView() {
        // Registering before loadConsultInfo lets a pending sticky ConsultInfoEvent arrive.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        // Expects arguments holding account, type, anchor, customization and userinfo;
        // getArguments must not be null here.
        account = bundle.getString("account");
        sessionType = (SessionTypeEnum) bundle.getSerializable("type");
        IMMessage anchor = (IMMessage) bundle.getSerializable("anchor");
        customization = (SessionCustomization) bundle.getSerializable("customization");

        List<BaseAction> actions = buildActions();
        // One Container is shared by both panels, so they act on the same account, session type
        // and host.
        Container container = new Container(getActivity(), account, sessionType, this, true);
        // Builds the function buttons from customization before userInfo is read; they stay hidden
        // until a consult state shows bottomFunctionLayout.
        addBottomActions();
        userInfo = (UserChatInfoModel) bundle.getSerializable("userinfo");
        // Only online consultations (type 2) query the consult limits; every other case hides the
        // reply bar for good.
        if (userInfo != null && userInfo.patientType == 2) { // 线上问诊
            loadConsultInfo();
        } else {
            replyLayout.setVisibility(View.GONE);
        }

        // On re-creation the existing panels are reloaded with the new container instead of being
        // rebuilt; type 1 and other types use different MessageListPanel constructors.
        if (messageListPanel == null) {
            if (userInfo.patientType == 1) { // 普通问诊
                messageListPanel = new MessageListPanel(container, rootView, anchor, false, true, userInfo);
            } else { // 线上问诊
                messageListPanel = new MessageListPanel(container, rootView, anchor, false, true, true, userInfo);
            }
        } else {
            messageListPanel.reload(container, anchor);
        }
        if (inputPanel == null) {
            inputPanel = new InputPanel(container, rootView, actions);
            inputPanel.setCustomization(customization);
        } else {
            inputPanel.reload(container, customization);
        }

        // 初始化群组会话内容
        initTeamHelper();
        // 是否为机器人会话
        inputPanel.setRobotSession(IMServiceLocator.getRobotInfoProvider().getRobotInfo(account) != null);
        // 注册消息观察者
        observeMessages(true);
        // 设置背景
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    private void observeMessages(boolean enable) {

        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(receiveMessageObserver, enable);
        // The same config flag decides both registering and unregistering the receipt observer, so
        // the two stay in step.
        if (IMServiceLocator.getSessionConfig().enableMessageReceipt) {// 已读回执
            service.observeMessageReceipt(receiptObserver, enable);
        }
    }

    protected void addBottomActions() {
        if (customization != null) {
            ArrayList<SessionCustomization.OptionsButton> optionsButtons = customization.bottomActionButton;
            // One params object is reused for every button; setMargins writes the same values on
            // each pass.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (optionsButtons != null) {
                for (int i = 0; i < optionsButtons.size(); i++) {
                    SessionCustomization.OptionsButton button = optionsButtons.get(i);
                    RTextView textView = new RTextView(getActivity());
                    textView.getHelper().setBackgroundColorNormal(getActivity().getResources().getColor(R.color.app_blue)).setCornerRadius(DensityUtils.dpToPx(20));
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextSize(16);
                    textView.setTextColor(getActivity().getResources().getColor(R.color.white));
                    textView.setText(button.text);
                    textView.setPadding(DensityUtils.dpToPx(30), DensityUtils.dpToPx(10), DensityUtils.dpToPx(30), DensityUtils.dpToPx(10));
                    params.setMargins(DensityUtils.dpToPx(10), 0, DensityUtils.dpToPx(10), 0);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each button gets the host activity, the clicked view and the chat
                            // account.
                            button.onClick(getActivity(), v, account);
                        }
                    });
                    bottomFunctionLayout.addView(textView, params);
                }
            }
        }

    }

    protected List<BaseAction> buildActions() {
        List<BaseAction> actions = new ArrayList<>();
        // Returns an empty list when customization or its actions are null, so the InputPanel
        // always gets a non-null list.
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        return actions;
    }

    private void initTeamHelper() {
        SessionConfig config = IMServiceLocator.getSessionConfig();
        // The team id goes to the helper only when the config asks for it and the session is a
        // team; otherwise null is passed.
        if (config.enableTeamHelper) {
            teamHelper = new TeamHelper(getContext(),
                    config.teamHelperUseTeamId && sessionType == SessionTypeEnum.Team ? account : null,
                    config.teamHelperConfig);
            inputPanel.setTeamHelper(teamHelper);
            teamHelper.setInputPanel(inputPanel);
        }
    }

    private void handleSendFailed(int code, IMMessage imMessage) {
        // Only code 7101 is handled: the original message is marked successful so it no longer
        // shows as failed, and a blacklist tip is saved. Other codes leave the message with the
        // status the SDK set.
        if (code == 7101) { // 消息发送被拒(可能因为被拉黑)
            imMessage.setStatus(MsgStatusEnum.success);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(imMessage);
            messageListPanel.refreshMessageList();
            IMMessage tip = MessageBuilder.createTipMessage(imMessage.getSessionId(), imMessage.getSessionType());
            tip.setContent(getActivity().getString(R.string.black_list_send_tip));
            tip.setStatus(MsgStatusEnum.success);
            // The tip is kept out of the unread count; unlike the tip in sendMessage, it is not
            // added to the list by hand here.
            CustomMessageConfig config = new CustomMessageConfig();
            config.enableUnreadCount = false;
            tip.setConfig(config);
            NIMClient.getService(MsgService.class).saveMessageToLocal(tip, true);
        }
    }

    // ****************************************** 会话界面功能 ****************************************

    private IMMessage convertToRobotMessage(IMMessage message) {
        // With no team helper, or with a message that is already a robot message, the message is
        // returned unchanged.
        if (teamHelper == null) {
            return message;
        }
        // 转换成智能机器人消息，使用智能机器人
        if (message.getMsgType() == MsgTypeEnum.robot) {
            return message;
        }

        boolean isRobotSession = isRobotSession();
        if (isRobotSession) {
            if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null) {
                // An empty text becomes a single space, for example "" becomes " ", so the robot
                // message gets non-empty text; the session id serves as the robot account, and
                // "01" is passed unchanged.
                String inputText = message.getContent().equals("") ? " " : message.getContent();
                message = MessageBuilder.createRobotMessage(message.getSessionId(), message.getSessionType(),
                        message.getSessionId(), inputText, "01", inputText,
                        null, null);
            }
        } else {
            // 找到会话中的机器人
            String robotAccid = teamHelper.getRobotAccount();
            if (TextUtils.isEmpty(robotAccid)) {
                return message;
            }

            String inputText = message.getContent();
            String result = teamHelper.buildRobotContent(inputText, robotAccid);
            // An empty result from buildRobotContent is replaced by a single space in the same
            // way.
            String robotContent = result.equals("") ? " " : result;
            message = MessageBuilder.createRobotMessage(message.getSessionId(), message.getSessionType(), robotAccid,
                    inputText, "01", robotContent, null, null);

        }

        return message;

    }

    /**
     * A session counts as a robot session when the robot info provider knows the chat account.
     */
    private boolean isRobotSession() {
        return IMServiceLocator.getRobotInfoProvider().getRobotInfo(account) != null;
    }

    /**
     * 点击机器人消息时，交给群组助手处理
     */
    @Override
    public void onRobotMessageClick(IMMessage message) {
        if (teamHelper == null) {
            return;
        }

        // Handled only in session mode; the attachment is cast to RobotAttachment and its robot
        // account is looked up to get the name for the team helper.
        if (messageListPanel.isSessionMode()) {
            RobotAttachment attachment = (RobotAttachment) message.getAttachment();
            UserInfo robotInfo = IMServiceLocator.getRobotInfoProvider().getRobotInfo(attachment.getFromRobotAccount());
            teamHelper.handleRobotClick(robotInfo.getAccount(), robotInfo.getName(), inputPanel.getInputView());
        }
    }

    /**
     * 收到新消息后，更新本地消息列表
     *
     * @param messages 收到的消息列表
     */
    private void onReceiveMessages(List<IMMessage> messages) {
        // Empty batches are ignored, so no list update and no consult query happen.
        if (MessageListUtils.isEmpty(messages)) {
            return;
        }

        messageListPanel.addIncomingMessages(messages);
        // Incoming messages are marked read right after they are added, since the user is looking
        // at this session.
        messageListPanel.markMessagesRead();
        // A new message can change the remaining count or time, so online consultations reload it.
        if (userInfo != null && userInfo.patientType == 2) { // 线上问诊，
            loadConsultInfo();
        }
    }

    /**
     * 获取剩余可对话数
     */
    private void loadConsultInfo() {
        // Uses userInfo.id, so userInfo must be set; the response feeds limitUser, residue and
        // applyConsultInfo.
        ApiClient.getInstance().getConsultInfo(userInfo.id, new ResultCallback<BaseResult<ConsultInfo>>() {
            @Override
            public void onSuccess(BaseResult<ConsultInfo> result) {
                if (result.getCode() == 200) {
                    // A false flag hides the input bar first; applyConsultInfo may show it again
                    // for status 2 with messages left.
                    if (!result.getData().isFlag()) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                    // Stored before applyConsultInfo, which reads limitUser when choosing its
                    // texts.
                    limitUser = result.getData().getLimitUser();
                    residue = result.getData().getResidue();
                    applyConsultInfo(result.getData());
                } else {
                    // Any code other than 200 shows the server message in a dialog and hides the
                    // reply bar and both bottom layouts.
                    com.kongzue.dialog.v3.MessageDialog.show((AppCompatActivity) getActivity(), "", result.getMsg(), "知道了", null);
                    replyLayout.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    bottomFunctionLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(SystemException e) {
                // The dialog is dismissed here and again in onFinish, and the UI is left as it
                // was.
                TipDialog.dismiss();
                LogUtils.error("MessageActivity", e.getMessage());
            }

            @Override
            public void onFinish() {
                TipDialog.dismiss();
            }
        });
    }

    /**
     * 根据咨询信息更新界面
     *
     * @param data 咨询信息
     */
    private void applyConsultInfo(ConsultInfo data) {
        // The count hint is hidden first and shown again only at the end, when both count and time
        // are still left.
        replyHintLayout.setVisibility(View.GONE);
        // Status 1 and 3 return early; status 2 and any other value go on to the count and time
        // checks, and only status 2 switches the bottom layouts.
        switch (data.getConsultStatus()) {
            case 1: // 等待医生接诊
                replyLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bottomFunctionLayout.setVisibility(View.GONE);
                replyCountText.setText(TextUtils.isEmpty(data.getMsg()) ? "等待医生接诊" : data.getMsg());
                return;
            case 2: // 进行中的问诊
                replyLayout.setVisibility(View.VISIBLE);
                // With no messages left the input bar gives way to the function buttons; otherwise
                // the input bar is shown and the buttons are hidden.
                if (data.getResidue() <= 0) { // 可用消息数用完
                    bottomLayout.setVisibility(View.GONE);
                    bottomFunctionLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    bottomFunctionLayout.setVisibility(View.GONE);
                }
                break;
            case 3: // 咨询已结束
                replyLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                // Compares the string stored on userInfo in sendMessage, not data's status, to
                // decide whether the function buttons show.
                if ("4".equals(userInfo.consultStatus) || "3".equals(userInfo.consultStatus)) {
                    bottomFunctionLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomFunctionLayout.setVisibility(View.GONE);
                }
                if (limitUser == 1 && !AppConfig.ORG_ID.equals(UserLogin.get().getHospitalId())) {
                    replyCountText.setText("您的咨询已结束");
                } else {
                    replyCountText.setText("尊敬的患者朋友，本次健康咨询已结束，如您有其他问题需要咨询，可重新发起咨询，谢谢您的谅解与配合！");
                }
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                return;
            default:
                break;
        }
        // This local residue hides the field of the same name, but both come from the same
        // response in loadConsultInfo.
        int residue = data.getResidue();
        if (residue <= 0) { // 可用消息数用完
            if (limitUser == 1 && !AppConfig.ORG_ID.equals(UserLogin.get().getHospitalId())) {
                replyCountText.setText(data.getMsg());
            } else {
                replyCountText.setText("尊敬的患者朋友，本次健康咨询已结束，如您有其他问题需要咨询，可重新发起咨询，谢谢您的谅解与配合！");
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        // residueTime is a string of seconds; a value that is not a whole number makes
        // Long.parseLong throw NumberFormatException.
        long residueSeconds = Long.parseLong(data.getResidueTime());
        if (residueSeconds <= 0) { // 咨询时间用完
            if (limitUser == 1 && !AppConfig.ORG_ID.equals(UserLogin.get().getHospitalId())) {
                replyCountText.setText("您的咨询时间已到");
            } else {
                replyCountText.setText("尊敬的患者朋友，本次健康咨询已结束，如您有其他问题需要咨询，可重新发起咨询，谢谢您的谅解与配合！");
            }
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            return;
        }
        replyHintLayout.setVisibility(View.VISIBLE);
        // With limitUser 1 the first hint is hidden and the second reads as a dialogue count;
        // otherwise both hints show a message count.
        if (limitUser == 1) {
            replyHint1.setVisibility(View.GONE);
            replyHint2.setText("次对话");
        } else {
            replyHint1.setVisibility(View.VISIBLE);
            replyHint2.setText("次消息/");
        }
        replyCountText.setText("咨询中");
        replyResidueText.setText(String.valueOf(residue));
        replyTimeText.setText(DateUtils.formatSeconds(String.valueOf(residueSeconds)));
        // For example, 125 remaining seconds gives 125000 ms, which the timer below counts down in
        // 1000 ms ticks.
        countdownDurationMs = residueSeconds * 1000;
        // 只保留一个倒计时
        if (countDownTimer != null) {
            // Cancelling the previous timer keeps a single countdown running, since this method
            // runs on every receipt, received message and sticky event.
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countdownDurationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 倒计时进行中回调
                String time = String.valueOf((int) (millisUntilFinished / 1000)); // 剩余时间(秒)
                // millisUntilFinished is cut down to whole seconds, so 124500 ms shows as 124
                // seconds.
                replyTimeText.setText(DateUtils.formatSeconds(time));
            }

            @Override
            public void onFinish() {
                // 倒计时完成回调
                countDownTimer.cancel();
                if (limitUser == 1 && !AppConfig.ORG_ID.equals(UserLogin.get().getHospitalId())) {
                    replyCountText.setText("您的咨询时间已到");
                } else {
                    replyCountText.setText("尊敬的患者朋友，本次健康咨询已结束，如您有其他问题需要咨询，可重新发起咨询，谢谢您的谅解与配合！");
                }
                replyHintLayout.setVisibility(View.GONE);
                inputPanel.onPause();
                bottomLayout.setVisibility(View.GONE);
                bottomFunctionLayout.setVisibility(View.VISIBLE);
            }
        }.start();
    }
}
