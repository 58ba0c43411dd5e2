package com.galtenor.kxqp.bitmap.model;

/**
 * 详情页的排行榜标签：分类名与名次
 */
public class RankBean {
    public String categoryName;
    public String orderNumber;
    public String categoryId;
}
