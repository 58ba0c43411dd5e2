/*
 * Pages the topic ranking with a default page size of 50 and returns raw topics. Null means
 * failure and an empty list means no list in the body.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.ListResult;
import com.galtenor.kxqp.community.model.entity.Topic;
import com.galtenor.kxqp.community.repository.paging.PageRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

public class TopicRepository extends PageRepository<Topic> {

    public TopicRepository(Application application) {
        this(application, 50);
    }

    public TopicRepository(Application application, int pageSize) {
        super(application, pageSize);
    }

    @Override
    public List<Topic> loadItems() {
        // page and pageSize come from the base class's paging state.
        ResponseData<ListResult<Topic>> data = CommunitySource.fetchTopicsRanking(application, page, pageSize);
        if (data == null || data.code != 1) {
            return null;
        } else if (data.data == null || data.data.list == null) {
            return Collections.emptyList();
        } else {
            return data.data.list;
        }
    }
}
