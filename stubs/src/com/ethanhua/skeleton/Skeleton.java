// Stand-in for Skeleton (com.ethanhua:skeleton), not served here: entry point and builder of the view and RecyclerView placeholders.
package com.ethanhua.skeleton;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class Skeleton {

    public static Builder bind(View view) {
        return new Builder(view);
    }

    public static class Builder {
        final View view;
        RecyclerView.Adapter adapter;
        int count;
        private int layoutRes;
        private boolean shimmer;
        private int duration;
        private int colorRes;
        private int angle;

        Builder(View view) {
            this.view = view;
        }

        /** RecyclerView only: the adapter hide() gives back. */
        public Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /** RecyclerView only: how many placeholder rows to show. */
        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder load(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder color(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public Builder angle(int angle) {
            this.angle = angle;
            return this;
        }

        /** A RecyclerView shows placeholder rows, any other view one placeholder in its place. */
        public SkeletonScreen show() {
            SkeletonScreen screen = view instanceof RecyclerView
                    ? new RecyclerViewSkeletonScreen(this) : new ViewSkeletonScreen(this);
            screen.show();
            return screen;
        }

        /** The loaded layout, inflated for parent, under a shimmer when asked for. */
        View placeholder(ViewGroup parent) {
            Context context = parent.getContext();
            View layout = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            if (!shimmer) {
                return layout;
            }
            ShimmerFrame frame = new ShimmerFrame(context, ContextCompat.getColor(context, colorRes), duration, angle);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            frame.addView(layout, new FrameLayout.LayoutParams(params.width, params.height));
            frame.setLayoutParams(params);
            return frame;
        }
    }
}
