/*
 * Pages the comments of one app, whose id is fixed at construction; the default page size is 10.
 * firstPage resets the counter, and the counter advances only when a list arrives. Null means
 * failure, and an empty list means the body had no list.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.AppCommentsResult;
import com.galtenor.kxqp.community.repository.paging.PagedRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 应用评论仓库
 */
public class AppCommentRepository extends PagedRepository {

    public @interface SortType {
    }

    private final Application application;
    private final int appId;

    public AppCommentRepository(Application application, int appId) {
        this(application, appId, 10);
    }

    public AppCommentRepository(Application application, int appId, int pageSize) {
        super(pageSize);
        this.application = application;
        this.appId = appId;
    }

    /**
     * The sort is passed on every call and not stored. Switching it without firstPage true keeps
     * the current page number under the new order.
     */
    public List<AppComment> getComments(@SortType String sortType, boolean firstPage) {
        if (firstPage) {
            resetPage();
        }
        try {
            ResponseData<AppCommentsResult> data = CommunitySource.fetchAppComments(application, appId, sortType, page, pageSize);
            if (data != null && data.code == 1) {
                if (data.data == null || data.data.list == null) {
                    return Collections.emptyList();
                } else {
                    page++;
                    return data.data.list;
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getPage() {
        return page;
    }
}
