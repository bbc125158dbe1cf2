/*
 * Hosts one chat. It reads the account, the user info and the SessionCustomization from the intent
 * extras, titles the toolbar, and builds the customization's title-bar buttons. It then attaches a
 * MessageFragment that does the messaging. Activity results and permission results are forwarded
 * to that fragment, and activity results also go to the customization. Back first gives the
 * fragment a chance to consume it, and after finishing it can bring forward an activity the caller
 * chose.
 */
package com.midavia.ehospital.im.business.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.midavia.ehospital.data.model.chat.UserChatInfoModel;
import com.midavia.ehospital.im.R;
import com.midavia.ehospital.im.api.model.session.SessionCustomization;
import com.midavia.ehospital.im.api.model.session.SessionViewType;
import com.midavia.ehospital.im.business.session.fragment.MessageFragment;
import com.midavia.ehospital.im.common.util.sys.DensityUtils;
import com.midavia.ehospital.user.base.HyBaseActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * 聊天页：标题栏按钮来自会话定制，消息收发由 MessageFragment 完成。
 */
public class ChatActivity extends HyBaseActivity {
    /**
     * This extra holds the Class of the Activity to return to when the chat is left with back.
     */
    public static final String EXTRA_BACK_TO_CLASS = "backToClass";

    @BindView(R.id.chat_title_buttons)
    LinearLayout titleButtons;

    private MessageFragment fragment;
    private SessionCustomization customization;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_chat_activity);
        ButterKnife.bind(this);

        // The intent must carry extras, and the same bundle is passed on to the fragment.
        Bundle extras = getIntent().getExtras();
        String account = extras.getString("account");
        UserChatInfoModel info = (UserChatInfoModel) extras.getSerializable("userinfo");
        // The title falls back to the account when there is no doctor name.
        setToolbarTitle(info != null && !TextUtils.isEmpty(info.doctorName) ? info.doctorName : account);
        customization = (SessionCustomization) extras.getSerializable("customization");
        addTitleButtons(account);

        // After a recreation the FragmentManager restores the fragment itself, so adding another
        // would stack a second one in the container.
        if (savedInstanceState == null) {
            fragment = new MessageFragment();
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction().add(R.id.chat_fragment_container, fragment).commit();
        } else {
            fragment = (MessageFragment) getSupportFragmentManager().findFragmentById(R.id.chat_fragment_container);
        }
    }

    private void addTitleButtons(String account) {
        // With no customization or no buttons, the title bar stays empty.
        if (customization == null || customization.buttons == null) {
            return;
        }
        for (SessionCustomization.OptionsButton button : customization.buttons) {
            View view;
            if (button.viewType == SessionViewType.SESSION_TEXT) {
                TextView text = new TextView(this);
                text.setText(button.text);
                text.setTextColor(getResources().getColor(R.color.color_33));
                text.setCompoundDrawablePadding(DensityUtils.dpToPx(2));
                // Any location other than "left", null included, puts the icon to the right of the
                // text. An icon id of 0 draws no icon.
                if ("left".equals(button.iconLocation)) {
                    text.setCompoundDrawablesWithIntrinsicBounds(button.iconId, 0, 0, 0);
                } else {
                    text.setCompoundDrawablesWithIntrinsicBounds(0, 0, button.iconId, 0);
                }
                text.setGravity(Gravity.CENTER_VERTICAL);
                view = text;
            } else {
                // Any viewType other than SESSION_TEXT, null included, gets an icon-only button.
                ImageView icon = new ImageView(this);
                icon.setImageResource(button.iconId);
                view = icon;
            }
            view.setPadding(DensityUtils.dpToPx(8), 0, DensityUtils.dpToPx(12), 0);
            // The session account is passed as the button's sessionId.
            view.setOnClickListener(v -> button.onClick(ChatActivity.this, v, account));
            titleButtons.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result reaches both the fragment and the customization, with no filtering by
        // request code.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        // When the fragment returns true, back is consumed and the activity stays.
        if (fragment != null && fragment.toggleInputPanel()) {
            return;
        }
        super.onBackPressed();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> backTo = (Class<? extends Activity>) getIntent().getSerializableExtra(EXTRA_BACK_TO_CLASS);
        // After finishing, FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that activity to
        // the front and closes the activities above it.
        if (backTo != null) {
            startActivity(new Intent(this, backTo).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
