/*
 * Collects labels and click actions in two parallel lists, then shows them as a list dialog where
 * the clicked row's index picks the matching action.
 */
package com.midavia.ehospital.im.core.ui.dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表式选择对话框。
 */
public class AlertDialogBuilder {

    public interface OnItemClickListener {
        void onClick();
    }

    private final Context context;
    private String title;
    private final List<String> labels = new ArrayList<>();
    private final List<OnItemClickListener> listeners = new ArrayList<>();

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    public void addItem(String label, OnItemClickListener listener) {
        labels.add(label);
        listeners.add(listener);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> listeners.get(which).onClick())
                .show();
    }
}
