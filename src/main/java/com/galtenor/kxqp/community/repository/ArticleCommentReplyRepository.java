/*
 * Supplies the replies to one article comment for PageRepository's paging. loadItems maps the
 * response to null on failure, an empty list when no list came back, or the list itself; it does
 * not change the page itself.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleCommentReply;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 文章评论回复仓库
 */
public class ArticleCommentReplyRepository extends PageRepository<ArticleCommentReply> {

    private int commentId;

    public ArticleCommentReplyRepository(Application application) {
        super(application);
    }

    /**
     * Set this before loading; it is read on each load.
     */
    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    @Override
    protected List<ArticleCommentReply> loadItems() {
        // Exceptions from the request are not caught here.
        ResponseData<ListResult<ArticleCommentReply>> data = CommunitySource.fetchArticleCommentReplies(application, commentId, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            return data.data.list;
        }
    }
}
