/*
 * Gives fragments a two-step view build: onCreateView saves the inflater and container, calls the
 * onCreateFragment hook and returns whatever view setContentView inflated there, or null if none
 * was. Each instance has its own request tag, and ApiClient cancels that tag's requests in
 * onDestroy. LazyFragment uses setContentParent to send inflation into its placeholder.
 */
package com.midavia.ehospital.common.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.midavia.ehospital.data.api.ApiClient;

/**
 * Base of the fragments: onCreateFragment builds the view through setContentView; requests made
 * under {@link #getRequestTag()} are cancelled when the fragment is destroyed.
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach; null before the fragment is attached.
     */
    protected Context mContext;
    private final Object requestTag = new Object();
    private LayoutInflater inflater;
    private ViewGroup container;
    /** When set, layouts are added to it (LazyFragment's placeholder). */
    private ViewGroup contentParent;
    private View contentView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        onCreateFragment(savedInstanceState);
        return contentView;
    }

    protected void onCreateFragment(Bundle savedInstanceState) {
    }

    /**
     * Works only after onCreateView has stored the inflater, so call it from onCreateFragment or
     * later; with attachToRoot false, container only supplies layout params, and the view is added
     * by hand only when a content parent is set.
     */
    public void setContentView(int layoutResID) {
        View view = inflater.inflate(layoutResID, container, false);
        if (contentParent != null) {
            contentParent.addView(view);
        }
        contentView = view;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Sets both fields, so later layouts get this parent's layout params and are added to it.
     */
    void setContentParent(ViewGroup parent) {
        container = parent;
        contentParent = parent;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Object getRequestTag() {
        return requestTag;
    }

    @Override
    public void onDestroy() {
        ApiClient.getInstance().cancel(getRequestTag());
        super.onDestroy();
    }
}
