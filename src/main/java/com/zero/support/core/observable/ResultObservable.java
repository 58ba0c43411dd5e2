package com.zero.support.core.observable;

/**
 * An Observable that already holds the result of a finished call.
 */
public class ResultObservable<T> extends Observable<T> {

    public ResultObservable() {
    }

    public ResultObservable(T value) {
        setValue(value);
    }

    public T getResult() {
        return getValue();
    }

    /**
     * The result as the API Response it is.
     */
    @SuppressWarnings("unchecked")
    public <R> com.zero.support.core.task.Response<R> getResponse() {
        return (com.zero.support.core.task.Response<R>) getValue();
    }

    public T result() {
        return getValue();
    }
}
