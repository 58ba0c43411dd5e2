package com.galtenor.kxqp.gs.util;

/**
 * The raw outcome of a NetUtils post: the HTTP status (-1 when the request failed before a reply),
 * a message for a failure, and the reply body text.
 */
public class ResponseData2 {

    public int code;
    public String msg;
    public String data;

    public ResponseData2() {
    }

    public ResponseData2(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ResponseData2{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
