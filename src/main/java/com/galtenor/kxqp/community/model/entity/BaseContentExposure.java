/*
 * BaseContentExposure is a default implementation of the content-exposure reporting interface:
 * every content and app field reports "", and only the page name, page area and position are
 * stored. setupExposure fills those three from a PageDes and a list position, and subclasses can
 * override the empty getters for real values.
 */
package com.galtenor.kxqp.community.model.entity;

import com.mibelor.bytedancebi.bean.PageDes;

public class BaseContentExposure implements IContentExposure {

    protected String pageName;
    protected String pageArea;
    protected int pageAreaPosition;

    @Override
    public String getContentId() {
        return "";
    }

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public String getPageArea() {
        return pageArea;
    }

    @Override
    public int getPageAreaPosition() {
        return pageAreaPosition;
    }

    @Override
    public String getAppPackageName() {
        return "";
    }

    @Override
    public String getAppVersion() {
        return "";
    }

    @Override
    public String getAppUpdateTime() {
        return "";
    }

    @Override
    public String getDataFinderGameId() {
        return "";
    }

    /**
     * A null pageDes keeps the previous page name and area but still replaces the position.
     */
    @Override
    public void setupExposure(PageDes pageDes, int position) {
        if (pageDes != null) {
            this.pageName = pageDes.firstPage;
            this.pageArea = pageDes.secondArea;
        }
        this.pageAreaPosition = position;
    }
}
