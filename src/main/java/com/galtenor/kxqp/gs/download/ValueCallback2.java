/*
 * Generic callback that receives one value through onResult.
 */
package com.galtenor.kxqp.gs.download;

public interface ValueCallback2<T> {
    void onResult(T t);
}
