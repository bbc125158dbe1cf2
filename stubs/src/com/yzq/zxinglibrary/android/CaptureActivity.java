// Stand-in for the yzq zxing library's camera scanner (com.github.yuzhiqiang1993:zxing), which no registry serves; the camera is a device, so the scanned text is typed in and returned as "codedContent".
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A plain screen: the edit box (android.R.id.edit) takes the code's text, the button (android.R.id.button1) returns it. */
public class CaptureActivity extends Activity {
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        contentEdit = new EditText(this);
        contentEdit.setId(android.R.id.edit);
        contentEdit.setHint("扫描内容");
        root.addView(contentEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button done = new Button(this);
        done.setId(android.R.id.button1);
        done.setText("确定");
        done.setOnClickListener(v -> returnContent());
        root.addView(done, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    /** A scan always yields some text, so an empty box returns nothing. */
    private void returnContent() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("codedContent", content);
        setResult(RESULT_OK, data);
        finish();
    }
}
