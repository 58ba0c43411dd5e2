/*
 * Loads the ranking entries inside one community. Each entry is stamped with the community id and
 * pre-parsed into adapter items. resetPage goes through setPage(1). Null means failure and an
 * empty list means no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.helper.PreParseListHelper;
import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 圈子排行榜项目仓库
 */
public class CommunityRankingItemRepository extends PageRepository<AdapterItem> {

    private int communityId;

    public CommunityRankingItemRepository(Application application) {
        super(application);
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    @Override
    public void resetPage() {
        // Resets through setPage instead of writing the field directly.
        setPage(1);
    }

    @Override
    protected List<AdapterItem> loadItems() {
        ResponseData<ListResult<SingleCommunityRanking>> data = CommunitySource.fetchSingleCommunityRankings(application, communityId, page, pageSize);
        if (data != null && data.code == 1) {
            if (data.data == null || data.data.list == null) {
                return Collections.emptyList();
            } else {
                for (SingleCommunityRanking ranking : data.data.list) {
                    // Stamps each entry with the community it was loaded for, before pre-parsing.
                    ranking.communityId = communityId;
                }
                return PreParseListHelper.preParseAll(data.data.list);
            }
        } else {
            return null;
        }
    }
}
