package com.mibelor.op.support;

import com.mibelor.lysdk.data.Order;
import com.mibelor.lysdk.engine.Engine;
import com.mibelor.lysdk.task.ApiResponse;

/**
 * Stand-in for the host app's payment engine of the game SDK, which exists nowhere: payment is not
 * available here, so every pay request is answered 113 ("pay disabled", the code
 * {@link com.mibelor.lysdk.engine.PayEngine} gives a disabled payment) and no order is paid.
 */
public class OurPayEngine extends Engine<Order> {

    @Override
    public void run() {
        postValue(ApiResponse.<Order>failureWithMessage(113, "pay not available"));
    }
}
