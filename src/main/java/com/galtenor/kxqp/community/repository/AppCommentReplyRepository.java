/*
 * Pages the replies to one comment, whose id is fixed at construction; the default page size is
 * 20. It keeps a running count of replies returned since the last first-page load. Null means
 * failure, and an empty list means the body had no list.
 */
package com.galtenor.kxqp.community.repository;

import android.app.Application;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.model.entity.AppCommentReplyResult;
import com.galtenor.kxqp.community.repository.paging.PagedRepository;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;

import java.util.Collections;
import java.util.List;

/**
 * 应用评论回复仓库
 */
public class AppCommentReplyRepository extends PagedRepository {

    private final Application application;
    private final int commentId;
    /** Replies loaded so far since the first page. */
    private int total;

    public AppCommentReplyRepository(Application application, int commentId) {
        this(application, commentId, 20);
    }

    public AppCommentReplyRepository(Application application, int commentId, int pageSize) {
        super(pageSize);
        this.application = application;
        this.commentId = commentId;
    }

    public List<AppComment.AppCommentReply> getReplies(boolean firstPage) {
        if (firstPage) {
            resetPage();
            // The total is cleared together with the page, so the count always covers the current
            // sequence of loads.
            total = 0;
        }
        try {
            ResponseData<AppCommentReplyResult> data =
                    CommunitySource.fetchAppCommentReplyList(application, commentId, page, pageSize);
            if (data != null && data.code == 1) {
                if (data.data == null || data.data.list == null) {
                    return Collections.emptyList();
                } else {
                    page++;
                    // Example: pages that return 20 and then 7 replies leave total at 27.
                    total += data.data.list.size();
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

    public int getTotal() {
        return total;
    }

    @Override
    public int getPage() {
        return page;
    }
}
