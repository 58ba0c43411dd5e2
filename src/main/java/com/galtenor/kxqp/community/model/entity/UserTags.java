/*
 * Holds a user's tag data as parsed by Gson, with the JSON key "label" read into labels.
 */
package com.galtenor.kxqp.community.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserTags {

    @SerializedName("label")
    public List<UserTag> labels;

    public UserTag impression2;
    public UserTag impression1;

    public List<UserTag> honorList;

}
