/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit / tuicore), the IM UI kit that no registry
 * serves: only the members the app calls; IM data comes from the served IM SDK (V2TIMManager).
 */
package com.tencent.qcloud.tuikit.tuicontact.bean;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    private final String id;
    private final String groupName;
    private final String groupType;
    private final String faceUrl;

    public GroupInfo(String id, String groupName, String groupType, String faceUrl) {
        this.id = id;
        this.groupName = groupName;
        this.groupType = groupType;
        this.faceUrl = faceUrl;
    }

    public String getId() {
        return id;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
