package com.hykd.hospital.chat.cache;

/** The account the chat module acts for. */
public final class ChatUserCache {

    private static String account;

    private ChatUserCache() {
    }

    public static void setAccount(String userId) {
        account = userId;
    }
}
