package com.galtenor.kxqp.guide.bubble;

/**
 * What a guide bubble shows and where: a layout, an offset, and a side of the anchor view.
 */
public class BubbleInfo {
    public static final int POSITION_BELOW = 0;
    public static final int POSITION_LEFT = 1;
    public static final int POSITION_RIGHT = 2;
    public static final int POSITION_ABOVE = 3;
    public static final int POSITION_BELOW_ALIGN_END = 4;

    final int layoutId;
    int offsetX;
    int offsetY;
    int position = POSITION_BELOW;

    public BubbleInfo(int layoutId) {
        this.layoutId = layoutId;
    }

    public BubbleInfo setOffsetX(int offsetX) {
        this.offsetX = offsetX;
        return this;
    }

    public BubbleInfo setOffsetY(int offsetY) {
        this.offsetY = offsetY;
        return this;
    }

    public BubbleInfo setPosition(int position) {
        this.position = position;
        return this;
    }
}
