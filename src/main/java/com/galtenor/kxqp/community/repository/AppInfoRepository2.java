/*
 * Loads pages of SimpleAppInfo entries from CommunitySource, using the inherited page and pageSize
 * fields to pick which slice to request.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.SimpleAppInfo;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

public class AppInfoRepository2 extends PageRepository<SimpleAppInfo> {

    public AppInfoRepository2(Application application) {
        // Defaults to 50 items per page.
        this(application, 50);
    }

    public AppInfoRepository2(Application application, int pageSize) {
        super(application, pageSize);
    }

    @Override
    public List<SimpleAppInfo> loadItems() {
        ResponseData<ListResult<SimpleAppInfo>> data = CommunitySource.fetchSimpleAppInfoList(this.application, this.page, this.pageSize);
        // A null response or any code other than 1 yields null. A successful response with no
        // payload or no list yields an empty list, so a failed request can be told apart from an
        // empty page.
        if(data == null || data.code != 1) {
            return null;
        }
        if(data.data == null || data.data.list == null) {
            return Collections.emptyList();
        }
        return data.data.list;
    }
}
