/*
 * Declares a single callback taking a method name and a Bundle.
 */
package com.galtenor.kxqp.gs.stub;

import android.os.Bundle;

public interface ITask {
    void transformTask(String method, Bundle bundle);
}
