/*
 * Loads popular articles for a category and pre-parses them into adapter items. The base class
 * supplies the paging, and resetPage is overridden to set the page straight to 1. Null means
 * failure and an empty list means no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.PopularArticle;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 圈子文章列表仓库
 */
public class CommunityFeedRepository extends PageRepository<AdapterItem> {
    /**
     * volatile, so a category set on another thread is seen by the next load.
     */
    private volatile int categoryId;

    public CommunityFeedRepository(Application application) {
        super(application);
    }

    public void setCategoryId(int id) {
        categoryId = id;
    }

    @Override
    public void resetPage() {
        // Sets the field directly to 1 instead of using the base class reset.
        page = 1;
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<PopularArticle>> data = CommunitySource.fetchCommunityPopularArticles(
                application, categoryId, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            // The response articles are converted into adapter items by PreParseListHelper.
            return PreParseListHelper.preParseAll(data.data.list);
        }
    }
}
