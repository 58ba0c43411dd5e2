package com.galtenor.kxqp.guide.core;

/**
 * Controls a running guide.
 */
public interface GuideController {
    void dismiss();
}
