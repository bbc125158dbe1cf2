// Stand-in for the NetEase IM SDK (NIM): the in-memory IM service behind NIMClient, plus the hooks
// a run uses to play the IM server and the other side (incoming messages, receipts, kick-out, ...).
package com.netease.nimlib.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.OnlineClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.MemberPushOption;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class StubIM {
    public static final int CODE_SUCCESS = 200;
    /** Login refused: account or token missing. */
    public static final int CODE_BAD_LOGIN = 302;
    /** Request needs a logged-in account. */
    public static final int CODE_NOT_LOGGED_IN = 1000;

    private static final Services SERVICES = new Services();

    private static StatusCode status = StatusCode.UNLOGIN;
    private static String account;
    private static String chattingAccount;
    private static MsgAttachmentParser parser;
    private static int rejectNextSend;
    private static Observer<IMMessage> serverListener;
    private static long lastTime;
    private static final Map<String, Integer> antiSpamWords = new LinkedHashMap<>();
    private static final Map<String, List<IMMessage>> local = new HashMap<>();
    private static final Map<String, List<IMMessage>> server = new HashMap<>();
    private static final Map<String, Long> clearTimes = new HashMap<>();
    private static final Map<String, Long> receiptTimes = new HashMap<>();
    private static final List<OnlineClient> otherClients = new ArrayList<>();
    private static final List<Observer<StatusCode>> statusObservers = new ArrayList<>();
    private static final List<Observer<List<OnlineClient>>> clientObservers = new ArrayList<>();
    private static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    private static final List<Observer<List<MessageReceipt>>> receiptObservers = new ArrayList<>();
    private static final List<Observer<RevokeMsgNotification>> revokeObservers = new ArrayList<>();
    private static final List<Observer<IMMessage>> msgStatusObservers = new ArrayList<>();

    private StubIM() {
    }

    static void init(Context context, LoginInfo info) {
        if (info != null && !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken())) {
            account = info.getAccount();
            // Auto-login here sets LOGINED at once and tells no status observer, whereas the SDK's
            // auto-login runs asynchronously and reports LOGINING and then LOGINED through
            // observeOnlineStatus.
            status = StatusCode.LOGINED;
        }
    }

    static Object service(Class<?> clazz) {
        // Only AuthService, AuthServiceObserver, MsgService and MsgServiceObserve are served, and
        // any other service interface throws IllegalArgumentException here, whereas the SDK hands
        // out a service for each of its own service interfaces.
        if (!clazz.isInstance(SERVICES)) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return SERVICES;
    }

    static StatusCode status() {
        return status;
    }

    public static IMMessage newMessage(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, String content,
                                       MsgAttachment attachment) {
        Message m = new Message();
        m.sessionId = sessionId;
        m.sessionType = type;
        m.msgType = msgType;
        m.content = content;
        m.attachment = attachment;
        m.fromAccount = account;
        return m;
    }

    // ———————————————— hooks for a run: the IM server and the other side ————————————————

    /** Forget every account, message and observer. */
    public static void reset() {
        status = StatusCode.UNLOGIN;
        account = null;
        chattingAccount = null;
        parser = null;
        rejectNextSend = 0;
        serverListener = null;
        antiSpamWords.clear();
        local.clear();
        server.clear();
        clearTimes.clear();
        receiptTimes.clear();
        otherClients.clear();
        statusObservers.clear();
        clientObservers.clear();
        receiveObservers.clear();
        receiptObservers.clear();
        revokeObservers.clear();
        msgStatusObservers.clear();
    }

    public static String account() {
        return account;
    }

    /** The session the user is looking at, as the app told the SDK. */
    public static String chattingAccount() {
        return chattingAccount;
    }

    /** Another device takes the account over: this client is logged out. */
    public static void kickOut() {
        account = null;
        changeStatus(StatusCode.KICKOUT);
    }

    /** Another device of this account comes online (clientType 1 Android, 2 iOS, ...). */
    public static void otherClientOnline(final int clientType) {
        otherClients.add(new OnlineClient() {
            @Override
            public int getClientType() {
                return clientType;
            }
        });
        notifyAll(clientObservers, new ArrayList<>(otherClients));
    }

    public static List<OnlineClient> otherClients() {
        return new ArrayList<>(otherClients);
    }

    /** Messages containing word get operator (1 replace, 2 refuse, 3 mark) from checkLocalAntiSpam. */
    public static void setAntiSpam(String word, int operator) {
        antiSpamWords.put(word, operator);
    }

    /** The server refuses the next sent message with this code (e.g. 7101, sender blacklisted). */
    public static void rejectNextSend(int code) {
        rejectNextSend = code;
    }

    /** Told (on the calling thread) of each message the server accepts from this client, as a server-side hook would be. */
    public static void setServerListener(Observer<IMMessage> listener) {
        serverListener = listener;
    }

    /** A text from another account in a P2P session with it. */
    public static IMMessage receiveText(String fromAccount, String text) {
        IMMessage m = incoming(fromAccount, SessionTypeEnum.P2P, fromAccount, MsgTypeEnum.text, text, null);
        deliverIncoming(m);
        return m;
    }

    /** A custom message whose attachment JSON goes through the registered attachment parser. */
    public static IMMessage receiveCustom(String fromAccount, String attachJson) {
        MsgAttachment attachment = parser == null ? null : parser.parse(attachJson);
        IMMessage m = incoming(fromAccount, SessionTypeEnum.P2P, fromAccount, MsgTypeEnum.custom, null, attachment);
        deliverIncoming(m);
        return m;
    }

    /** Builds a message sent by fromAccount into the given session. */
    public static IMMessage incoming(String sessionId, SessionTypeEnum type, String fromAccount, MsgTypeEnum msgType,
                                     String content, MsgAttachment attachment) {
        Message m = (Message) newMessage(sessionId, type, msgType, content, attachment);
        m.fromAccount = fromAccount;
        m.direct = MsgDirectionEnum.In;
        m.status = MsgStatusEnum.unread;
        return m;
    }

    /** The server pushes a message; logged-in clients hear of it at once. */
    public static void deliverIncoming(IMMessage message) {
        Message m = (Message) message;
        m.direct = MsgDirectionEnum.In;
        if (m.time == 0) {
            m.time = nextTime();
        }
        add(local, m);
        add(server, m);
        if (status == StatusCode.LOGINED) {
            List<IMMessage> list = new ArrayList<>();
            list.add(m);
            notifyAll(receiveObservers, list);
        }
    }

    /** The peer of a P2P session reads everything sent to it so far. */
    public static void deliverReceipt(String sessionId) {
        long now = nextTime();
        for (IMMessage m : session(server, sessionId, SessionTypeEnum.P2P)) {
            if (m.getDirect() == MsgDirectionEnum.Out) {
                ((Message) m).remoteRead = true;
            }
        }
        List<MessageReceipt> list = new ArrayList<>();
        list.add(new MessageReceipt(sessionId, now));
        notifyAll(receiptObservers, list);
    }

    /** The sender takes a message back. */
    public static void revoke(IMMessage message, String byAccount) {
        remove(local, message);
        remove(server, message);
        notifyAll(revokeObservers, new RevokeMsgNotification(message, byAccount));
    }

    /** Time of the last read receipt this client sent for the session, 0 if none. */
    public static long receiptTime(String sessionId) {
        Long t = receiptTimes.get(sessionId);
        return t == null ? 0 : t;
    }

    public static List<IMMessage> serverMessages(String sessionId, SessionTypeEnum type) {
        return new ArrayList<>(session(server, sessionId, type));
    }

    public static List<IMMessage> localMessages(String sessionId, SessionTypeEnum type) {
        return new ArrayList<>(session(local, sessionId, type));
    }

    // ———————————————— internals ————————————————

    private static long nextTime() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    private static String key(String sessionId, SessionTypeEnum type) {
        return type + "/" + sessionId;
    }

    private static List<IMMessage> session(Map<String, List<IMMessage>> store, String sessionId, SessionTypeEnum type) {
        List<IMMessage> list = store.get(key(sessionId, type));
        if (list == null) {
            list = new ArrayList<>();
            store.put(key(sessionId, type), list);
        }
        return list;
    }

    private static void add(Map<String, List<IMMessage>> store, IMMessage m) {
        List<IMMessage> list = session(store, m.getSessionId(), m.getSessionType());
        if (indexOf(list, m) < 0) {
            list.add(m);
        }
    }

    private static void remove(Map<String, List<IMMessage>> store, IMMessage m) {
        List<IMMessage> list = session(store, m.getSessionId(), m.getSessionType());
        int i = indexOf(list, m);
        if (i >= 0) {
            list.remove(i);
        }
    }

    private static int indexOf(List<IMMessage> list, IMMessage m) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isTheSame(m)) {
                return i;
            }
        }
        return -1;
    }

    private static void changeStatus(StatusCode code) {
        status = code;
        notifyAll(statusObservers, code);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static <T> void notifyAll(List<Observer<T>> observers, final T event) {
        for (final Observer<T> o : new ArrayList<>(observers)) {
            post(new Runnable() {
                @Override
                public void run() {
                    o.onEvent(event);
                }
            });
        }
    }

    private static <T> void observe(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    private static <T> Future<T> done(int code, T result) {
        return new Future<>(code, result);
    }

    /** Outcome decided now, handed to the callback on the main thread, as the SDK does. */
    private static final class Future<T> implements InvocationFuture<T> {
        private final int code;
        private final T result;

        Future(int code, T result) {
            this.code = code;
            this.result = result;
        }

        @Override
        public void setCallback(final RequestCallback<T> callback) {
            if (callback == null) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (code == CODE_SUCCESS) {
                        callback.onSuccess(result);
                    } else {
                        // Failures reach only onFailed here, and onException is never called,
                        // whereas the SDK calls onException when a request throws.
                        callback.onFailed(code);
                    }
                }
            });
        }
    }

    private static final class Services implements AuthService, AuthServiceObserver, MsgService, MsgServiceObserve {

        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
                return done(CODE_BAD_LOGIN, null);
            }
            account = info.getAccount();
            // The status switches to LOGINED synchronously, before the callback runs and with no
            // LOGINING step, whereas the SDK reports login progress asynchronously through its
            // status observers.
            changeStatus(StatusCode.LOGINED);
            return done(CODE_SUCCESS, info);
        }

        @Override
        public void logout() {
            account = null;
            otherClients.clear();
            changeStatus(StatusCode.UNLOGIN);
        }

        @Override
        public InvocationFuture<Void> kickOtherClient(OnlineClient client) {
            if (status != StatusCode.LOGINED) {
                return done(CODE_NOT_LOGGED_IN, null);
            }
            otherClients.remove(client);
            StubIM.notifyAll(clientObservers, new ArrayList<>(otherClients));
            return done(CODE_SUCCESS, null);
        }

        @Override
        public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
            observe(statusObservers, observer, register);
        }

        @Override
        public void observeOtherClients(Observer<List<OnlineClient>> observer, boolean register) {
            observe(clientObservers, observer, register);
        }

        @Override
        public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
            final Message m = (Message) message;
            m.fromAccount = account;
            m.direct = MsgDirectionEnum.Out;
            if (!resend || m.time == 0) {
                m.time = nextTime();
            }
            m.status = MsgStatusEnum.sending;
            add(local, m);
            int code = status != StatusCode.LOGINED ? CODE_NOT_LOGGED_IN
                    : rejectNextSend != 0 ? rejectNextSend : CODE_SUCCESS;
            rejectNextSend = 0;
            final MsgStatusEnum outcome = code == CODE_SUCCESS ? MsgStatusEnum.success : MsgStatusEnum.fail;
            if (code == CODE_SUCCESS) {
                add(server, m);
                if (serverListener != null) {
                    serverListener.onEvent(m);
                }
            }
            post(new Runnable() {
                @Override
                public void run() {
                    m.status = outcome;
                    StubIM.notifyAll(msgStatusObservers, m);
                }
            });
            return done(code, null);
        }

        @Override
        public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
            Message m = (Message) message;
            return saveMessageToLocalEx(m, notify, m.time == 0 ? nextTime() : m.time);
        }

        @Override
        public InvocationFuture<Void> saveMessageToLocalEx(IMMessage message, boolean notify, long time) {
            Message m = (Message) message;
            m.time = time;
            add(local, m);
            if (notify) {
                List<IMMessage> list = new ArrayList<>();
                list.add(m);
                StubIM.notifyAll(receiveObservers, list);
            }
            return done(CODE_SUCCESS, null);
        }

        @Override
        public InvocationFuture<Void> revokeMessage(IMMessage message) {
            // No revoke time window is checked here, whereas the SDK's server refuses to revoke a
            // message older than its configured window and fails with code 508.
            if (status != StatusCode.LOGINED) {
                return done(CODE_NOT_LOGGED_IN, null);
            }
            remove(local, message);
            remove(server, message);
            return done(CODE_SUCCESS, null);
        }

        @Override
        public void updateIMMessageStatus(IMMessage message) {
            List<IMMessage> list = session(local, message.getSessionId(), message.getSessionType());
            int i = indexOf(list, message);
            if (i >= 0) {
                list.get(i).setStatus(message.getStatus());
            }
        }

        @Override
        public void setChattingAccount(String chatting, SessionTypeEnum sessionType) {
            chattingAccount = chatting;
        }

        @Override
        public void registerCustomAttachmentParser(MsgAttachmentParser attachmentParser) {
            parser = attachmentParser;
        }

        @Override
        public LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
            if (content != null) {
                // Words come only from setAntiSpam, and the first match in insertion order wins,
                // whereas the SDK checks against the word library it downloads from the server.
                for (Map.Entry<String, Integer> e : antiSpamWords.entrySet()) {
                    if (content.contains(e.getKey())) {
                        String replaced = e.getValue() == 1 ? content.replace(e.getKey(), replacement) : content;
                        return new LocalAntiSpamResult(e.getValue(), replaced);
                    }
                }
            }
            return new LocalAntiSpamResult(0, content);
        }

        @Override
        public void clearChattingHistory(String sessionId, SessionTypeEnum sessionType, boolean ignore) {
            session(local, sessionId, sessionType).clear();
            if (!ignore) {
                clearTimes.put(key(sessionId, sessionType), nextTime());
            }
        }

        @Override
        public void clearServerHistory(String sessionId, SessionTypeEnum sessionType, boolean sync, String ext) {
            session(server, sessionId, sessionType).clear();
            if (sync) {
                session(local, sessionId, sessionType).clear();
            }
        }

        @Override
        public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                    int limit, boolean asc) {
            List<IMMessage> all = session(local, anchor.getSessionId(), anchor.getSessionType());
            List<IMMessage> result = new ArrayList<>();
            if (direction == QueryDirectionEnum.QUERY_OLD) {
                for (int i = all.size() - 1; i >= 0 && result.size() < limit; i--) {
                    if (all.get(i).getTime() < anchor.getTime()) {
                        result.add(all.get(i));
                    }
                }
                Collections.reverse(result);
            } else {
                for (IMMessage m : all) {
                    if (m.getTime() > anchor.getTime() && result.size() < limit) {
                        result.add(m);
                    }
                }
            }
            if (!asc) {
                Collections.reverse(result);
            }
            return done(CODE_SUCCESS, result);
        }

        @Override
        public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist,
                                                                   boolean persistClear) {
            if (status != StatusCode.LOGINED) {
                return done(CODE_NOT_LOGGED_IN, null);
            }
            String key = key(anchor.getSessionId(), anchor.getSessionType());
            long from = persistClear && clearTimes.containsKey(key) ? clearTimes.get(key) : 0;
            List<IMMessage> all = session(server, anchor.getSessionId(), anchor.getSessionType());
            List<IMMessage> result = new ArrayList<>();
            for (int i = all.size() - 1; i >= 0 && result.size() < limit; i--) {
                IMMessage m = all.get(i);
                if (m.getTime() < anchor.getTime() && m.getTime() > from) {
                    result.add(0, m);
                }
            }
            if (persist) {
                for (IMMessage m : result) {
                    add(local, m);
                }
            }
            return done(CODE_SUCCESS, result);
        }

        @Override
        public InvocationFuture<Void> sendMessageReceipt(String sessionId, IMMessage message) {
            if (status != StatusCode.LOGINED) {
                return done(CODE_NOT_LOGGED_IN, null);
            }
            for (IMMessage m : session(local, sessionId, SessionTypeEnum.P2P)) {
                if (m.getDirect() == MsgDirectionEnum.In && m.getTime() <= message.getTime()) {
                    m.setStatus(MsgStatusEnum.read);
                }
            }
            receiptTimes.put(sessionId, message.getTime());
            return done(CODE_SUCCESS, null);
        }

        @Override
        public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
            observe(receiveObservers, observer, register);
        }

        @Override
        public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
            observe(receiptObservers, observer, register);
        }

        @Override
        public void observeRevokeMessage(Observer<RevokeMsgNotification> observer, boolean register) {
            observe(revokeObservers, observer, register);
        }

        @Override
        public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
            observe(msgStatusObservers, observer, register);
        }
    }

    /** The SDK's message object. */
    public static final class Message implements IMMessage {
        private final String uuid = UUID.randomUUID().toString();
        String sessionId;
        SessionTypeEnum sessionType;
        String fromAccount;
        MsgTypeEnum msgType;
        MsgDirectionEnum direct = MsgDirectionEnum.Out;
        MsgStatusEnum status = MsgStatusEnum.draft;
        public long time;
        String content;
        MsgAttachment attachment;
        Map<String, Object> remoteExtension;
        boolean clientAntiSpam;
        MemberPushOption memberPushOption;
        CustomMessageConfig config;
        String env;
        String pushContent;
        Map<String, Object> pushPayload;
        boolean remoteRead;

        @Override
        public String getUuid() {
            return uuid;
        }

        @Override
        public boolean isTheSame(IMMessage message) {
            return message != null && uuid.equals(message.getUuid());
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgTypeEnum getMsgType() {
            return msgType;
        }

        @Override
        public MsgDirectionEnum getDirect() {
            return direct;
        }

        @Override
        public long getTime() {
            return time;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }

        @Override
        public MsgStatusEnum getStatus() {
            return status;
        }

        @Override
        public void setStatus(MsgStatusEnum status) {
            this.status = status;
        }

        @Override
        public Map<String, Object> getRemoteExtension() {
            return remoteExtension;
        }

        @Override
        public void setRemoteExtension(Map<String, Object> remoteExtension) {
            this.remoteExtension = remoteExtension;
        }

        @Override
        public boolean isClientAntiSpam() {
            return clientAntiSpam;
        }

        @Override
        public void setClientAntiSpam(boolean clientAntiSpam) {
            this.clientAntiSpam = clientAntiSpam;
        }

        @Override
        public MemberPushOption getMemberPushOption() {
            return memberPushOption;
        }

        @Override
        public void setMemberPushOption(MemberPushOption option) {
            this.memberPushOption = option;
        }

        @Override
        public CustomMessageConfig getConfig() {
            return config;
        }

        @Override
        public void setConfig(CustomMessageConfig config) {
            this.config = config;
        }

        @Override
        public String getEnv() {
            return env;
        }

        @Override
        public void setEnv(String env) {
            this.env = env;
        }

        @Override
        public String getPushContent() {
            return pushContent;
        }

        @Override
        public void setPushContent(String pushContent) {
            this.pushContent = pushContent;
        }

        @Override
        public Map<String, Object> getPushPayload() {
            return pushPayload;
        }

        @Override
        public void setPushPayload(Map<String, Object> pushPayload) {
            this.pushPayload = pushPayload;
        }

        @Override
        public boolean isRemoteRead() {
            return remoteRead;
        }
    }
}
