/*
 * Callback that receives a result string together with a Bundle of extras.
 */
package com.galtenor.kxqp.gs.stub;

import android.os.Bundle;

public interface ResultCallback {
    void deliver(String resultData, Bundle resultExtras);
}
