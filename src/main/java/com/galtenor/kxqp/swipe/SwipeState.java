package com.galtenor.kxqp.swipe;

import android.graphics.Point;

import java.util.HashMap;

/**
 * State shared between the add animation and the swipe panel: the on-screen position of each
 * added package's icon, and whether the panel has laid those icons out.
 */
public class SwipeState {
    /** Icon position by package name while the add animation runs; null otherwise. */
    public static HashMap<String, Point> positions;
    /** Set once the panel has placed the icons the animation flies to. */
    public static volatile boolean ready;
}
