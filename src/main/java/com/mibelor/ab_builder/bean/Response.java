package com.mibelor.ab_builder.bean;

/**
 * Envelope of an A/B server answer: code 1 means success, data holds the payload.
 */
public class Response<T> {
    public int code;
    public String msg;
    public T data;

    public boolean isSuccessful() {
        return code == 1;
    }
}
