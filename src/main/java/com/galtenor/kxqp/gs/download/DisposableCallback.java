/*
 * Callback that receives an RxJava Disposable through its single onSubscribe method.
 */
package com.galtenor.kxqp.gs.download;

import io.reactivex.disposables.Disposable;

public interface DisposableCallback {
    void onSubscribe(Disposable disposable);
}
