/*
 * Holds one category name and its list of app entries, and converts itself into a ResponseList
 * through transform. The nested CC1AppInfo adds a country value to AppInfo and exposes the tags
 * field it inherits.
 */
package com.galtenor.kxqp.ui.detail.category;

import com.galtenor.kxqp.bitmap.bean.ResponseList;
import com.galtenor.kxqp.bitmap.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class CC1ResponseList {
    public String cate;
    public List<CC1AppInfo> list;

    public String getCate() {
        return cate;
    }

    public List<CC1AppInfo> getList() {
        return list;
    }

    public void setCate(String cate) {
        this.cate = cate;
    }

    public void setList(List<CC1AppInfo> list) {
        this.list = list;
    }

    public static class CC1AppInfo extends AppInfo {
        public String country;

        public String getCountry() {
            return country;
        }

        /**
         * Reads the tags field declared in AppInfo, not a field of this class.
         */
        public String getTags() {
            return tags;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }
    }

    /**
     * Java generics do not let a List<CC1AppInfo> be passed where a List<AppInfo> is expected, so
     * the entries are copied into a new ArrayList<AppInfo>. The new list holds the same element
     * objects. If list is null, ArrayList.addAll throws NullPointerException.
     */
    public ResponseList transform() {
        ResponseList responseList = new ResponseList();
        responseList.setCate(this.cate);
        List<AppInfo> appList = new ArrayList<>();
        appList.addAll(this.list);
        responseList.setList(appList);
        return responseList;
    }
}
