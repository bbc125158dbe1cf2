/*
 * Uses the pager's user-visible hint to decide when to build the view: onCreateView returns an
 * empty FrameLayout placeholder and routes setContentView into it, and lazyCreate runs either at
 * once when the fragment is visible or later from setUserVisibleHint. The lazyCreated and
 * lazyResumed flags keep onLazyCreate with onLazyDestroy, and onLazyResume with onLazyPause, in
 * matched pairs.
 */
package com.midavia.ehospital.common.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A fragment for pagers that builds its view only when first shown. Hooks: onLazyCreate on first
 * visibility (call setContentView there), onLazyStart each time it becomes visible, onLazyResume and
 * onLazyPause while visible and resumed, onLazyDestroy when its view goes.
 */
public abstract class LazyFragment extends BaseFragment {

    private FrameLayout placeholder;
    private Bundle savedState;
    private boolean lazyCreated;
    private boolean lazyResumed;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base call runs onCreateFragment, and the view it returns is dropped; only the
        // placeholder is handed back.
        super.onCreateView(inflater, container, savedInstanceState);
        placeholder = new FrameLayout(inflater.getContext());
        setContentParent(placeholder);
        // Kept so onLazyCreate gets the restored state even when it runs later from
        // setUserVisibleHint.
        savedState = savedInstanceState;
        if (getUserVisibleHint()) {
            lazyCreate();
        }
        return placeholder;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Pagers may set the hint before the view exists; onCreateView then reads the hint itself,
        // so nothing runs here.
        if (placeholder == null) {
            return;
        }
        if (isVisibleToUser) {
            if (!lazyCreated) {
                lazyCreate();
            } else {
                onLazyStart();
            }
            // If the fragment is not resumed yet, onResume delivers onLazyResume instead.
            if (isResumed()) {
                lazyResume();
            }
        } else {
            lazyPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            lazyResume();
        }
    }

    @Override
    public void onPause() {
        lazyPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a view rebuilt later goes through onLazyCreate again.
        if (lazyCreated) {
            lazyCreated = false;
            onLazyDestroy();
        }
        placeholder = null;
        super.onDestroyView();
    }

    private void lazyCreate() {
        lazyCreated = true;
        onLazyCreate(savedState);
        onLazyStart();
    }

    private void lazyResume() {
        if (lazyCreated && !lazyResumed) {
            lazyResumed = true;
            onLazyResume();
        }
    }

    private void lazyPause() {
        if (lazyResumed) {
            lazyResumed = false;
            onLazyPause();
        }
    }

    protected void onLazyCreate(Bundle savedInstanceState) {
    }

    protected void onLazyStart() {
    }

    protected void onLazyResume() {
    }

    protected void onLazyPause() {
    }

    protected void onLazyDestroy() {
    }
}
