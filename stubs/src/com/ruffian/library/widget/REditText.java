// Stand-in for RWidgetHelper (com.ruffian.library:RWidgetHelper-AndroidX), not served here: used as a plain EditText.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class REditText extends AppCompatEditText {

    public REditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
