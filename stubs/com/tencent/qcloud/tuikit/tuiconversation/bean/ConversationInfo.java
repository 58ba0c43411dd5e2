/*
 * Stand-in for part of TUIKit (com.tencent.qcloud.tuikit), the IM UI kit that no registry serves:
 * a plain list backed by the served IM SDK (V2TIMManager), with only the members the app calls.
 */
package com.tencent.qcloud.tuikit.tuiconversation.bean;

public class ConversationInfo {
    private final String conversationId;
    private final String id;
    private final String title;
    private final boolean group;

    public ConversationInfo(String conversationId, String id, String title, boolean group) {
        this.conversationId = conversationId;
        this.id = id;
        this.title = title;
        this.group = group;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }
}
