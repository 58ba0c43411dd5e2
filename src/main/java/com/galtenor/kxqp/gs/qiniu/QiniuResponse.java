package com.galtenor.kxqp.gs.qiniu;

/**
 * The upload token service's reply: code, msg and its data.
 */
public class QiniuResponse<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "QiniuResponse{code=" + code + ", msg='" + msg + "', data=" + data + '}';
    }
}
