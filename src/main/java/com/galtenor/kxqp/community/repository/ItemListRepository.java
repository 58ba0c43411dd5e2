/*
 * Loads the accessed-communities list and pre-parses it into adapter items. resetPage sets the
 * page straight to 1. Null means failure and an empty list means no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.RecommendCommunity;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 项目仓库
 */
public class ItemListRepository extends PageRepository<AdapterItem> {

    public ItemListRepository(Application application) {
        super(application);
    }

    @Override
    public void resetPage() {
        // Writes the field directly instead of using the base class reset.
        page = 1;
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<RecommendCommunity>> data = CommunitySource.fetchAccessedCommunities(application, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            return PreParseListHelper.preParseAll(data.data.list);
        }
    }
}
