/*
 * Static shortcuts for the push tag prefix and the current user's id, which is read from
 * UserLogin's memory.
 */
package com.midavia.ehospital.data;

import com.midavia.ehospital.data.model.UserLogin;

public final class UserConfig {

    private UserConfig() {
    }

    public static String getPushTagPrefix() {
        return "user_";
    }

    public static String getUserId() {
        return UserLogin.get().getUserId();
    }
}
