/*
 * Receives a serialized UserChatInfoModel from an in-app broadcast, converts it to JSON via Gson
 * and pushes it into the uni-app engine under EVENT.
 */
package com.midavia.ehospital.user.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.midavia.ehospital.common.util.LogUtils;
import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.data.utils.BroadcastHelper;

import org.json.JSONException;
import org.json.JSONObject;

import io.dcloud.feature.sdk.DCUniMPSDK;

/**
 * 聊天页底部按钮（评价、继续咨询、重新咨询）广播的问诊信息，转交给正在运行的小程序。
 */
public class ChatBroadcastReceiver extends BroadcastReceiver {
    public static final String EVENT = "ImageChatBottomOperateEvent";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object payload = intent.getSerializableExtra(BroadcastHelper.EXTRA_RESULT);
        // The instanceof check also rejects a missing extra, so a broadcast without a
        // UserChatInfoModel is ignored.
        if (!(payload instanceof UserChatInfoModel)) {
            return;
        }
        try {
            // Gson produces a JSON string that org.json parses back into the JSONObject that
            // sendUniMPEvent takes; a parse failure is logged and the event is dropped.
            DCUniMPSDK.getInstance().sendUniMPEvent(EVENT, new JSONObject(new Gson().toJson(payload)));
        } catch (JSONException e) {
            LogUtils.error("ChatBroadcastReceiver", e);
        }
    }
}
