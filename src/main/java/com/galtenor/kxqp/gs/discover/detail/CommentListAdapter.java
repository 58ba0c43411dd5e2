package com.galtenor.kxqp.gs.discover.detail;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.swipe.util.ResourceHelper;
import com.galtenor.kxqp.widget.CircleTransform;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of a media item under its detail (RecommendDetailFragment's list): author, time, likes and
 * the text (with its images once laid out); after the last page a "no more" line. A tap on a row opens its
 * replies (the fragment's item click).
 */
public class CommentListAdapter extends BaseAdapter {

    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_NO_MORE = 1;

    private final RecommendDetailFragment fragment;
    private final Context context;
    private final DetailPresenter presenter;
    private final String mediaId;
    private final List<CommentItem> comments = new ArrayList<>();
    private boolean noMore;

    public CommentListAdapter(RecommendDetailFragment fragment, Context context, DetailPresenter presenter,
                              String mediaId) {
        this.fragment = fragment;
        this.context = context;
        this.presenter = presenter;
        this.mediaId = mediaId;
    }

    public void setData(List<CommentItem> data) {
        if (data != comments) {
            comments.clear();
            if (data != null) {
                comments.addAll(data);
            }
        }
        if (data == null || data.isEmpty()) {
            noMore = false;
        }
        notifyDataSetChanged();
    }

    public void setNoMore() {
        noMore = true;
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size() + (noMore && !comments.isEmpty() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < comments.size() ? comments.get(position) : null;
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
        return position < comments.size() ? TYPE_COMMENT : TYPE_NO_MORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_NO_MORE) {
            TextView noMoreView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            noMoreView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            noMoreView.setPadding(padding, padding, padding, padding);
            noMoreView.setText(ResourceHelper.getString(context, "no_more"));
            return noMoreView;
        }
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId(context, "recommend_comment_item"),
                    parent, false);
        }
        CommentItem item = comments.get(position);
        ImageView avatar = row.findViewById(ResourceHelper.getId(context, "iv_author_icon"));
        TextView name = row.findViewById(ResourceHelper.getId(context, "tv_author_name"));
        TextView time = row.findViewById(ResourceHelper.getId(context, "tv_comment_time"));
        TextView likes = row.findViewById(ResourceHelper.getId(context, "tv_comment_liked_num"));
        TextView content = row.findViewById(ResourceHelper.getId(context, "tv_comment"));
        name.setText(item.userName == null ? "" : item.userName);
        time.setText(formatTime(item.time));
        likes.setText(item.likedNum == null ? "" : item.likedNum);
        content.setText(item.spanComment != null ? item.spanComment : (item.comment == null ? "" : item.comment));
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setFocusable(false);
        Glide.with(avatar).load(item.userImage).transform(new CircleTransform(context))
                .placeholder(ResourceHelper.getDrawable(context, "me_head")).into(avatar);
        return row;
    }

    private String formatTime(String seconds) {
        try {
            return DiscoverHelper.formatTime(Long.parseLong(seconds) * 1000, context);
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
