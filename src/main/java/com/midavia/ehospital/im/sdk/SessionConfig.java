/*
 * Chat screen switches, all on by default, plus a TeamHelper.Config built fresh for each
 * SessionConfig.
 */
package com.midavia.ehospital.im.sdk;

import com.midavia.ehospital.im.helper.team.TeamHelper;

/**
 * 会话界面的开关。
 */
public class SessionConfig {
    /** 点对点会话显示已读回执 */
    public boolean enableMessageReceipt = true;
    /** 群助手：@成员与强制推送 */
    public boolean enableTeamHelper = true;
    public boolean teamHelperUseTeamId = true;
    public TeamHelper.Config teamHelperConfig = new TeamHelper.Config();
}
