package com.galtenor.kxqp.gs.discover.circle.util;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galtenor.kxqp.gs.discover.circle.view.ShinningTextView;

/**
 * A circle user's team level beside the avatar: the level's name in the shining label, whose band
 * the animator sweeps across again and again; no level hides the label and stops the animator.
 */
public final class LevelAnimHelper {

    private LevelAnimHelper() {
    }

    public static void start(ImageView avatarView, final ShinningTextView shineView, String level, ValueAnimator animator) {
        if (shineView == null) {
            return;
        }
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        if (TextUtils.isEmpty(level)) {
            shineView.setVisibility(View.GONE);
            return;
        }
        shineView.setText(level);
        shineView.setVisibility(View.VISIBLE);
        if (animator == null) {
            return;
        }
        animator.setDuration(1500);
        animator.setStartDelay(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shineView.setCurrentProgress((Float) animation.getAnimatedValue());
                shineView.invalidate();
            }
        });
        animator.start();
    }
}
