package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.community.model.api.CommunitySource;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.ui.AppCommentDetailActivity;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.HomeAppCommentHotView;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.newappstore.adapter.DiscoverAdapter;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hot comment rows of the store's discover page. dataSource takes the taps on a row's comments:
 * the app opens its detail page, the author their home page and the text the comment detail. When
 * that detail comes back changed, the comment is fetched again, put in place in the page's rows
 * (setData) and the rows are bound anew.
 */
public class ShareDialog {
    private static final int REQUEST_COMMENT_DETAIL = 7881;

    private final Fragment host;
    private final DiscoverAdapter adapter;
    private List<StoreLayoutMap.CategoryModel> rows;
    private int openedCommentId;

    public final HomeAppCommentHotView.OnCommentClickListener dataSource = new HomeAppCommentHotView.OnCommentClickListener() {
        @Override
        public void onAppInfoClick(AppComment comment) {
            Activity activity = host.getActivity();
            if (ActivityUtils.isActivityAlive(activity)) {
                AppDetailActivity.start(activity, comment.getPkgName(), "mainPage");
            }
        }

        @Override
        public void onContentClick(AppComment comment) {
            if (comment.appInfo != null && !ActivityUtils.isActivityFinished(host.getActivity())) {
                openedCommentId = comment.id;
                AppCommentDetailActivity.startForResult(host, REQUEST_COMMENT_DETAIL, comment.id, comment.userId,
                        comment.appInfo.getAppPackageName(), "mainPage", 0);
            }
        }

        @Override
        public void onUserClick(AppComment comment) {
            if (host.getContext() != null) {
                PersonalHomeActivity.start(host.getContext(), comment.getRid());
            }
        }
    };

    public ShareDialog(Fragment host, DiscoverAdapter adapter) {
        this.host = host;
        this.adapter = adapter;
    }

    /** The rows the page shows now. */
    public void setData(List<StoreLayoutMap.CategoryModel> rows) {
        this.rows = rows;
    }

    /** Returns true when the result was the comment detail's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_COMMENT_DETAIL) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && openedCommentId != 0 && host.getContext() != null) {
            final int commentId = openedCommentId;
            final Context context = host.getContext().getApplicationContext();
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    final ResponseData<AppComment> result = CommunitySource.fetchAppCommentById(context, commentId);
                    ThreadPool.mainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (result != null && result.data != null && replace(result.data)) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        return true;
    }

    private boolean replace(AppComment changed) {
        if (rows == null) {
            return false;
        }
        for (StoreLayoutMap.CategoryModel row : rows) {
            if (row.comments == null) {
                continue;
            }
            for (int i = 0; i < row.comments.size(); i++) {
                if (row.comments.get(i).id == changed.id) {
                    // A new list, so the row's list adapter sees a change when it is bound again.
                    List<AppComment> comments = new ArrayList<>(row.comments);
                    comments.set(i, changed);
                    row.comments = comments;
                    return true;
                }
            }
        }
        return false;
    }
}
