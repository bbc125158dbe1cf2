/*
 * Static access point for chat settings. It holds one shared SessionConfig instance and a robot
 * lookup that reports no robots, and it returns no custom push text.
 */
package com.midavia.ehospital.im.core;

import com.midavia.ehospital.im.sdk.SessionConfig;
import com.midavia.ehospital.im.sdk.model.push.PushMessageProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * 聊天模块的服务入口。
 */
public final class IMServiceLocator {

    /** 按账号查智能机器人资料；不是机器人时返回 null。 */
    public interface RobotInfoProvider {
        UserInfo getRobotInfo(String account);
    }

    private static final SessionConfig SESSION_CONFIG = new SessionConfig();
    // 本应用没有接入智能机器人
    private static final RobotInfoProvider ROBOT_INFO_PROVIDER = account -> null;

    private IMServiceLocator() {
    }

    /** 未设置自定义推送文案时为 null，消息按 SDK 默认文案推送。 */
    public static PushMessageProvider getPushMessageProvider() {
        return null;
    }

    public static RobotInfoProvider getRobotInfoProvider() {
        return ROBOT_INFO_PROVIDER;
    }

    public static SessionConfig getSessionConfig() {
        return SESSION_CONFIG;
    }
}
