/*
 * Pages through members of community identity groups, filtered by a type and a filter value that
 * are sent with every request.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.CommunityMember;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

public class CommunityMemberRepository extends PageRepository<CommunityMember> {
    private int queryType;
    private int queryFilter;

    /**
     * Both values stay 0 until set and are read on each later load, so set them before the first
     * page is requested.
     */
    public void setQueryParams(int queryType, int queryFilter) {
        this.queryType = queryType;
        this.queryFilter = queryFilter;
    }

    public CommunityMemberRepository(Application application) {
        super(application);
    }

    @Override
    protected List<CommunityMember> loadItems() {
        ResponseData<ListResult<CommunityMember>> data = CommunitySource.fetchCommunityIdentityGroupMembers(application, queryType, queryFilter, page, pageSize);
        // Null marks a failed request. An empty list marks a successful request with nothing in
        // it.
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        return data.data.list;
    }

}
