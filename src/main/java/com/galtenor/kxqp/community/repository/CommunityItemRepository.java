/*
 * Loads the topic articles, with follow state, for a category and turns them into adapter items
 * through PreParseListHelper.prepareArticles. Null means failure and an empty list means no list
 * in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 圈子项目仓库
 */
public class CommunityItemRepository extends PageRepository<AdapterItem> {

    private int categoryId;

    public CommunityItemRepository(Application application) {
        super(application);
    }

    /**
     * Read on each load, so set it before the first page is requested.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<ArticleWithFollowState>> data = CommunitySource.fetchTopicArticles(application, categoryId, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            // Passes true as the helper's second argument.
            return PreParseListHelper.prepareArticles(data.data.list, true);
        }
    }
}
