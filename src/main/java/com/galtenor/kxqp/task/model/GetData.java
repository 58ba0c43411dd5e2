package com.galtenor.kxqp.task.model;

/**
 * The answer of a task request: the detail the server sends back.
 */
public class GetData<T> {
    private final T detail;

    public GetData(T detail) {
        this.detail = detail;
    }

    public T getDetail() {
        return detail;
    }
}
