/*
 * Contract for objects that can report whether they count as empty.
 */
package com.galtenor.kxqp.gs.game;

/**
 * 标记类是否为空
 */
public interface Nullable {
    boolean isNull();
}
