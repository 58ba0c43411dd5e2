/*
 * Loads the community rankings for a community id and a rank type, returned as raw entries. The
 * rank type starts at 1 and is sent with every request. Null means failure and an empty list means
 * no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.SingleCommunityRanking;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 圈子排行榜仓库
 */
public class CommunityRankingRepository extends PageRepository<SingleCommunityRanking> {

    /**
     * Marker annotation for rank type values; it has no members and checks no values.
     */
    public @interface CRType {
    }

    private int communityId;
    /**
     * Defaults to 1 until setRankType changes it.
     */
    private @CRType
    int rankType = 1;

    public CommunityRankingRepository(Application application) {
        super(application);
    }

    public void setCommunityId(int communityId) {
        this.communityId = communityId;
    }

    public void setRankType(@CRType int type) {
        this.rankType = type;
    }

    public @CRType
    int getType() {
        return this.rankType;
    }

    @Override
    protected List<SingleCommunityRanking> loadItems() {
        // The argument order here is page, pageSize, then rankType.
        ResponseData<ListResult<SingleCommunityRanking>> data = CommunitySource.fetchCommunityRankings(application, communityId, page, pageSize, rankType);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            return data.data.list;
        }
    }
}
