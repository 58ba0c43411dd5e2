/*
 * Stand-in for part of TUIKit TUIChat (com.tencent.qcloud.tuikit.tuichat), the IM chat UI kit that no
 * registry serves. Only the members the app calls; message data comes from the served IM SDK.
 */
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.galtenor.kxqp.community.track.BiContent;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.message.reply.TUIReplyQuoteBean;

/**
 * One chat message: the SDK message it wraps plus the text shown for it in lists (extra). As the
 * app's copy of the kit does, a message is a tracked content (BiContent): its id is the message id.
 */
public abstract class TUIMessageBean implements BiContent {
    private V2TIMMessage v2TIMMessage;
    private String extra;

    /** Wraps message and lets the subclass parse it. */
    public void setCommonAttribute(V2TIMMessage message) {
        this.v2TIMMessage = message;
        if (message != null) {
            onProcessMessage(message);
        }
    }

    public abstract void onProcessMessage(V2TIMMessage v2TIMMessage);

    public String onGetDisplayString() {
        return extra;
    }

    public Class<? extends TUIReplyQuoteBean> getReplyQuoteBeanClass() {
        return null;
    }

    public V2TIMMessage getV2TIMMessage() {
        return v2TIMMessage;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getSender() {
        return v2TIMMessage == null ? null : v2TIMMessage.getSender();
    }

    public boolean isSelf() {
        return v2TIMMessage != null && v2TIMMessage.isSelf();
    }

    /** The SDK element type (V2TIM_ELEM_TYPE_*), 0 when there is no message. */
    public int getMsgType() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getElemType();
    }

    /** The other party of a one-to-one chat. */
    public String getUserId() {
        return v2TIMMessage == null ? null : v2TIMMessage.getUserID();
    }

    /** The sender's avatar. */
    public String getFaceUrl() {
        return v2TIMMessage == null ? null : v2TIMMessage.getFaceUrl();
    }

    /** The name shown for the sender: group card, else friend remark, else nickname, else the id. */
    public String getUserDisplayName() {
        if (v2TIMMessage == null) {
            return null;
        }
        String[] names = {v2TIMMessage.getNameCard(), v2TIMMessage.getFriendRemark(), v2TIMMessage.getNickName()};
        for (String name : names) {
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return v2TIMMessage.getSender();
    }

    /** Seconds since the epoch at which the message was sent, 0 when there is no message. */
    public long getMessageTime() {
        return v2TIMMessage == null ? 0 : v2TIMMessage.getTimestamp();
    }

    @Override
    public String getBiContentId() {
        return v2TIMMessage == null ? "" : v2TIMMessage.getMsgID();
    }

    @Override
    public String getContentType() {
        return "";
    }

    @Override
    public String getDataType() {
        return "";
    }
}
