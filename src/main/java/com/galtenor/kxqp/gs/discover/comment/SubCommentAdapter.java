package com.galtenor.kxqp.gs.discover.comment;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtenor.kxqp.gs.discover.model.SubCommentItem;
import com.galtenor.kxqp.swipe.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The replies under a comment (SubCommentFragment's list): one CommentView line per reply, "user : text", or
 * "user reply target : text" when it answers someone other than the comment's author; after the last page a
 * "no more" line.
 */
public class SubCommentAdapter extends BaseAdapter {

    private static final int TYPE_REPLY = 0;
    private static final int TYPE_NO_MORE = 1;

    private final SubCommentFragment fragment;
    private final Context context;
    private final CommentDataLoader dataLoader;
    private final String mediaId;
    private final String commentId;
    private final List<SubCommentItem> replies = new ArrayList<>();
    private String authorId;
    private String authorName;
    private boolean noMoreData;

    public SubCommentAdapter(SubCommentFragment fragment, Context context, CommentDataLoader dataLoader,
                             String mediaId, String commentId) {
        this.fragment = fragment;
        this.context = context;
        this.dataLoader = dataLoader;
        this.mediaId = mediaId;
        this.commentId = commentId;
    }

    /** The comment's author: replies to them show without a target. */
    public void setCommentAuthor(String userId, String userName) {
        authorId = userId;
        authorName = userName;
    }

    public void setData(List<SubCommentItem> data) {
        if (data != replies) {
            replies.clear();
            if (data != null) {
                replies.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        replies.clear();
        notifyDataSetChanged();
    }

    public void setNoMoreData() {
        noMoreData = true;
        notifyDataSetChanged();
    }

    /** Back to paging from the start. */
    public void resetState() {
        noMoreData = false;
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return replies.size() + (noMoreData && !replies.isEmpty() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < replies.size() ? replies.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < replies.size() ? TYPE_REPLY : TYPE_NO_MORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_NO_MORE) {
            TextView noMore = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            noMore.setGravity(Gravity.CENTER);
            int padding = dp(12);
            noMore.setPadding(padding, padding, padding, padding);
            noMore.setText(ResourceHelper.getString(context, "no_more"));
            return noMore;
        }
        SubCommentItem item = replies.get(position);
        CommentView.SpanBuilder builder = new CommentView.SpanBuilder(context)
                .appendUserLink(nonNull(item.userName), item.userId);
        if (!TextUtils.isEmpty(item.targetId) && !TextUtils.equals(item.targetId, authorId)) {
            builder.appendRecommendLink(nonNull(item.targetName), item.targetId);
        }
        builder.appendContent(nonNull(item.comment));
        CommentView row;
        if (convertView instanceof CommentView) {
            row = (CommentView) convertView;
            row.setText(builder.getText());
        } else {
            row = builder.build();
            int padding = dp(12);
            row.setPadding(padding, dp(6), padding, dp(6));
        }
        // The names are links (they open the user's page).
        row.setMovementMethod(LinkMovementMethod.getInstance());
        return row;
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
