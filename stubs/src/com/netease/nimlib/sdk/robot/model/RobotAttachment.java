// Stand-in for the NetEase IM SDK (NIM): attachment of a message to or from a chat robot.
package com.netease.nimlib.sdk.robot.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONException;
import org.json.JSONObject;

public class RobotAttachment implements MsgAttachment {
    private final String fromRobotAccount;
    private final boolean robotSend;
    private final String request;

    public RobotAttachment(String fromRobotAccount, boolean robotSend, String request) {
        this.fromRobotAccount = fromRobotAccount;
        this.robotSend = robotSend;
        this.request = request;
    }

    public String getFromRobotAccount() {
        return fromRobotAccount;
    }

    /** True for the robot's answer, false for the question sent to it. */
    public boolean isRobotSend() {
        return robotSend;
    }

    @Override
    public String toJson(boolean send) {
        try {
            return new JSONObject().put("robotAccid", fromRobotAccount).put("robotSend", robotSend)
                    .put("request", request).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
