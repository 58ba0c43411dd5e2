package com.galtenor.kxqp.gs.callback2;

import android.view.animation.Animation;

/**
 * Animation.AnimationListener with empty methods, so a caller overrides only the events it needs.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
