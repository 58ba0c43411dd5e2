package com.galtenor.kxqp.guide.bubble;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Builds a {@link GuideBubble} in a container, next to an anchor view. Subclasses may fill the
 * bubble's views in {@link #onBindView(View)}.
 */
public class GuideBubbleBuilder {
    private final FrameLayout container;
    private final View anchor;
    private String key;
    private BubbleInfo info;

    public GuideBubbleBuilder(FrameLayout container, View anchor) {
        this.container = container;
        this.anchor = anchor;
    }

    public GuideBubbleBuilder setKey(String key) {
        this.key = key;
        return this;
    }

    public GuideBubbleBuilder setInfo(BubbleInfo info) {
        this.info = info;
        return this;
    }

    public void onBindView(View bubbleView) {
    }

    public GuideBubble build() {
        if (container == null || anchor == null || info == null) {
            return null;
        }
        GuideBubble bubble = new GuideBubble(container, anchor, info, key);
        onBindView(bubble.getView());
        bubble.show();
        return bubble;
    }
}
