// Stand-in for Skeleton (com.ethanhua:skeleton), not served here: puts a placeholder layout in the place of a view and puts the view back on hide().
package com.ethanhua.skeleton;

import android.view.View;
import android.view.ViewGroup;

class ViewSkeletonScreen implements SkeletonScreen {

    private final View actualView;
    private final View skeletonView;

    ViewSkeletonScreen(Skeleton.Builder builder) {
        actualView = builder.view;
        skeletonView = builder.placeholder((ViewGroup) actualView.getParent());
    }

    @Override
    public void show() {
        swap(actualView, skeletonView);
    }

    @Override
    public void hide() {
        swap(skeletonView, actualView);
    }

    // The new view takes the old one's index and layout params in the same parent.
    private static void swap(View from, View to) {
        if (!(from.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) from.getParent();
        int index = parent.indexOfChild(from);
        ViewGroup.LayoutParams params = from.getLayoutParams();
        parent.removeViewAt(index);
        parent.addView(to, index, params);
    }
}
