/*
 * Static entry point for the chat module, with state shared across the process. login stores the
 * logged-in account before passing the result on. The setters store the P2P and team
 * customizations, the session listener and the revoke filter, which later calls read back;
 * getMessageDigest picks a customization by session type. The startChatting family builds one
 * Intent to ChatActivity with fixed extra keys, and message view holders are registered by
 * forwarding to MsgViewHolderFactory.
 */
package com.midavia.ehospital.im.kit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.im.api.model.recent.RecentCustomization;
import com.midavia.ehospital.im.api.model.session.SessionCustomization;
import com.midavia.ehospital.im.api.model.session.SessionEventListener;
import com.midavia.ehospital.im.business.session.activity.ChatActivity;
import com.midavia.ehospital.im.business.session.module.MessageForwardFilter;
import com.midavia.ehospital.im.business.session.module.MessageRevokeFilter;
import com.midavia.ehospital.im.business.session.module.MultiRetweetCreator;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderBase;
import com.midavia.ehospital.im.business.session.viewholder.MsgViewHolderFactory;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天模块入口：登录云信、登记会话定制与消息视图、打开会话。
 */
public final class ChatLauncher {

    /**
     * Null until the first successful login; a failed or thrown login leaves the previous value in
     * place.
     */
    private static String account;
    /**
     * Read by getMessageDigest for every non-team session; while it is null, the raw message
     * content is used.
     */
    private static SessionCustomization commonP2PSessionCustomization;
    private static SessionCustomization commonTeamSessionCustomization;
    private static SessionEventListener sessionListener;
    /**
     * Null until setMsgRevokeFilter is called; getMsgRevokeFilter returns whatever was set last.
     */
    private static MessageRevokeFilter msgRevokeFilter;

    private ChatLauncher() {
    }

    public static void login(LoginInfo loginInfo, final RequestCallback<LoginInfo> callback) {
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo param) {
                // Stored before the caller's onSuccess runs, so getAccount already returns the new
                // account inside that callback.
                account = param.getAccount();
                callback.onSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions pass straight through and leave account unchanged.
                callback.onFailed(code);
            }

            @Override
            public void onException(Throwable exception) {
                callback.onException(exception);
            }
        });
    }

    /** 当前登录的云信账号 */
    public static String getAccount() {
        return account;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PSessionCustomization = customization;
    }

    public static void setCommonTeamSessionCustomization(SessionCustomization customization) {
        commonTeamSessionCustomization = customization;
    }

    /** 消息摘要，由会话类型对应的定制给出 */
    public static String getMessageDigest(IMMessage message) {
        // Only Team uses the team customization; P2P and any other session type fall to the P2P
        // one.
        SessionCustomization customization = message.getSessionType() == SessionTypeEnum.Team
                ? commonTeamSessionCustomization : commonP2PSessionCustomization;
        // Example: a team message while commonTeamSessionCustomization is still null yields
        // message.getContent() unchanged.
        return customization != null ? customization.getMessageDigest(message) : message.getContent();
    }

    // 会话界面没有最近联系人列表与转发菜单，以下设置无处使用，不保存
    public static void setRecentCustomization(RecentCustomization customization) {
    }

    public static void setMultiRetweetCreator(MultiRetweetCreator creator) {
    }

    public static void setMsgForwardFilter(MessageForwardFilter filter) {
    }

    /** 决定自己发出的哪些消息可以撤回 */
    public static void setMsgRevokeFilter(MessageRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static MessageRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        // Forwards to the factory; the mapping is held there, not in this class.
        MsgViewHolderFactory.register(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends MsgViewHolderBase> viewHolder) {
        MsgViewHolderFactory.registerTipMsgViewHolder(viewHolder);
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void startChatting(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization, IMMessage anchor, UserChatInfoModel userInfo) {
        // Here the caller supplies the consultation info; the other starters use plainChatInfo
        // instead.
        context.startActivity(chatIntent(context, account, sessionType, customization, anchor, userInfo));
    }

    /**
     * Team sessions pass the tid as the account extra, along with plainChatInfo.
     */
    public static void startTeamSession(Context context, String tid, SessionCustomization customization, IMMessage anchor) {
        startChatting(context, tid, SessionTypeEnum.Team, customization, anchor, plainChatInfo());
    }

    /** 关闭会话时回到 backToClass */
    public static void startChattingWithBack(Context context, String account, SessionTypeEnum sessionType,
                                             SessionCustomization customization, Class<? extends Activity> backToClass,
                                             IMMessage anchor) {
        Intent intent = chatIntent(context, account, sessionType, customization, anchor, plainChatInfo());
        // Added after chatIntent, so only this entry point carries a back target.
        intent.putExtra(ChatActivity.EXTRA_BACK_TO_CLASS, backToClass);
        context.startActivity(intent);
    }

    /** 不属于某次问诊的会话（如群聊）：直接发送，不带患者 */
    private static UserChatInfoModel plainChatInfo() {
        // A new instance on every call, so one session's intent never shares the model with
        // another.
        UserChatInfoModel info = new UserChatInfoModel();
        info.patientType = 1;
        info.patientId = "";
        return info;
    }

    private static Intent chatIntent(Context context, String account, SessionTypeEnum sessionType,
                                     SessionCustomization customization, IMMessage anchor, UserChatInfoModel userInfo) {
        Intent intent = new Intent(context, ChatActivity.class);
        // These key names are the contract with ChatActivity; renaming one here breaks the
        // screen's read of it.
        intent.putExtra("account", account);
        intent.putExtra("type", sessionType);
        intent.putExtra("anchor", anchor);
        intent.putExtra("customization", customization);
        intent.putExtra("userinfo", userInfo);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
