package com.galtenor.game.collection.repository;

/**
 * A collection API response: code 0 is success, msg the server's message, data the payload.
 */
public class ResponseData<T> {
    public int code = -1;
    public String msg;
    public T data;
}
