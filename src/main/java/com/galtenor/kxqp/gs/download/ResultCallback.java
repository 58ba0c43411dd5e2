/*
 * Generic single-method callback that receives one result value.
 */
package com.galtenor.kxqp.gs.download;

public interface ResultCallback<T> {
    void onResult(T t);
}
