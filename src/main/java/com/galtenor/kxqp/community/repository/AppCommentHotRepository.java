/*
 * Pages through a comment feed whose source is fixed by sortType at construction. Value 0 uses the
 * recommend endpoint, 1 the realtime endpoint, and any other value the per-user endpoint filtered
 * by category. All three fetchers share the inherited page counter: firstPage resets it, and each
 * response that carries a list advances it by one. Callers get null on failure (missing response,
 * code other than 1, or an exception) and an empty list when the body has no list, which lets them
 * tell an error from the end of the data.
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
 * 应用评论仓库（热门）
 */
public class AppCommentHotRepository extends PagedRepository {

    private final Application application;
    private final int sortType;
    /**
     * Read only by fetchByCategory at request time. Set it before calling getComments with
     * firstPage true.
     */
    private int category;

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Marker annotation for the sortType parameter; it has no members and checks no values.
     */
    public @interface SortType {
    }

    public AppCommentHotRepository(Application application, @SortType int sortType) {
        // Uses a default page size of 10.
        this(application, sortType, 10);
    }

    public AppCommentHotRepository(Application application, @SortType int sortType, int pageSize) {
        super(pageSize);
        this.application = application;
        this.sortType = sortType;
    }

    /**
     * Example: sortType 2 matches neither 0 nor 1, so the call goes to fetchByCategory.
     */
    public List<AppComment> getComments(boolean firstPage) {
        if (sortType == 0) {
            return fetchByDefault(firstPage);
        } else if (sortType == 1) {
            return fetchByNewest(firstPage);
        } else {
            return fetchByCategory(firstPage);
        }
    }

    private List<AppComment> fetchByDefault(boolean firstPage) {
        if (firstPage) {
            // Restarts from the base class's first page before requesting.
            resetPage();
        }
        try {
            ResponseData<AppCommentsResult> data = CommunitySource.fetchCommentsByRecommend(application, page, pageSize);
            if (data != null && data.code == 1) {
                if (data.data == null || data.data.list == null) {
                    return Collections.emptyList();
                } else {
                    // The page advances only after a list arrives, so a failed request asks for
                    // the same page again on the next call.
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

    private List<AppComment> fetchByNewest(boolean firstPage) {
        if (firstPage) {
            resetPage();
        }
        try {
            ResponseData<AppCommentsResult> data = CommunitySource.fetchCommentsByRealtime(application, page, pageSize);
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

    /**
     * Same flow as the other two fetchers, but it also sends the current category value.
     */
    private List<AppComment> fetchByCategory(boolean firstPage) {
        if (firstPage) {
            resetPage();
        }
        try {
            ResponseData<AppCommentsResult> data = CommunitySource.fetchCommentsByUser(application, category, page, pageSize);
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

}
