/*
 * RecyclerView adapter for the replies under one comment. A fixed header view always sits at
 * adapter position 0, so adapter position n shows reply n-1 and the item count is one above the
 * base class count. View type -2 marks the header and -1 marks the empty view. Any other type is
 * bound as a reply row, and clicks and long clicks on that row are forwarded with the reply.
 * Replies written by the current user show the profile cached at construction. addData appends
 * pages, and clearData empties the list and resets base state.
 */
package com.galtenor.kxqp.ui.comment.detail;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.comment.BasicRecyclerAdapter;
import com.galtenor.kxqp.ui.comment.CommentTimeFormatter;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.galtenor.kxqp.widget.CircleTransform;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyAdapter extends BasicRecyclerAdapter {
    protected View headerView;
    /**
     * The user's id, portrait and name are read once in the constructor; later profile changes
     * show only in a new adapter.
     */
    private String selfUserId;
    private String selfPortrait;
    private String selfName;

    @Override
    public Object getItemData(int position) {
        return getChildComment(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CommentReplyAdapter(Context context, List<Comment.ChildComment> replies, View headerView) {
        super(context, replies);
        this.headerView = headerView;
        this.selfUserId = UserInfoHelper.getInstance().getUserId(context);
        this.selfPortrait = UserInfoHelper.getInstance().getUserPortrait(context);
        this.selfName = UserInfoHelper.getInstance().getUserName(context);
    }

    @Override
    public ViewHolder createHolder(ViewGroup parent, int viewType) {
        // -2: header view
        if (viewType == -2) {
            // The given header view is wrapped as-is rather than inflated, so the same instance is
            // shown in the header slot.
            return ViewHolder.of(context, headerView);
        }
        return super.createHolder(parent, viewType);
    }

    @Override
    public void bindHolder(final ViewHolder holder, final int position) {
        final int itemViewType = getItemViewType(position);
        // The header holds no reply data, so there is nothing to bind.
        if (itemViewType == -2) {
            return;
        }
        // -1: empty view
        if (itemViewType == -1) {
            bindEmptyView(holder);
        } else {
            // Listeners pass the reply at position - 1 plus the raw adapter position; for example,
            // a click on adapter position 3 passes data index 2 and position 3.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, getChildComment(position - 1), position);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onItemClick(v, getChildComment(position - 1), position);
                    }
                    // Returning true consumes the long press even when no listener is set, so no
                    // normal click follows it.
                    return true;
                }
            });
            bindItem(holder, position);
        }
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        // position 0 is the header
        bindReply(holder, position - 1);
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header on top of the base class count.
        return super.getItemCount() + 1;
    }

    public Comment.ChildComment getChildComment(int position) {
        // Returns null when there is no data list; an index outside the list makes List.get throw.
        return dataList == null ? null : (Comment.ChildComment) dataList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; every other position takes its type from the base
        // class.
        if (position == 0) {
            return -2;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutType(int itemViewType, ViewGroup parent) {
        // Every non-header row uses the same reply layout, whatever its view type.
        return R.layout.item_comment_detail_reply;
    }

    @Override
    public void addData(List replies) {
        // An empty or null page is ignored. When the current list counts as empty it is replaced
        // by a new ArrayList before appending, and then every row is rebound.
        if (ListUtil.isEmpty(replies)) {
            return;
        }
        if (ListUtil.isEmpty(dataList)) {
            dataList = new ArrayList<>();
        }
        dataList.addAll(replies);
        notifyDataSetChanged();
    }

    private void bindReply(ViewHolder holder, final int position) {
        // This position is already a data index; a value outside the list binds nothing.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        Comment.ChildComment reply = getChildComment(position);
        // Trims the model's content in place, so later reads of this reply see the trimmed text.
        if (!TextUtils.isEmpty(reply.content)) {
            reply.content = reply.content.trim();
        }
        ImageView portraitView = (ImageView) holder.findView(R.id.iv_portrait);
        TextView nameView = (TextView) holder.findView(R.id.tv_name);
        ImageView vipView = (ImageView) holder.findView(R.id.iv_vip);
        TextView timeView = (TextView) holder.findView(R.id.tv_time);
        TextView contentView = (TextView) holder.findView(R.id.tv_content);
        TextView likeView = (TextView) holder.findView(R.id.tv_like);
        String iconUrl;
        String name;
        // the current user's own profile takes precedence over the reply's data
        if (TextUtils.equals(reply.fromId, selfUserId)) {
            iconUrl = selfPortrait;
            name = selfName;
        } else {
            iconUrl = reply.header;
            name = reply.fromName;
        }
        // The default avatar is used both while loading and on failure, cropped to a circle like
        // the loaded image.
        Glide.with(context).load(iconUrl)
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .error(AvatarManager.getDefaultAvatarRes())
                .transform(new CircleTransform(context)).into(portraitView);
        nameView.setText(TextUtils.isEmpty(name) ? context.getString(R.string.comment_unknown_user) : name);
        // The VIP badge is shown only when NumberUtil.toInt gives a value above zero for isVip.
        vipView.setVisibility(NumberUtil.toInt(reply.isVip) > 0 ? View.VISIBLE : View.GONE);
        // reply.time is turned into a long and formatted as a relative "time ago" string.
        timeView.setText(CommentTimeFormatter.formatTimeAgo(context, Long.valueOf(reply.time).longValue()));
        // Builds HTML as the reply label, then the target name in bold followed by a colon, then
        // the text, as in "<label> <b>name:</b> text". A missing target name falls back to the
        // unknown-user string.
        contentView.setText(Html.fromHtml(context.getString(R.string.comment_item_reply)
            + " <b>" + (TextUtils.isEmpty(reply.toName) ? context.getString(R.string.comment_unknown_user) : reply.toName) + ":</b> "
            + reply.content));
        likeView.setText(reply.likeNum);
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (childClickListener != null) {
                    // Passes the data index, not the adapter position, together with the tapped
                    // like view.
                    childClickListener.onChildClick(position, v);
                }
            }
        });
        // The like view's selected state mirrors isLike, where any value above zero counts as
        // liked.
        likeView.setSelected(NumberUtil.toInt(reply.isLike) > 0);
    }

    public void clearData() {
        // Clears the list in place through getData, rebinds every row, then lets the base class
        // reset its own state.
        getData().clear();
        notifyDataSetChanged();
        resetState();
    }

    @Override
    public int getContentViewType(int position) {
        // All content rows report type 2.
        return 2;
    }
}
