package com.galtenor.kxqp.bitmap.bean;

import java.util.List;

/**
 * One ranking in the all-rankings preview: its category id (cate), title, icon and its first apps.
 */
public class ResponsePreview {
    public String cate;
    public String cateDesc;
    public String cateIcon;
    public List<PreviewItem> list;

    public String getCateDesc() {
        return cateDesc;
    }

    public String getCateIcon() {
        return cateIcon;
    }

    public List<PreviewItem> getList() {
        return list;
    }

    @Override
    public String toString() {
        return "ResponsePreview{cate='" + cate + "', cateDesc='" + cateDesc + "', cateIcon='" + cateIcon
                + "', list=" + list + '}';
    }
}
