package com.galtenor.kxqp;

import android.util.Log;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;

/**
 * RxJava's global error handler for errors no subscriber can take any more (for example after it
 * was disposed); they are logged instead of crashing the process.
 */
public class RxErrorHandler implements Consumer<Throwable> {
    private static final String TAG = "RxErrorHandler";

    @Override
    public void accept(Throwable throwable) {
        Throwable error = throwable instanceof UndeliverableException ? throwable.getCause() : throwable;
        Log.e(TAG, "undeliverable rx error", error);
    }
}
