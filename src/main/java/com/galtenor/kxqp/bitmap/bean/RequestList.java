/*
 * Carries the parameters of a list request on top of RequestData: paging values kept as strings,
 * lists of ids, fields and installed packages, category and tag filters, and several integer
 * flags. Callers fill it through its setters. The only setter with logic is setTagId, which turns
 * text into the integer tag.
 */
package com.galtenor.kxqp.bitmap.bean;

import com.galtenor.kxqp.task.model.request.RequestData;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestList extends RequestData {
    public String rid;
    public String pageSize;//分页
    public String page;//当前页
    public String type;//分类

    /**
     * Lists that are never set stay null; nothing here defaults them to empty.
     */
    public List<String> id;
    public List<String> field;//需要的字段
    public List<String> installed_list;//已安装名单

    /**
     * Integer flags that are never set keep the int default of 0.
     */
    public int supportMulti;
    //是否从相应的国内热门入口进来的
    public int isFromDomestic;

    public String subCateid;//二级分类
    /**
     * 标签ID
     */
    @SerializedName("tagid")
    public int tagId;
    public int controlapi;
    public int areas;//当前所属区域
    public int pos;//入口分区标志

    /**
     * 请求来源
     */
    public int source;

    public List<String> getField() {
        return field;
    }

    public void setField(List<String> field) {
        this.field = field;
    }

    public List<String> getId() {
        return id;
    }

    public void setId(List<String> id) {
        this.id = id;
    }

    public void setInstalled_list(List<String> installed_list) {
        this.installed_list = installed_list;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * The size accessors read and write pageSize; there is no field named size.
     */
    public String getSize() {
        return pageSize;
    }

    public void setSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public int getTagId() {
        return tagId;
    }

    /**
     * Takes the tag as text and parses it. "12" gives 12, while null, "abc", " 12" or a number
     * beyond Integer.MAX_VALUE throw NumberFormatException, which is caught here so the tag
     * becomes 0.
     */
    public void setTagId(String tagId) {
        try {
            this.tagId = Integer.valueOf(tagId);
        } catch (Exception e) {
            e.printStackTrace();
            this.tagId = 0;
        }
    }

    public void setControlapi(int controlapi) {
        this.controlapi = controlapi;
    }

    public void setAreas(int areas) {
        this.areas = areas;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public void setSubCateid(String subCateid) {
        this.subCateid = subCateid;
    }

    public void setIsFromDomestic(int isFromDomestic) {
        this.isFromDomestic = isFromDomestic;
    }

    public void setSupportMulti(int supportMulti) {
        this.supportMulti = supportMulti;
    }

    public String idtype;

    public void setRid(String rid) {
        this.rid = rid;
    }
}
