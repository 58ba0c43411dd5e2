/*
 * A RecyclerView adapter for a comment list with a fixed header view in front of the comments.
 * Adapter position 0 is the header (view type -2); it is built from the supplied headerView and
 * never bound. bindItem shifts every other position down by one into dataList, and getItemCount
 * adds one for the header. Each row shows the comment and a preview of its first reply, and passes
 * clicks to childClickListener with the data index. The footer shows loadMoreText only while the
 * list is empty.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.widget.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BasicRecyclerAdapter {
    protected View headerView;

    private String userNickName;
    private String userAvatarUrl;
    private String currentUserId;
    private String loadMoreText;

    /**
     * The user id, avatar and nickname are read once here, so rows for the signed-in user's own
     * comments keep these values for the adapter's lifetime.
     */
    public CommentAdapter(Context context, List<Comment> commentsList, View headerView) {
        super(context, commentsList);
        this.headerView = headerView;
        this.currentUserId = UserInfoHelper.getInstance().getUserId(this.context);
        this.userAvatarUrl = UserInfoHelper.getInstance().getAvatarUrl(this.context);
        this.userNickName = UserInfoHelper.getInstance().getNickName(this.context);
        this.loadMoreText = context.getString(R.string.comment_no_more_version_1);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is wrapped as it is; every other view type goes to the base class.
        if (viewType == -2) {
            return ViewHolder.of(this.context, this.headerView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The header is never bound; its content is whatever headerView already holds.
        if (this.getItemViewType(position) != -2) {
            super.onBindViewHolder(holder, position);
        }
    }

    @Override
    protected void bindItem(ViewHolder viewHolder, int position) {
        // Adapter position 1 maps to dataList index 0, and position 3 maps to index 2.
        this.bindCommentItem(viewHolder, position - 1);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    /**
     * Takes a data index, not an adapter position, and returns null when there is no list.
     */
    public Comment getComment(int position) {
        return this.dataList == null ? null : (Comment) this.dataList.get(position);
    }

    @Override
    public Object getItem(int position) {
        return this.getComment(position);
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 is the header view
        if (position == 0) {
            return -2;
        }

        return super.getItemViewType(position);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.item_app_comment;
    }

    @Override
    public int getSpanSize(int position) {
        // Every position, the header included, reports span size 2.
        return 2;
    }

    @Override
    public void addComments(List newComments) {
        // An empty batch changes nothing and triggers no refresh.
        if (ListUtil.isEmpty(newComments)) {
            return;
        }

        // When ListUtil reports the current list empty, a new ArrayList replaces it, so the list
        // passed to the constructor is no longer the one appended to.
        if (ListUtil.isEmpty(this.dataList)) {
            this.dataList = new ArrayList<>();
        }

        this.dataList.addAll(newComments);
        this.notifyDataSetChanged();
    }

    private void bindCommentItem(ViewHolder holder, int position) {
        // Indices outside dataList leave the row as it was.
        if (position < 0 || position >= this.dataList.size()) {
            return;
        }

        final Comment comment = this.getComment(position);
        // Content and device are trimmed in place, so the Comment objects in dataList themselves
        // change, not only the displayed text.
        if (!TextUtils.isEmpty(comment.content)) {
            comment.content = comment.content.trim();
        }
        if (!TextUtils.isEmpty(comment.device)) {
            comment.device = comment.device.trim();
        }

        ViewGroup commentWrapper = (ViewGroup) holder.findView(R.id.layout_main_comment);
        ImageView ivPortrait = (ImageView) holder.findView(R.id.iv_portrait);
        TextView tvName = (TextView) holder.findView(R.id.tv_name);
        ImageView ivVip = (ImageView) holder.findView(R.id.iv_vip);
        SimpleRatingBar ratingBar = (SimpleRatingBar) holder.findView(R.id.rating_bar);
        TextView tvTime = (TextView) holder.findView(R.id.tv_time);
        TextView tvMore = (TextView) holder.findView(R.id.tv_more);
        CommentTextView tvContent = (CommentTextView) holder.findView(R.id.tv_content);
        TextView tvPhone = (TextView) holder.findView(R.id.tv_phone);
        TextView tvLike = (TextView) holder.findView(R.id.tv_like);
        TextView tvComment = (TextView) holder.findView(R.id.tv_comment);

        String avatarUrl, nickName;
        // Comments whose rid matches the signed-in user id show the locally stored avatar and
        // nickname instead of the ones sent with the comment.
        if (TextUtils.equals(comment.rid, this.currentUserId)) {
            avatarUrl = this.userAvatarUrl;
            nickName = this.userNickName;
        } else {
            avatarUrl = comment.headerUrl;
            nickName = comment.nickName;
        }

        // Glide draws the avatar as a circle and shows the default avatar both while loading and
        // when loading fails.
        Glide.with(this.context)
                .load(avatarUrl)
                .transform(new CircleTransform(this.context))
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .error(AvatarManager.getDefaultAvatarRes())
                .into(ivPortrait);

        tvName.setText(TextUtils.isEmpty(nickName) ? this.context.getString(R.string.comment_unknown_user) : nickName);
        // The VIP mark shows only when NumberUtil.toInt of isVip is above 0.
        ivVip.setVisibility(NumberUtil.toInt(comment.isVip) > 0 ? View.VISIBLE : View.GONE);

        // Bar settings are applied again on every bind because rows are recycled; in indicator
        // mode the bar is display-only.
        ratingBar.setIndicator(true);
        ratingBar.setStarSize(13, TypedValue.COMPLEX_UNIT_DIP);
        ratingBar.setDrawBorderEnabled(false);
        ratingBar.setStarsSeparation(10, TypedValue.COMPLEX_UNIT_DIP);
        ratingBar.setRating(Float.valueOf(comment.grade));

        tvTime.setText(CommentTimeFormatter.formatTimeAgo(this.context, NumberUtil.toLong(comment.time)));

        tvContent.setMaxLines(5);
        tvContent.setText(comment.content);

        int like = NumberUtil.toInt(comment.likeNum);
        // A like count of 0 or less shows the generic like label instead of a number; isLiked
        // drives the selected state.
        tvLike.setText(like <= 0 ? this.context.getString(R.string.comment_item_like) : String.valueOf(like));
        tvLike.setSelected(NumberUtil.toInt(comment.isLiked) > 0);

        // All four row listeners pass the same data index, already shifted past the header, so the
        // receiver must use the clicked view to tell which part was tapped.
        commentWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (childClickListener != null)
                    childClickListener.onChildClick(position, view);
            }
        });

        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (childClickListener != null)
                    childClickListener.onChildClick(position, view);
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (childClickListener != null)
                    childClickListener.onChildClick(position, view);
            }
        });

        tvComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (childClickListener != null)
                    childClickListener.onChildClick(position, view);
            }
        });

        tvPhone.setText(comment.device);

        this.bindSecondaryComment(holder, position);
    }

    private void bindSecondaryComment(ViewHolder holder, int position) {
        if (position < 0 || position >= this.dataList.size()) {
            return;
        }

        ViewGroup layoutSecondaryComment = (ViewGroup) holder.findView(R.id.layout_secondary_comment);
        CommentTextView tvSecondaryComment = (CommentTextView) holder.findView(R.id.tv_secondary_comment);
        TextView tvViewMore = (TextView) holder.findView(R.id.tv_view_more);

        Comment comment = this.getComment(position);
        // Only the first reply is shown; a comment with no replies hides the whole reply block.
        if (comment.childList.length > 0) {
            layoutSecondaryComment.setVisibility(View.VISIBLE);

            Comment.ChildComment childComment = comment.childList[0];
            StringBuilder sb = new StringBuilder();
            // Builds HTML with the sender name in bold, the localized reply label, the receiver
            // name in bold followed by a colon, and then the reply text; a missing name falls back
            // to the unknown-user label.
            sb.append("<b>").append(TextUtils.isEmpty(childComment.fromName) ? this.context.getString(R.string.comment_unknown_user) : childComment.fromName).append("</b> ");
            sb.append(this.context.getString(R.string.comment_item_reply)).append(" ");
            sb.append("<b>").append(TextUtils.isEmpty(childComment.toName) ? this.context.getString(R.string.comment_unknown_user) : childComment.toName).append(":</b> ");
            sb.append(childComment.content);

            tvSecondaryComment.setMaxLines(2);
            tvSecondaryComment.setText(Html.fromHtml(sb.toString()));

            if (comment.childList.length > 1) {
                tvViewMore.setVisibility(View.VISIBLE);
                // The count shown comes from childCount, not from the length of childList.
                tvViewMore.setText(String.format(this.context.getString(R.string.comment_item_view_all), NumberUtil.toInt(comment.childCount)));
                tvViewMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Tracker.onClick(view);
                        if (childClickListener != null)
                            childClickListener.onChildClick(position, view);
                    }
                });
            } else {
                tvViewMore.setVisibility(View.GONE);
            }
        } else {
            layoutSecondaryComment.setVisibility(View.GONE);
        }
    }

    /**
     * A refresh is needed only while the list is empty, because that is the only time bindFooter
     * shows this text.
     */
    public void setLoadMoreText(String loadMoreText) {
        this.loadMoreText = loadMoreText;
        if (ListUtil.isEmpty(this.getData())) {
            this.notifyDataSetChanged();
        }
    }

    @Override
    protected void bindFooter(ViewHolder footerHolder) {
        super.bindFooter(footerHolder);
        if (footerHolder == null) {
            return;
        }
        // When comments are present, the footer keeps whatever the base class set.
        if (ListUtil.isEmpty(this.getData())) {
            TextView loadText = (TextView) footerHolder.findView(R.id.tv_load_text);
            loadText.setText(this.loadMoreText);
        }
    }
}
