package com.galtenor.kxqp.community.model.entity;

import android.text.TextUtils;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.track.BiContent;

import java.util.Objects;

/**
 * 社区置顶公告帖
 */
public class CommunityNotice implements AdapterItem, BiContent {
    public int id;
    public String title;
    public String brief;
    public boolean isTop;
    public ArticleTag tag;
    private int videoWidth;
    private int videoHeight;

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    /** 公告文字：有标题用标题，否则用摘要 */
    public String getNotice() {
        return TextUtils.isEmpty(title) ? brief : title;
    }

    /** A pinned notice is a community post and reports as one. */
    @Override
    public String getBiContentId() {
        return "posts_" + id;
    }

    @Override
    public String getContentType() {
        return "社区帖子";
    }

    @Override
    public String getDataType() {
        return "帖子";
    }

    @Override
    public int getItemViewType() {
        return 26;
    }

    @Override
    public boolean areItemsTheSame(AdapterItem other) {
        return other instanceof CommunityNotice && id == ((CommunityNotice) other).id;
    }

    @Override
    public boolean areContentsTheSame(AdapterItem other) {
        if (!(other instanceof CommunityNotice)) return false;
        CommunityNotice that = (CommunityNotice) other;
        return id == that.id && isTop == that.isTop && Objects.equals(title, that.title)
                && Objects.equals(brief, that.brief) && Objects.equals(tag, that.tag);
    }
}
