package com.galtenor.kxqp.ui.impl;

/**
 * Told when RippleView's ripple has started to grow and when it has shrunk away again.
 */
public interface RippleViewStartListener {
    void animationStart();

    void animationEnd();
}
