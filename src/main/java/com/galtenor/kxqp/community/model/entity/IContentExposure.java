package com.galtenor.kxqp.community.model.entity;

import com.mibelor.bytedancebi.bean.PageDes;

/**
 * 内容曝光上报所需的信息
 */
public interface IContentExposure {
    String getContentId();

    String getContentType();

    String getPageName();

    String getPageArea();

    int getPageAreaPosition();

    String getAppPackageName();

    String getAppVersion();

    String getAppUpdateTime();

    String getDataFinderGameId();

    void setupExposure(PageDes pageDes, int position);
}
