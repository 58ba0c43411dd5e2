package com.galtenor.kxqp.community.model.entity;

import java.util.List;

/**
 * 按 key 翻页的列表结果：key 为下一页的起点
 */
public class OneKeyListResult<T> {
    public List<T> list;
    public String key;
}
