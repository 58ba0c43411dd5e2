/*
 * Pages through keyword strings from CommunitySource, using the inherited page and pageSize to
 * choose each slice.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * <p>Title: KeywordListRepository</p>
 * <p>Description: 关键词列表的page repository
 */
public class KeywordListRepository extends PageRepository<String> {

    public KeywordListRepository(Application application) {
        // Defaults to 50 keywords per page.
        this(application, 50);
    }

    public KeywordListRepository(Application application, int pageSize) {
        super(application, pageSize);
    }

    @Override
    public List<String> loadItems() {
        ResponseData<ListResult<String>> data = CommunitySource.fetchStringList(this.application, this.page, this.pageSize);
        // Null marks a failed request, meaning no response or a code other than 1. An empty list
        // marks a successful request with no keywords, so the two cases can be told apart.
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        return data.data.list;
    }
}
