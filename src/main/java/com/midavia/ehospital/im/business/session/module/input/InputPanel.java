/*
 * Drives the chat input row. The send button turns non-blank text into a text message for the
 * host, and the more button toggles a panel of BaseAction items. Each action gets the shared
 * Container and its list index. Clicking one sets waitingForResult, which stays set until an
 * activity or permission result arrives; that result is routed back by the index packed in the
 * request code. collapse, disableInput and reload let the owner hide, lock or retarget the panel.
 */
package com.midavia.ehospital.im.business.session.module.input;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midavia.ehospital.im.R;
import com.midavia.ehospital.im.api.model.session.SessionCustomization;
import com.midavia.ehospital.im.business.session.actions.BaseAction;
import com.midavia.ehospital.im.business.session.module.Container;
import com.midavia.ehospital.im.common.util.sys.DensityUtils;
import com.midavia.ehospital.im.helper.team.TeamHelper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入区：文字输入、发送，以及“更多”面板里的操作。
 */
public class InputPanel {

    private Container container;
    private List<BaseAction> actions;
    private boolean robotSession;
    /** 某个操作打开了其他页面，正在等待结果 */
    private boolean waitingForResult;

    private final EditText messageEditText;
    private final View sendButton;
    private final View moreButton;
    private final LinearLayout actionsLayout;
    /**
     * A single shared Runnable, so a hide that was posted can be removed again in onDestroy.
     */
    private final Runnable hideActions;

    public InputPanel(Container container, View rootView, List<BaseAction> actions) {
        this.container = container;
        this.actions = actions;
        messageEditText = rootView.findViewById(R.id.editTextMessage);
        sendButton = rootView.findViewById(R.id.buttonSendMessage);
        moreButton = rootView.findViewById(R.id.buttonMoreFunction);
        actionsLayout = rootView.findViewById(R.id.actionsLayout);
        hideActions = () -> actionsLayout.setVisibility(View.GONE);

        sendButton.setOnClickListener(v -> onTextMessageSendButtonPressed());
        moreButton.setOnClickListener(v -> toggleActionPanel());
        messageEditText.setOnClickListener(v -> {
            actionsLayout.setVisibility(View.GONE);
            // The lambda reads the field rather than the constructor argument, so after reload the
            // new container's host is the one told.
            this.container.proxy.onInputPanelExpand();
        });
        initActions();
    }

    private void initActions() {
        // The layout is cleared first so reload doesn't append a second set of items.
        actionsLayout.removeAllViews();
        for (int i = 0; i < actions.size(); i++) {
            BaseAction action = actions.get(i);
            action.setContainer(container);
            // makeRequestCode packs this index, so it must equal the position in actions that
            // actionFor reads back.
            action.setIndex(i);
            TextView item = new TextView(container.activity);
            item.setText(action.getTitleId());
            item.setGravity(Gravity.CENTER);
            item.setCompoundDrawablesWithIntrinsicBounds(0, action.getIconResId(), 0, 0);
            item.setCompoundDrawablePadding(DensityUtils.dpToPx(4));
            item.setPadding(DensityUtils.dpToPx(16), DensityUtils.dpToPx(12), DensityUtils.dpToPx(16), DensityUtils.dpToPx(12));
            item.setOnClickListener(v -> {
                // The flag is set before onClick and stays true until onActivityResult or
                // onRequestPermissionsResult runs.
                waitingForResult = true;
                action.onClick();
            });
            actionsLayout.addView(item);
        }
        updateMoreButton();
    }

    private void updateMoreButton() {
        // The button is hidden when there are no actions or in a robot session.
        moreButton.setVisibility(actions.isEmpty() || robotSession ? View.GONE : View.VISIBLE);
    }

    private void onTextMessageSendButtonPressed() {
        String text = messageEditText.getText().toString();
        // Whitespace-only text is not sent. Otherwise the untrimmed text goes out, so "  hi " is
        // sent as is.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        IMMessage message = MessageBuilder.createTextMessage(container.account, container.sessionType, text);
        // The box is cleared only when the host accepts the message, so rejected text stays for
        // another try.
        if (container.proxy.sendMessage(message)) {
            messageEditText.setText("");
        }
    }

    private void toggleActionPanel() {
        if (actionsLayout.getVisibility() == View.VISIBLE) {
            actionsLayout.setVisibility(View.GONE);
        } else {
            // The keyboard is hidden before the panel opens so the two don't show at once.
            hideInputMethod();
            actionsLayout.setVisibility(View.VISIBLE);
            container.proxy.onInputPanelExpand();
        }
    }

    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) container.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        }
        messageEditText.clearFocus();
    }

    /** 收起“更多”面板与键盘；返回面板原先是否展开 */
    public boolean collapse(boolean immediately) {
        // The state is read before hiding, so the result reflects what the caller saw even when
        // the hide is posted for later.
        boolean expanded = actionsLayout.getVisibility() == View.VISIBLE;
        hideInputMethod();
        if (immediately) {
            hideActions.run();
        } else {
            // The hide is posted to the panel's message queue, so it runs after the current UI
            // work.
            actionsLayout.post(hideActions);
        }
        return expanded;
    }

    public void disableInput() {
        // The panel is collapsed before the controls are disabled, which leaves both the panel and
        // the keyboard closed.
        collapse(true);
        messageEditText.setEnabled(false);
        sendButton.setEnabled(false);
        moreButton.setEnabled(false);
    }

    public boolean isInputBusy() {
        return waitingForResult;
    }

    /** 请求码高位是操作序号（BaseAction.makeRequestCode）；不是操作发起的返回 null */
    private BaseAction actionFor(int requestCode) {
        // Example: 257 >> 8 is 1, giving index 0. Any code below 256 gives -1 and therefore no
        // action.
        int index = (requestCode >> 8) - 1;
        return index >= 0 && index < actions.size() ? actions.get(index) : null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flag is cleared for every result, even one that no action started.
        waitingForResult = false;
        BaseAction action = actionFor(requestCode);
        if (action != null) {
            // Only the low byte reaches the action, so 257 arrives as 1.
            action.onActivityResult(requestCode & 0xff, resultCode, data);
        }
    }

    /** 操作申请的权限有了答复：不再等待；授予时重做那个操作 */
    public void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        waitingForResult = false;
        BaseAction action = actionFor(requestCode);
        // Only the first grant result is checked. On a grant the action runs again and the flag is
        // set as it would be for a click. A denial or an empty result leaves the flag false.
        if (action != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            waitingForResult = true;
            action.onClick();
        }
    }

    public void onPause() {
        collapse(true);
    }

    public void onDestroy() {
        // Drops any hide still pending from collapse(false).
        actionsLayout.removeCallbacks(hideActions);
    }

    // 面板只用到定制中的操作（随构造方法或 reload 传入）；TeamHelper 自己监听输入框
    public void setCustomization(SessionCustomization customization) {
    }

    public void setTeamHelper(TeamHelper teamHelper) {
    }

    public void reload(Container container, SessionCustomization customization) {
        this.container = container;
        // The actions are copied, so later changes to the customization's list don't reach the
        // panel. A null list gives no actions and hides the more button.
        actions = customization != null && customization.actions != null
                ? new ArrayList<>(customization.actions) : new ArrayList<>();
        initActions();
    }

    public void setRobotSession(boolean robotSession) {
        this.robotSession = robotSession;
        updateMoreButton();
    }

    public EditText getInputView() {
        return messageEditText;
    }
}
