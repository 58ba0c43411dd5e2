/*
 * No-op base for all four hooks; callers override only those they need, such as onResult and
 * onEmpty.
 */
package com.galtenor.kxqp.community.helper.reply;

public class ResultCallback<T> implements SuccessCallback, FailCallback{
    @Override
    public void onDone() {

    }

    public void onResult(T result) {

    }

    @Override
    public void onFail() {

    }

    public void onEmpty() {

    }
}
