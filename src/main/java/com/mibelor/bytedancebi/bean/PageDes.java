/*
 * Holds a pair of page labels, a first page and a second area, with a copy method and a readable
 * string form.
 */
package com.mibelor.bytedancebi.bean;

public class PageDes {
    public String firstPage;
    public String secondArea;

    public PageDes(String firstPage, String secondArea) {
        this.firstPage = firstPage;
        this.secondArea = secondArea;
    }

    public PageDes() {
    }

    /**
     * Builds a new PageDes with both fields set, so later changes to the copy's fields leave the
     * original unchanged.
     */
    public PageDes copy(){
        PageDes pageDes = new  PageDes();
        pageDes.secondArea = secondArea;
        pageDes.firstPage = firstPage;
        return pageDes;
    }

    @Override
    public String toString() {
        return "PageDes{" +
                "firstPage='" + firstPage + '\'' +
                ", secondArea='" + secondArea + '\'' +
                '}';
    }
}
