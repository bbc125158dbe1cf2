// Stand-in for kongzue DialogV3 (com.kongzue.dialog_v3x:dialog), not served here: BottomMenu item listener.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
