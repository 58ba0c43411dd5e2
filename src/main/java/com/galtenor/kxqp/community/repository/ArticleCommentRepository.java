/*
 * Loads the comments on a target article using the current sort key and author id. Each comment is
 * stamped with the author id, and the list is pre-parsed into adapter items. The base class
 * supplies the paging, and updateSortKey reports whether a reload is due.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;
import android.text.TextUtils;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.CommunityConfigHelper;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleComment;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 文章评论仓库
 */
public class ArticleCommentRepository extends PageRepository<AdapterItem> {

    private int targetId;
    private int authorId;
    /**
     * volatile, so a sort change made on another thread is seen by the next load.
     */
    private volatile String sortKey;

    public ArticleCommentRepository(Application application) {
        super(application);
        // The initial sort comes from CommunityConfigHelper, called with "hot".
        sortKey = CommunityConfigHelper.getInstance(this.application).getCommentSort("hot");
    }

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    /**
     * Returns true only when the key differs; TextUtils.equals treats two nulls as equal. For
     * example, "hot" to "new" gives true and "hot" to "hot" gives false. The key is stored in both
     * cases.
     */
    public boolean updateSortKey(String key) {
        boolean result = !TextUtils.equals(sortKey, key);
        sortKey = key;
        return result;
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<ArticleComment>> data = CommunitySource.fetchArticleComments(application, targetId, sortKey, authorId, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            // Each comment is stamped with the author id before pre-parsing, so the adapter items
            // carry it.
            for (ArticleComment comment : data.data.list) {
                comment.authorId = authorId;
            }
            return PreParseListHelper.preParseAll(data.data.list);
        }
    }
}
