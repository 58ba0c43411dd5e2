package com.galtenor.kxqp.guide.highlight;

/**
 * A highlight around a guide target with rounded corners of the given radius in pixels.
 */
public class GuideRoundedHighlight {
    private final int radius;

    public GuideRoundedHighlight(int radius) {
        this.radius = radius;
    }

    public int getRadius() {
        return radius;
    }
}
