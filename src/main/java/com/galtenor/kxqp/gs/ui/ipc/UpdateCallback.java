/*
 * Generic one-method callback that receives one value of type T.
 */
package com.galtenor.kxqp.gs.ui.ipc;

public interface UpdateCallback<T> {
    void update(T data);
}
