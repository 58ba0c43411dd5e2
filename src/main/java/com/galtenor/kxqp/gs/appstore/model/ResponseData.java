package com.galtenor.kxqp.gs.appstore.model;

/**
 * 接口返回的通用结构：code 为 1 表示成功，msg 为提示信息，data 为数据
 */
public class ResponseData<T> {
    public int code;
    public String msg;
    public T data;

    @Override
    public String toString() {
        return "ResponseData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
