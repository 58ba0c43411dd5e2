/*
 * Callback that hands a single int result back to its caller.
 */
package com.galtenor.kxqp.community.listerner;

public interface ResultListener2 {

    void onResult(int result);
}
