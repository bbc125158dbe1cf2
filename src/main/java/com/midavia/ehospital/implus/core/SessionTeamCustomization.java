/*
 * Team session customization whose single title-bar button forwards clicks to a caller-supplied
 * listener, which opens the popup for that team session.
 */
package com.midavia.ehospital.implus.core;

import android.content.Context;
import android.view.View;

import com.midavia.ehospital.hospital_im_plus.R;
import com.midavia.ehospital.im.api.model.session.SessionCustomization;
import com.midavia.ehospital.im.api.model.session.SessionViewType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 群会话定制：标题栏带“更多”菜单按钮，菜单由 listener 弹出。
 */
public class SessionTeamCustomization extends SessionCustomization {

    /**
     * Serializable because the button's anonymous class captures the listener, so the listener
     * goes wherever the customization is serialized.
     */
    public interface SessionTeamCustomListener extends Serializable {
        void onSelectedAccountsResult(ArrayList<String> selected);

        void onSelectedAccountFail();

        void initPopupWindow(Context context, View view, String sessionId, SessionTypeEnum sessionType);
    }

    public SessionTeamCustomization(final SessionTeamCustomListener listener) {
        OptionsButton menuButton = new OptionsButton() {
            @Override
            public void onClick(Context context, View view, String sessionId) {
                // The session type passed here is always Team.
                listener.initPopupWindow(context, view, sessionId, SessionTypeEnum.Team);
            }
        };
        menuButton.iconId = R.drawable.nim_ic_messge_history;
        menuButton.viewType = SessionViewType.SESSION_ICON;
        // Replaces any inherited button list with a list that holds just this button.
        buttons = new ArrayList<>();
        buttons.add(menuButton);
    }
}
