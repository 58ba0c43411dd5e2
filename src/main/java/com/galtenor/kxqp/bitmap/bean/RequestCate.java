package com.galtenor.kxqp.bitmap.bean;

import com.galtenor.kxqp.task.model.request.RequestData;

/**
 * 分类列表请求：通用参数加上分类类型、入口位置与来源
 */
public class RequestCate extends RequestData {
    public String rid;
    private String type;
    /** 入口分区标志 */
    private int pos;
    public int controlapi;
    public String from;

    public void setType(String type) {
        this.type = type;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
