/*
 * Shows app comments, each with its reply area, below a caller-supplied view that always takes row
 * 0. Every data row is shifted down by one: getItemCount adds the extra row, getItemViewType marks
 * row 0 with type -2, and bindItem subtracts one before reading the list. Comment and reply
 * widgets share one action listener, attached when holders are created. Binding fills in a missing
 * package name and, once updateCommentHelper has run, reports exposure. The base class's footer
 * shows the no-more text while the data is empty.
 */
package com.galtenor.kxqp.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.CommentExposureTracker;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.community.widgets.AppCommentView;
import com.galtenor.kxqp.community.widgets.SimpleAppCommentReplyView;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Function：通用评论列表适配器
 */
public class AppCommentAdapter extends BasicRecyclerAdapter{

    /**
     * Shared by the AppCommentView and SimpleAppCommentReplyView of every comment holder, and set
     * once at construction.
     */
    private final AppCommentView.OnCommentActionListener clickCallback;
    private CommentExposureTracker commentHelper;
    /**
     * Shown as the first row, not the last, and the same View instance is wrapped for it.
     */
    protected View footerView;
    private String noMoreText;
    private String pkgName;

    public AppCommentAdapter(Context context, List<AppComment> data, View footer, AppCommentView.OnCommentActionListener clickCallback){
        super(context, data);
        this.clickCallback = clickCallback;
        footerView = footer;
        // Default text for the empty-list footer; setNoMoreText can replace it.
        noMoreText = context.getString(R.string.comment_no_more_version_1);
    }

    public AppComment getComment(int position) {
        // Indexes dataList directly with no header offset, so callers must pass a position that is
        // already shifted.
        return dataList == null ? null : (AppComment) dataList.get(position);
    }

    @Override
    public Object getItemData(int position) {
        return getComment(position);
    }

    @Override
    public int getItemViewType(int position){
        // Row 0 reports -2 whatever the data is, so the header still shows when the list is empty.
        if (position == 0) {
            return -2;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.item_app_comment_with_reply;
    }

    @Override
    public void addData(List data) {
        // A null or empty batch adds nothing but still triggers a full refresh.
        if (!ListUtil.isEmpty(data)) {
            if (dataList == null) {
                dataList = new ArrayList<AppComment>();
            }
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getPreloadCount(int realCount) {
        // Fixed at two, whatever realCount is.
        return 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 第一项使用外部传入的头部视图
        if (viewType == -2) {
            // Wraps the external view, and binding skips this type, so its content is whatever its
            // owner set.
            return ViewHolder.of(context, footerView);
        }

        // Type -1 is built entirely by the base class, without the comment listeners being
        // attached.
        if (viewType == -1) {
            return super.onCreateViewHolder(parent, viewType);
        }

        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        AppCommentView appCommentView = (AppCommentView) holder.findView(R.id.v_comment);
        if (appCommentView != null) {
            appCommentView.setOnClickCallback(clickCallback);
        }
        SimpleAppCommentReplyView commentReplyView = (SimpleAppCommentReplyView) holder.findView(R.id.v_comment_reply);
        if (commentReplyView != null) {
            commentReplyView.setOnClickCallback(clickCallback);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // The header row bypasses the base binding, so the base class never binds position 0.
        if (type == -2) {
            //do nothing
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // Example: adapter position 3 maps to comment index 2. Position 0 gives -1 and is dropped,
        // and any position past dataList.size() returns early.
        final int pos = position - 1;
        if (pos < 0) {
            return;
        }
        if (pos >= dataList.size()) {
            return;
        }
        AppComment comment = getComment(pos);
        // Changes the comment object itself, filling in a missing package name before the views
        // read it.
        applyPkgName(comment);
        AppCommentView appCommentView = (AppCommentView) holder.findView(R.id.v_comment);
        appCommentView.setData(comment);
        SimpleAppCommentReplyView commentReplyView = (SimpleAppCommentReplyView) holder.findView(R.id.v_comment_reply);
        commentReplyView.setData(comment);
        if (commentHelper != null) {
            // Reports with the data index, not the adapter position.
            commentHelper.exposeComment(holder.itemView, comment, pos);
        }
    }

    @Override
    public int getItemCount() {
        // One row for the header on top of whatever the base class counts.
        return super.getItemCount() + 1;
    }

    @Override
    protected void bindFooter(@NonNull ViewHolder holder) {
        super.bindFooter(holder);
        // The footer text is replaced only when there is no data.
        if (holder != null && ListUtil.isEmpty(getData())) {
            TextView view = (TextView) holder.findView(R.id.tv_load_text);
            view.setText(noMoreText);
        }
    }

    public void setNoMoreText(String noMoreText) {
        // Unchanged text skips all work. Changed text triggers a redraw only while the list is
        // empty, since only then does the footer show it.
        if (TextUtils.equals(this.noMoreText, noMoreText)) {
            return;
        }
        this.noMoreText = noMoreText;
        if (ListUtil.isEmpty(getData())) {
            notifyDataSetChanged();
        }
    }

    public void updateCommentHelper(PageDes pageDes, boolean enableTracker, ViewTrackerRxBus trackerBus, CompositeDisposable compositeDisposable) {
        // The first call creates the tracker and later calls reconfigure the same instance, so
        // holders always read a single tracker.
        if (commentHelper == null) {
            commentHelper = new CommentExposureTracker(pageDes, enableTracker, trackerBus, compositeDisposable);
        } else {
            commentHelper.setup(pageDes, enableTracker, trackerBus, compositeDisposable);
        }
    }

    public void setPkgName(String pkgName) {
        // Affects only comments bound after this call; rows already bound keep their value until
        // they are rebound.
        this.pkgName=pkgName;
    }

    private void applyPkgName(AppComment comment) {
        if (comment == null) {
            return;
        }
        // A non-empty package name on a comment is never overwritten.
        if (TextUtils.isEmpty(comment.getPkgName())) {
            comment.setPkgName(pkgName);
        }
    }
}
