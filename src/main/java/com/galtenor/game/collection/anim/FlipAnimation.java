package com.galtenor.game.collection.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Turns the container about its vertical axis: at the half turn the from view is hidden and the
 * to view shown, then the container turns back to face the viewer.
 */
public class FlipAnimation {
    private static final long HALF_DURATION = 200;

    private final ViewGroup container;
    private final View fromView;
    private final View toView;

    private FlipAnimation(Builder builder) {
        this.container = builder.container;
        this.fromView = builder.fromView;
        this.toView = builder.toView;
        float scale = builder.context.getResources().getDisplayMetrics().density;
        container.setCameraDistance(8000 * scale);
    }

    public void start() {
        container.animate().rotationY(90f).setDuration(HALF_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                fromView.setVisibility(View.GONE);
                toView.setVisibility(View.VISIBLE);
                container.setRotationY(-90f);
                container.animate().rotationY(0f).setDuration(HALF_DURATION).setListener(null).start();
            }
        }).start();
    }

    public static class Builder {
        private final Context context;
        private ViewGroup container;
        private View fromView;
        private View toView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContainer(ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setFromView(View fromView) {
            this.fromView = fromView;
            return this;
        }

        public Builder setToView(View toView) {
            this.toView = toView;
            return this;
        }

        public FlipAnimation build() {
            return new FlipAnimation(this);
        }
    }
}
