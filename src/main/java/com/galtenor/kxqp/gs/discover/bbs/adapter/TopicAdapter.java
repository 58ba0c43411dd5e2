package com.galtenor.kxqp.gs.discover.bbs.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galtenor.kxqp.gs.discover.DiscoverHelper;
import com.galtenor.kxqp.gs.discover.bbs.presenter.TopicListPresenter;
import com.galtenor.kxqp.gs.discover.model.Topic;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum's topics (ForumDetailFragment's list): title, author, time and the start of the text, the cover of a
 * video topic; each row carries its topic under the id_topic_id tag (the fragment opens it). The last row is
 * the paging footer: loading, "no more", or nothing. Placeholder items (type -9999) are no topics and are
 * not shown.
 */
public class TopicAdapter extends BaseAdapter {

    public static final int TYPE_PLACEHOLDER = -9999;

    private static final int FOOTER_NONE = 0;
    private static final int FOOTER_LOADING = 1;
    private static final int FOOTER_NO_MORE = 2;

    private final Context context;
    private final TopicListPresenter presenter;
    private final List<Topic> topics = new ArrayList<>();
    private int footer = FOOTER_NONE;

    public TopicAdapter(Context context, List<Topic> topics, TopicListPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
        addAll(topics);
    }

    /** The topics shown. */
    public List<Topic> getData() {
        return topics;
    }

    public void setData(List<Topic> data) {
        topics.clear();
        addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<Topic> data) {
        addAll(data);
        notifyDataSetChanged();
    }

    /** A topic just posted goes first. */
    public void addTopic(Topic topic) {
        if (topic != null && topic.type != TYPE_PLACEHOLDER) {
            topics.add(0, topic);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        topics.clear();
        footer = FOOTER_NONE;
        notifyDataSetChanged();
    }

    public void showLoadMore() {
        footer = FOOTER_LOADING;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        if (footer == FOOTER_LOADING) {
            footer = FOOTER_NONE;
            notifyDataSetChanged();
        }
    }

    public void setNoMore() {
        footer = FOOTER_NO_MORE;
        notifyDataSetChanged();
    }

    /** Paging starts over: the footer shows nothing. */
    public void resetFooter() {
        footer = FOOTER_NONE;
        notifyDataSetChanged();
    }

    private void addAll(List<Topic> data) {
        if (data == null) {
            return;
        }
        for (Topic topic : data) {
            if (topic != null && topic.type != TYPE_PLACEHOLDER) {
                topics.add(topic);
            }
        }
    }

    @Override
    public int getCount() {
        return topics.size() + (footer == FOOTER_NONE ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        return position < topics.size() ? topics.get(position) : null;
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
        return position < topics.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            TextView footerView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextColor(Color.GRAY);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            footerView.setPadding(padding, padding, padding, padding);
            footerView.setText(ResourceUtil2.getString(context, footer == FOOTER_LOADING ? "loading" : "no_more"));
            return footerView;
        }
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(ResourceUtil2.getLayoutId(context, "item_forum_topic"),
                    parent, false);
        }
        Topic topic = topics.get(position);
        TextView title = row.findViewById(ResourceUtil2.getId(context, "tv_topic_title"));
        TextView author = row.findViewById(ResourceUtil2.getId(context, "tv_topic_author"));
        TextView time = row.findViewById(ResourceUtil2.getId(context, "tv_topic_time"));
        TextView content = row.findViewById(ResourceUtil2.getId(context, "tv_topic_content"));
        ImageView cover = row.findViewById(ResourceUtil2.getId(context, "iv_topic_cover"));
        title.setText(topic.title == null ? "" : topic.title);
        author.setText(topic.userName == null ? "" : topic.userName);
        time.setText(formatTime(topic.time));
        content.setText(topic.content == null ? "" : android.text.Html.fromHtml(topic.content,
                android.text.Html.FROM_HTML_MODE_LEGACY).toString().replace("\uFFFC", "").trim());
        String coverUrl = !TextUtils.isEmpty(topic.thumbUrl) ? topic.thumbUrl
                : (topic.images != null && !topic.images.isEmpty() ? topic.images.get(0) : null);
        if (coverUrl == null) {
            cover.setVisibility(View.GONE);
        } else {
            cover.setVisibility(View.VISIBLE);
            Glide.with(cover).load(coverUrl).into(cover);
        }
        row.setTag(ResourceUtil2.getId(context, "id_topic_id"), topic);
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
