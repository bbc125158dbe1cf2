/*
 * A process-wide listener list. Open sessions register, and notifyClearMessages tells each of them
 * which session id was cleared.
 */
package com.midavia.ehospital.im.business.session.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知打开着的会话：某会话的消息已被清空。
 */
public class SessionCacheHelper {

    public interface OnClearListener {
        void onMessagesCleared(String sessionId);
    }

    private static final SessionCacheHelper INSTANCE = new SessionCacheHelper();
    private final List<OnClearListener> listeners = new ArrayList<>();

    public static SessionCacheHelper getInstance() {
        return INSTANCE;
    }

    public void register(OnClearListener listener) {
        // A listener registered twice is called twice per notification, and unregister removes
        // only one entry.
        listeners.add(listener);
    }

    public void unregister(OnClearListener listener) {
        listeners.remove(listener);
    }

    public void notifyClearMessages(String sessionId) {
        // The loop iterates over a copy, so a listener may unregister during its callback.
        for (OnClearListener listener : new ArrayList<>(listeners)) {
            listener.onMessagesCleared(sessionId);
        }
    }
}
