package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 分页列表结果
 */
public class ListResult<T> {
    public List<T> list;

    @Override
    public String toString() {
        return "ListResult{" +
                "list=" + list +
                '}';
    }
}
