/*
 * Renders community messages in a paged list, choosing a row layout from each message's server
 * type code and opening a matching screen on tap. convertToViewType folds the eleven message codes
 * into like, follow, reply and at rows, and a null item or an unknown code gets a blank row.
 * routing maps the same codes to destinations, grouping them differently from the rows. Each
 * holder reads its item from the adapter by position, hides its divider on the last row, and sends
 * clicks through the shared routing. DiffUtil matches rows by id and compares their content with
 * equals.
 */
package com.android.spush.ui.secondary;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.adapter.base.LoadingStateAdapter;
import com.galtenor.kxqp.community.model.entity.CommunityMsgInfo;
import com.galtenor.kxqp.community.ui.AppCommentDetailActivity;
import com.galtenor.kxqp.community.ui.ArticleCommentDetailActivity;
import com.galtenor.kxqp.community.ui.ArticleDetailActivity;
import com.galtenor.kxqp.gs.discover.circle.follow.FollowerFollowingActivity;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.util.ToastUtil;

public class MessagesAdapter extends LoadingStateAdapter<CommunityMsgInfo> {

    /**
     * RecyclerView view-type codes; they are a separate numbering from the message type codes
     * below.
     */
    private static final int VIEW_TYPE_LIKE = 0;
    private static final int VIEW_TYPE_FOLLOW = 1;
    private static final int VIEW_TYPE_REPLY = 2;
    private static final int VIEW_TYPE_AT = 3;
    // others
    private static final int VIEW_TYPE_UNKNOWN = 999;

    /**
     * Codes carried in CommunityMsgInfo.type. Several share one row layout, e.g. codes 3 and 4
     * both render as like rows.
     */
    private static final int TYPE_LIKE_APP_COMMENT = 0;        // 喜欢APP评论
    private static final int TYPE_FOLLOW = 1;       // 关注
    private static final int TYPE_REPLY_APP_COMMENT = 2;    // 回复APP评论
    private static final int TYPE_LIKE_ARTICLE = 3;   // 点赞文章
    private static final int TYPE_LIKE_ARTICLE_COMMENT = 4;  // 评论点赞
    private static final int TYPE_LIKE_ARTICLE_COMMENT_REPLY = 5; // 评论回复点赞
    private static final int TYPE_REPLY_ARTICLE = 6;    // 文章回复
    private static final int TYPE_REPLY_ARTICLE_COMMENT = 7;  // 评论回复
    private static final int TYPE_AT_ARTICLE = 8;      // 文章@
    private static final int TYPE_AT_ARTICLE_COMMENT = 9;   // 评论@
    private static final int TYPE_AT_ARTICLE_COMMENT_REPLY = 10; // 评论回复@

    /**
     * Messages with equal ids are the same row, so an edited message updates in place instead of
     * being removed and reinserted. Whether its content changed is left to
     * CommunityMsgInfo.equals.
     */
    protected MessagesAdapter() {
        super(new DiffUtil.ItemCallback<CommunityMsgInfo>() {
            @Override
            public boolean areItemsTheSame(@NonNull CommunityMsgInfo o, @NonNull CommunityMsgInfo n) {
                return o.id == n.id;
            }

            @Override
            public boolean areContentsTheSame(@NonNull CommunityMsgInfo o, @NonNull CommunityMsgInfo n) {
                return o.equals(n);
            }
        });
    }

    @Override
    protected int getDataItemType(int position) {
        // Called for data rows only; the item's message code decides its layout through
        // convertToViewType.
        CommunityMsgInfo info = getItem(position);
        return convertToViewType(info);
    }

