/*
 * Pages through the communities the user has joined and converts them to adapter items through
 * PreParseListHelper. Its own resetPage starts the page numbering at 1.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.JoinedCommunity;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * <p>Title: HotListRepository</p>
 * <p>Description: 热帖列表Repository</p>
 */
public class HotListRepository extends PageRepository<AdapterItem> {
    public HotListRepository(Application application) {
        super(application);
    }

    /**
     * Only page is set here, because super.resetPage is not called.
     */
    @Override
    public void resetPage() {
        //此page的起始值是1
        this.page = 1;
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<JoinedCommunity>> data = CommunitySource.fetchJoinedCommunities(this.application, this.page, this.pageSize);
        // Null means the request failed, while an empty list means it succeeded with no joined
        // communities.
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        return PreParseListHelper.preParseAll(data.data.list);
    }
}
