/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package com.galtenor.game.collection.base.adapter.callback;

public interface Action2 {

    void execute();
}
