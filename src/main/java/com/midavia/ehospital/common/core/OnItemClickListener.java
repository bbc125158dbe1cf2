/*
 * Reports a tapped list item with its data, the tapped view and its position.
 */
package com.midavia.ehospital.common.core;

import android.view.View;

public interface OnItemClickListener<T> {
    void onItemClick(T data, View view, int position);
}
