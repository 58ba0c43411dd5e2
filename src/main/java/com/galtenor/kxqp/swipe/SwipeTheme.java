package com.galtenor.kxqp.swipe;

/**
 * Resource lookups of the swipe launcher's themed screens; ResourceHelper is the same lookup under
 * the name its callers use.
 */
public class SwipeTheme extends com.galtenor.kxqp.swipe.util.ResourceHelper {

    public static class ResourceHelper extends com.galtenor.kxqp.swipe.util.ResourceHelper {
    }
}
