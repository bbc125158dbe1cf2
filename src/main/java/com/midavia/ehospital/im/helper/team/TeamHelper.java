/*
 * Keeps a label-to-account map of @ mentions for a chat input. handleRobotClick inserts "@label "
 * at the cursor and records the pair. A watcher on the input reschedules pruneMentions after each
 * edit, which drops labels no longer in the text. getForcePushList and getRobotAccount prune again
 * before reading accounts. setInputPanel must come before any pruning, since pruning reads the
 * panel's text.
 */
package com.midavia.ehospital.im.helper.team;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.midavia.ehospital.im.business.session.module.input.InputPanel;
import com.midavia.ehospital.im.core.IMServiceLocator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群助手：记录输入框中 @ 到的成员（或机器人），发送时用于强制推送与机器人消息。
 */
public class TeamHelper {

    public static class Config {
        /** 输入停顿多久后核对 @ 列表 */
        public long mentionCheckDelayMs = 500;
    }

    private final String teamId;
    private final Config config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 显示名 -> 账号 */
    private final Map<String, String> mentions = new LinkedHashMap<>();
    private InputPanel inputPanel;
    private final Runnable checkMentions = this::pruneMentions;

    public TeamHelper(Context context, String teamId, Config config) {
        this.teamId = teamId;
        this.config = config;
    }

    public void setInputPanel(InputPanel inputPanel) {
        this.inputPanel = inputPanel;
        inputPanel.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!mentions.isEmpty()) {
                    // Remove-then-post restarts the delay on each edit, so a single check runs
                    // mentionCheckDelayMs after the last change.
                    handler.removeCallbacks(checkMentions);
                    handler.postDelayed(checkMentions, config.mentionCheckDelayMs);
                }
            }
        });
    }

    /** 删掉输入框里已不存在的 @ */
    private void pruneMentions() {
        String text = inputPanel.getInputView().getText().toString();
        Iterator<Map.Entry<String, String>> it = mentions.entrySet().iterator();
        while (it.hasNext()) {
            // Substring match: an entry stays as long as "@" plus its label occurs anywhere in the
            // current text.
            if (!text.contains("@" + it.next().getKey())) {
                it.remove();
            }
        }
    }

    public void cancelTimer() {
        handler.removeCallbacks(checkMentions);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 群助手没有自己发起的页面，无结果需要处理
    }

    /** 群会话中被 @ 的成员，发送时强制推送给他们 */
    public List<String> getForcePushList() {
        if (teamId == null || mentions.isEmpty()) {
            return null;
        }
        // Prunes here because the delayed check may not have run since the last edit.
        pruneMentions();
        return new ArrayList<>(mentions.values());
    }

    /** 输入中 @ 到的机器人账号，没有则为 null */
    public String getRobotAccount() {
        pruneMentions();
        for (String account : mentions.values()) {
            // The first robot in mention order wins; the current provider reports no robots, so
            // this returns null.
            if (IMServiceLocator.getRobotInfoProvider().getRobotInfo(account) != null) {
                return account;
            }
        }
        return null;
    }

    /** 去掉发给机器人的 @机器人名 */
    public String buildRobotContent(String text, String robotAccid) {
        // Null text becomes empty, every label mapped to robotAccid is removed, and then the
        // result is trimmed; e.g. "@Bot hello" gives "hello".
        String result = text == null ? "" : text;
        for (Map.Entry<String, String> e : mentions.entrySet()) {
            if (e.getValue().equals(robotAccid)) {
                result = result.replace("@" + e.getKey(), "");
            }
        }
        return result.trim();
    }

    /** 在光标处插入 @name 并记下账号 */
    public void handleRobotClick(String account, String name, EditText input) {
        String label = TextUtils.isEmpty(name) ? account : name;
        mentions.put(label, account);
        // getSelectionStart is -1 without a cursor, so clamping to 0 inserts at the start; the
        // trailing space separates the mention from following text.
        input.getText().insert(Math.max(input.getSelectionStart(), 0), "@" + label + " ");
    }
}
