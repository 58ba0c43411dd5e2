/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves: one tab of the face panel.
 */
package com.tencent.qcloud.tuikit.tuichat.component.face;

import java.util.ArrayList;

/**
 * A group of faces, laid out pageColumnCount x pageRowCount per page. Group 0 is the emoji group.
 */
public class FaceGroup {
    private final int groupID;
    private final String faceGroupIconUrl;
    private final int pageColumnCount;
    private final int pageRowCount;
    private final ArrayList<ChatFace> faces = new ArrayList<>();

    public FaceGroup(int groupID, String faceGroupIconUrl, int pageColumnCount, int pageRowCount) {
        this.groupID = groupID;
        this.faceGroupIconUrl = faceGroupIconUrl;
        this.pageColumnCount = pageColumnCount;
        this.pageRowCount = pageRowCount;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getFaceGroupIconUrl() {
        return faceGroupIconUrl;
    }

    public int getPageColumnCount() {
        return pageColumnCount;
    }

    public int getPageRowCount() {
        return pageRowCount;
    }

    public ArrayList<ChatFace> getFaces() {
        return faces;
    }
}
