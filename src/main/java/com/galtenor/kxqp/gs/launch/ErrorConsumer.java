/*
 * Logs the current thread name and the throwable at error level under the "ErrorConsumer" tag,
 * then prints its stack trace; nothing is rethrown.
 */
package com.galtenor.kxqp.gs.launch;

import android.util.Log;

import io.reactivex.functions.Consumer;

public class ErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) throws Exception {
        logError(throwable);
    }

    public void logError(Throwable throwable) throws Exception {
        Log.e("ErrorConsumer", String.format("ErrorConsumer/accept:thread(%s) throwable(%s)",
                Thread.currentThread().getName(), throwable.toString()));
        throwable.printStackTrace();
    }
}
