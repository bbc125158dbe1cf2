/*
 * Returning true tells the caller to leave the message out.
 */
package com.midavia.ehospital.im.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MessageForwardFilter {
    boolean shouldIgnore(IMMessage message);
}
