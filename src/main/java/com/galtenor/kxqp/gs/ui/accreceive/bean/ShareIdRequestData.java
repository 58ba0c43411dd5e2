/*
 * Request body carrying three optional string ids, serialized by Gson under the annotated keys.
 * The constructor, setData and setUserId all write the same userId field, so whichever runs last
 * wins.
 */
package com.galtenor.kxqp.gs.ui.accreceive.bean;

import com.galtenor.kxqp.task.model.request.RequestData;
import com.google.gson.annotations.SerializedName;

public class ShareIdRequestData extends RequestData {
    @SerializedName("accaid")
    public String accaid;
    /**
     * Travels under the key rid, so renaming the field does not change the request.
     */
    @SerializedName("rid")
    public String userId;
    @SerializedName("fromrid")
    public String fromrid;


    public ShareIdRequestData(String data) {
        this.userId = data;
    }

    public String getAccAid() {
        return accaid;
    }


    public String getFromrid() {
        return fromrid;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccAid(String aid) {
        this.accaid = aid;
    }

    public void setData(String data) {
        this.userId = data;
    }

    public void setFromrid(String fromrid){
        this.fromrid= fromrid;
    }

    public void setUserId(String userId){
        this.userId= userId;
    }

}
