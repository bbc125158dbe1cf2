package com.midavia.ehospital.data.event;

/** The login state changed (login, logout, profile edit); screens showing the user reload. */
public class LogoutEvent {

    public static LogoutEvent create() {
        return new LogoutEvent();
    }
}
