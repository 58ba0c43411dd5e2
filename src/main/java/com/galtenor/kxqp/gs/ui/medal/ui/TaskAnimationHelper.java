package com.galtenor.kxqp.gs.ui.medal.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Moves a claimed prize's view onto the anchor (the balance) while fading it, then puts it back.
 */
public class TaskAnimationHelper {

    public static void playAnimation(final View prizeView, View anchorView) {
        if (prizeView == null || anchorView == null) {
            return;
        }
        int[] from = new int[2];
        int[] to = new int[2];
        prizeView.getLocationInWindow(from);
        anchorView.getLocationInWindow(to);
        prizeView.animate()
                .translationX(to[0] - from[0])
                .translationY(to[1] - from[1])
                .alpha(0f)
                .setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        prizeView.setTranslationX(0f);
                        prizeView.setTranslationY(0f);
                        prizeView.setAlpha(1f);
                    }
                })
                .start();
    }
}
