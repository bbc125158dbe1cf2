/*
 * InputPanel sends through sendMessage and clears its text only on true. MessageListPanel asks
 * isLongClickEnabled before offering its menu.
 */
package com.midavia.ehospital.im.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 会话界面的宿主：输入面板与消息列表通过它发送消息、互相联动。
 */
public interface SessionModuleHost {
    boolean sendMessage(IMMessage message);

    boolean isLongClickEnabled();

    void onInputPanelExpand();

    void collapseInputPanel();

    void onRobotMessageClick(IMMessage message);
}