    @Override
    protected LoadingStateViewHolder onCreateDataViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LIKE) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_message, parent, false);
            return new LikeViewHolder(inflate);
        } else if (viewType == VIEW_TYPE_FOLLOW) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_message, parent, false);
            return new FollowViewHolder(inflate);
        } else if (viewType == VIEW_TYPE_REPLY) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reply_message, parent, false);
            return new ReplyViewHolder(inflate);
        } else if (viewType == VIEW_TYPE_AT) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_at_message, parent, false);
            return new AtViewHolder(inflate);
        } else {
            // Unknown view types get a bare View with a no-op bind, so an unsupported message
            // takes a row slot but shows nothing.
            return new LoadingStateViewHolder(new View(parent.getContext())) {
                @Override
                protected void bindData(int position) {
                }
            };
        }
    }

    @Override
    protected int getEmptyLayoutRes() {
        return R.layout.view_load_empty;
    }

    /**
     * Returns 999 for a null item or any unlisted code. For example, code 9 falls into the at
     * group and yields VIEW_TYPE_AT (3).
     */
    private static int convertToViewType(CommunityMsgInfo info) {
        if (info == null) {
            return VIEW_TYPE_UNKNOWN;
        }
        switch (info.type) {
            case TYPE_FOLLOW:
                return VIEW_TYPE_FOLLOW;
            case TYPE_LIKE_APP_COMMENT:
            case TYPE_LIKE_ARTICLE:
            case TYPE_LIKE_ARTICLE_COMMENT:
            case TYPE_LIKE_ARTICLE_COMMENT_REPLY:
                return VIEW_TYPE_LIKE;
            case TYPE_REPLY_APP_COMMENT:
            case TYPE_REPLY_ARTICLE:
            case TYPE_REPLY_ARTICLE_COMMENT:
                return VIEW_TYPE_REPLY;
            case TYPE_AT_ARTICLE:
            case TYPE_AT_ARTICLE_COMMENT:
            case TYPE_AT_ARTICLE_COMMENT_REPLY:
                return VIEW_TYPE_AT;
            default:
                return VIEW_TYPE_UNKNOWN;
        }
    }

    /**
     * Picks the destination from the message code, which does not follow the row grouping. Code 9
     * renders as an at row yet opens the article, while code 10 opens the comment detail. Null
     * input returns quietly, and unlisted codes show a toast instead of navigating.
     */
    private static void routing(Context context, CommunityMsgInfo info) {
        if (info == null || context == null) {
            return;
        }
        context = ActivityUtils.toActivityOrContext(context);
        switch (info.type) {
            case TYPE_FOLLOW:
                // Every follow message opens the same fans list; nothing from the message is
                // passed along.
                FollowerFollowingActivity.start("TYPE_FANS", context);
                break;
            case TYPE_LIKE_APP_COMMENT:
            case TYPE_REPLY_APP_COMMENT:
                // Both liked and replied app comments go to the comment detail. dataRid is passed
                // as a string, together with the package name and fixed "other" and 0 arguments.
                AppCommentDetailActivity.start(context, info.dataId, String.valueOf(info.dataRid), info.pkgName, "other", 0);
                break;
            case TYPE_LIKE_ARTICLE:
            case TYPE_REPLY_ARTICLE:
            case TYPE_AT_ARTICLE:
            case TYPE_AT_ARTICLE_COMMENT:
                ArticleDetailActivity.start(context, info.dataId);
                break;
            case TYPE_LIKE_ARTICLE_COMMENT:
            case TYPE_LIKE_ARTICLE_COMMENT_REPLY:
            case TYPE_REPLY_ARTICLE_COMMENT:
            case TYPE_AT_ARTICLE_COMMENT_REPLY:
                ArticleCommentDetailActivity.start(context, info.dataId);
                break;
            default:
                ToastUtil.show(context, "非常抱歉，该消息类型不支持跳转~");
                break;
        }
    }


    /**
     * Row for the four like codes; the whole item view is the click target.
     */
    class LikeViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final ImageView ivAvatar;
        private final TextView tvNickname;
        private final TextView tvAction;
        private final TextView tvTime;
        private final TextView tvQuote;
        private final ImageView ivIcon;
        private final View vLine;

        public LikeViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_portrait);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvQuote = itemView.findViewById(R.id.tv_quote);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            vLine = itemView.findViewById(R.id.v_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            // Set before the null check, so a row with a missing item still gets the right divider
            // state.
            vLine.setVisibility(isLast(position) ? View.INVISIBLE : View.VISIBLE);

            CommunityMsgInfo info = getItem(position);
            if (info == null) {
                return;
            }
            tvTime.setText(info.createdTime);
            tvNickname.setText(info.nickname);
            tvAction.setText(info.title);
            tvQuote.setText(info.getQuote("| "));
            // The avatar falls back to the default avatar resource while loading. The cover icon
            // below has no placeholder and is drawn with 8-unit rounded corners.
            ImageLoader.with(itemView.getContext())
                    .asBitmap()
                    .load(info.header)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .into(ivAvatar);
            ImageLoader.with(itemView.getContext())
                    .load(info.image)
                    .roundedCorners(8)
                    .into(ivIcon);
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            // The item is looked up at click time rather than captured at bind time, so the click
            // follows the row's current adapter position after list updates.
            routing(view.getContext(), getItem(getAdapterPosition()));
        }
    }

    /**
     * Row for the three reply codes; it adds the reply body from getContent() to the like row's
     * fields.
     */
    class ReplyViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final ImageView ivAvatar;
        private final TextView tvNickname;
        private final TextView tvAction;
        private final TextView tvTime;
        private final TextView tvReplyContent;
        private final TextView tvQuote;
        private final ImageView ivIcon;
        private final View vLine;

        public ReplyViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_portrait);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvReplyContent = itemView.findViewById(R.id.tv_reply_content);
            tvQuote = itemView.findViewById(R.id.tv_quote);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            vLine = itemView.findViewById(R.id.v_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            vLine.setVisibility(isLast(position) ? View.INVISIBLE : View.VISIBLE);

            CommunityMsgInfo info = getItem(position);
            if (info == null) {
                return;
            }
            tvTime.setText(info.createdTime);
            tvReplyContent.setText(info.getContent());
            tvNickname.setText(info.nickname);
            tvAction.setText(info.title);
            tvQuote.setText(info.getQuote("| "));
            ImageLoader.with(itemView.getContext())
                    .asBitmap()
                    .load(info.header)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .into(ivAvatar);
            ImageLoader.with(itemView.getContext())
                    .load(info.image)
                    .roundedCorners(8)
                    .into(ivIcon);
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            routing(view.getContext(), getItem(getAdapterPosition()));
        }
    }

    /**
     * Row for follow messages, with no quote or cover image; the whole row opens the fans list.
     */
    class FollowViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final ImageView ivAvatar;
        private final TextView tvNickname;
        private final TextView tvAction;
        private final TextView tvTime;
        private final View vLine;

        public FollowViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_portrait);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvTime = itemView.findViewById(R.id.tv_time);
            vLine = itemView.findViewById(R.id.v_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            vLine.setVisibility(isLast(position) ? View.INVISIBLE : View.VISIBLE);
            CommunityMsgInfo info = getItem(position);
            if (info == null) {
                return;
            }
            tvTime.setText(info.createdTime);
            tvNickname.setText(info.nickname);
            tvAction.setText(info.title);
            ImageLoader.with(itemView.getContext())
                    .asBitmap()
                    .load(info.header)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .into(ivAvatar);
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            routing(view.getContext(), getItem(getAdapterPosition()));
        }
    }

    /**
     * Row for the three at codes. Unlike the other rows, only the respond button and the quote
     * area are clickable, and both route the same way.
     */
    class AtViewHolder extends LoadingStateViewHolder implements View.OnClickListener {
        private final ImageView ivAvatar;
        private final TextView tvNickname;
        private final ImageView ivPlanetLevel;
        private final TextView tvTags;
        private final TextView tvAction;
        private final TextView tvTime;
        private final TextView tvQuoteTitle;
        private final TextView tvQuote;
        private final ImageView ivIcon;
        private final View vLine;

        public AtViewHolder(View itemView) {
            super(itemView);
            ivAvatar = itemView.findViewById(R.id.iv_portrait);
            tvNickname = itemView.findViewById(R.id.tv_nickname);
            ivPlanetLevel = itemView.findViewById(R.id.iv_planet_level);
            tvTags = itemView.findViewById(R.id.tv_user_tags);
            tvAction = itemView.findViewById(R.id.tv_action);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvQuoteTitle = itemView.findViewById(R.id.tv_quote_title);
            tvQuote = itemView.findViewById(R.id.tv_quote);
            ivIcon = itemView.findViewById(R.id.iv_icon);
            vLine = itemView.findViewById(R.id.v_line);
            // The item view itself gets no listener, so taps elsewhere in the row do nothing.
            itemView.findViewById(R.id.tv_respond).setOnClickListener(this);
            itemView.findViewById(R.id.v_quote).setOnClickListener(this);
        }

        @Override
        public void bindData(int position) {
            vLine.setVisibility(isLast(position) ? View.INVISIBLE : View.VISIBLE);

            CommunityMsgInfo info = getItem(position);
            if (info == null) {
                return;
            }
            tvNickname.setText(info.nickname);
            setupPlanetLevel(info.planetLevel);
            // Visibility is set in both branches because holders are recycled; a row that hid its
            // tags must show them again for the next item that has some.
            if (TextUtils.isEmpty(info.tags)) {
                tvTags.setVisibility(View.GONE);
            } else {
                tvTags.setText(info.tags);
                tvTags.setVisibility(View.VISIBLE);
            }
            tvTime.setText(info.createdTime);
            tvAction.setText(info.title);
            tvQuoteTitle.setText(info.content);
            // Set on every bind for the same recycling reason. The quote title shows the raw
            // content field, while the reply row uses getContent().
            tvQuoteTitle.setVisibility(TextUtils.isEmpty(info.content) ? View.GONE : View.VISIBLE);
            Spannable quote = info.getQuote();
            tvQuote.setText(quote);
            tvQuote.setVisibility(TextUtils.isEmpty(quote) ? View.GONE : View.VISIBLE);
            ImageLoader.with(itemView.getContext())
                    .asBitmap()
                    .load(info.header)
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .into(ivAvatar);
            ImageLoader.with(itemView.getContext())
                    .load(info.image)
                    .roundedCorners(8)
                    .into(ivIcon);
        }

        /**
         * A non-positive level hides the badge. Higher levels are capped, e.g. level 35 loads
         * ic_planet_level_20, and the drawable is resolved by name at bind time.
         */
        public void setupPlanetLevel(int planetLevel) {
            if (planetLevel <= 0) {
                ivPlanetLevel.setVisibility(View.GONE);
                return;
            }
            // the highest level that has its own drawable
            planetLevel = Math.min(planetLevel, 20);
            int resId = itemView.getContext().getResources().getIdentifier("ic_planet_level_" + planetLevel, "drawable", itemView.getContext().getPackageName());
            ivPlanetLevel.setImageResource(resId);
            ivPlanetLevel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            routing(view.getContext(), getItem(getAdapterPosition()));
        }
    }
}
