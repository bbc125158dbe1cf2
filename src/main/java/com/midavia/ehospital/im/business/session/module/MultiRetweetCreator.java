/*
 * Receives the selected messages, whether to merge-forward them, and a MultiRetweetCallback.
 */
package com.midavia.ehospital.im.business.session.module;

import com.midavia.ehospital.im.kit.callback.MultiRetweetCallback;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public interface MultiRetweetCreator {
    void create(List<IMMessage> selectedMsgs, boolean isMergeForward, MultiRetweetCallback callback);
}
