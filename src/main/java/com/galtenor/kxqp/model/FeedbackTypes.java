package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One feedback type of the server's type list, with its sub-types. The type_app_* and
 * type_content_inp flags are "1"/"0": whether the page shows the app picker, the app name input
 * and the description input for this type.
 */
public class FeedbackTypes {
    @SerializedName("type_id")
    public String typeId;
    @SerializedName("type_name")
    public String type_name;
    @SerializedName("type_app_sec")
    public String type_app_sec;
    @SerializedName("type_app_inp")
    public String type_app_inp;
    @SerializedName("type_content_inp")
    public String type_content_inp;
    @SerializedName("sub_type")
    public List<SubTypeBean> sub_type;

    /** The description input shows unless the server turns it off with "0". */
    public boolean isContentInputVisible() {
        return !"0".equals(type_content_inp);
    }

    public static class SubTypeBean {
        @SerializedName("sub_type_id")
        public String sub_type_id;
        @SerializedName("sub_type_name")
        public String sub_type_name;
    }
}
