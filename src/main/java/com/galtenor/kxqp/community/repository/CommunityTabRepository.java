/*
 * Pages through replies to posts in the user's communities, sorted by sortType, and converts them
 * to adapter items through PreParseListHelper.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ArticleWithFollowState;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.ArticleReply;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * <p>Title: CommunityTabRepository</p>
 */
public class CommunityTabRepository extends PageRepository<AdapterItem> {

    /**
     * Sort order sent with each request. It is 0 until setSortType is called, and a change takes
     * effect on the next load.
     */
    private int sortType;

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public CommunityTabRepository(Application application) {
        super(application);
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<ArticleReply>> data = CommunitySource.fetchPersonalCommunityArticleReply(this.application, this.sortType, this.page, this.pageSize);
        // Null signals a failed request, while an empty list means the request succeeded but
        // returned no replies.
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        return PreParseListHelper.preParseAll(data.data.list);
    }

}
