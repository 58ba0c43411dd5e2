/*
 * Times one ring of the animation from a wall-clock start. Over duration ms, alpha falls from 255
 * to 0 and the radius grows from a given initial value to maxRadius, both shaped by the same
 * interpolator.
 */
package com.mibelor.tuivoiceroom.widgets.voice;

import android.view.animation.Interpolator;

public class VoiceWave {

    private long startTime;
    private int duration;
    private float maxRadius;

    /**
     * For example, with duration 900 and 450 ms elapsed, the fraction is 0.5 and a linear
     * interpolator gives alpha 127. A duration of 0 returns 0 at once, before any division.
     */
    public int computeAlpha(Interpolator interpolator) {
        long diff = System.currentTimeMillis() - startTime;
        // Before a shifted start, the ring keeps its starting alpha.
        if (diff < 0) {
            diff = 0;
        }
        if (diff >= duration) {
            return 0;
        }
        float fraction = diff / (duration * 1f);
        float amount = interpolator.getInterpolation(fraction);
        return (int) (255 * (1 - amount));
    }

    public float computeRadius(float initialRadius, Interpolator interpolator) {
        long diff = System.currentTimeMillis() - startTime;
        if (diff < 0) {
            return initialRadius;
        }
        if (diff >= duration) {
            return maxRadius;
        }
        float fraction = diff / (duration * 1f);
        float amount = interpolator.getInterpolation(fraction);
        return initialRadius + (maxRadius - initialRadius) * amount;
    }

    public void markStart() {
        startTime = System.currentTimeMillis();
    }

    public void shiftStart(long diff) {
        startTime += diff;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }
}
