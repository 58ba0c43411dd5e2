/*
 * Pages through posts from the user's communities in the order chosen by sortType and converts
 * them to adapter items through PreParseListHelper.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * <p>Title: CommunityHotRepository</p>
 * <p>Description: 社区内的热帖获取</p>
 */
public class CommunityHotRepository extends PageRepository<AdapterItem> {

    /**
     * Sort order passed to each request. It stays 0 until setSortType is called, and a change
     * applies from the next load.
     */
    private int sortType;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public CommunityHotRepository(Application application) {
        super(application);
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<Article>> data = CommunitySource.fetchPersonalCommunityArticles(this.application, this.sortType, this.page, this.pageSize);
        // A null response or a code other than 1 gives null. A successful response without a list
        // gives an empty list.
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        return PreParseListHelper.preParseAll(data.data.list);
    }

}
