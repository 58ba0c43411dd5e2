package com.galtenor.kxqp.community.model.entity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;

import java.util.Objects;

/**
 * 社区消息：关注、点赞、回复、@ 等
 */
public class CommunityMsgInfo {
    public int id;
    public int type;
    public String nickname;
    public String header;
    public int planetLevel;
    public String tags;
    public String title;
    public String content;
    public String quote;
    public String image;
    public String createdTime;
    /** 消息关联内容的 id 与作者 */
    public int dataId;
    public int dataRid;
    public String pkgName;

    public String getContent() {
        return content;
    }

    /** 被引用的原文 */
    public Spannable getQuote() {
        return new SpannableString(quote == null ? "" : quote);
    }

    /** 带前缀的原文，原文为空时返回空串 */
    public String getQuote(String prefix) {
        return TextUtils.isEmpty(quote) ? "" : prefix + quote;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommunityMsgInfo that = (CommunityMsgInfo) o;
        return id == that.id && type == that.type && planetLevel == that.planetLevel
                && dataId == that.dataId && dataRid == that.dataRid
                && Objects.equals(nickname, that.nickname) && Objects.equals(header, that.header)
                && Objects.equals(tags, that.tags) && Objects.equals(title, that.title)
                && Objects.equals(content, that.content) && Objects.equals(quote, that.quote)
                && Objects.equals(image, that.image) && Objects.equals(createdTime, that.createdTime)
                && Objects.equals(pkgName, that.pkgName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
