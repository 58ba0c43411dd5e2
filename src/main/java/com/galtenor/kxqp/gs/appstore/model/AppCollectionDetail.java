package com.galtenor.kxqp.gs.appstore.model;

import java.util.List;

/**
 * 编辑推荐合集详情
 */
public class AppCollectionDetail {
    public List<AppDetailItem> detailList;
}
