/*
 * Builds a horizontal row by inflating a layout that holds a text field and a check box, and
 * copies the android:hint from this view's own attributes onto the field. getPassword returns
 * whatever has been typed. initPasswordToggle makes the check box visible and wires it to switch
 * the field between masked and plain text.
 */
package com.midavia.ehospital.user.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.midavia.ehospital.user.R;

/**
 * 密码输入框：输入框加显示/隐藏密码开关，提示文字取自布局的 android:hint
 */
public class PasswordInputEdit extends LinearLayout {

    private final EditText input;
    private final CheckBox toggle;

    public PasswordInputEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_password_input, this, true);
        input = findViewById(R.id.password_input_text);
        toggle = findViewById(R.id.password_input_toggle);
        // Requests only android:hint, so index 0 below is that single attribute; recycle hands the
        // array back once the hint has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        input.setHint(a.getText(0));
        a.recycle();
    }

    public String getPassword() {
        return input.getText().toString();
    }

    /**
     * 显示密码开关：选中时明文显示，否则隐藏
     */
    public void initPasswordToggle() {
        toggle.setVisibility(VISIBLE);
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                input.setTransformationMethod(isChecked
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the cursor back at the end of the text after switching between masked and
                // plain display.
                input.setSelection(input.getText().length());
            }
        });
    }
}
