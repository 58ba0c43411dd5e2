package com.galtenor.kxqp.api;

import android.content.Context;

/**
 * The name some callers use for ResponseCallExecutor: set a call, then execute2 runs it.
 */
public class ApiCall<R> extends ResponseCallExecutor<R> {

    public ApiCall(Context context) {
        super(context);
    }
}
