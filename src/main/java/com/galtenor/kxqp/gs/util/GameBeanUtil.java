package com.galtenor.kxqp.gs.util;

/**
 * Null checks for the game-attribute requests and responses.
 */
public class GameBeanUtil {

    public static boolean isNullBean(Object bean) {
        return bean == null;
    }

    public static boolean isNotNullBean(Object bean) {
        return bean != null;
    }
}
