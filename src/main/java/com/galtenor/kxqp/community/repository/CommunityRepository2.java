/*
 * Pages through the list of communities and returns the raw entries; the default page size is 40.
 * Null means failure and an empty list means no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.Community;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

public class CommunityRepository2 extends PageRepository<Community> {

    public CommunityRepository2(Application application) {
        this(application, 40);
    }

    public CommunityRepository2(Application application, int pageSize) {
        super(application, pageSize);
    }

    @Override
    public List<Community> loadItems() {
        ResponseData<ListResult<Community>> data = CommunitySource.fetchCommunities(application, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            return data.data.list;
        }
    }
}
