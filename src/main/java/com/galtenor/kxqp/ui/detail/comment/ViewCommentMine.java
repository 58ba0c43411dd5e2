/*
 * Card showing the signed-in user's own comment in one of four states: no comment, content, not
 * logged in, or failed. setComment picks the state from the login status and whether a comment
 * exists, and only in the content state fills the card. setState shows exactly one sub-layout and
 * reloads the account avatar when logged in. Clickable children carry an integer tag that the
 * shared listener maps to a CommentActionListener method.
 */
package com.galtenor.kxqp.ui.detail.comment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.util.NumberUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.ui.comment.CommentTimeFormatter;
import com.galtenor.kxqp.widget.CircleTransform;
import com.galtenor.kxqp.widget.SimpleRatingBar;
import com.mibelor.ggspace.main.R;

public class ViewCommentMine extends LinearLayout {

    private Context context;
    private View root;
    private ViewGroup contentLayout;
    private ViewGroup noCommentLayout;
    private ViewGroup notLoginLayout;
    private ViewGroup failedLayout;

    /**
     * Used as switch case labels, so these must stay compile-time constants.
     */
    private final int tagMore = 1;
    private final int tagLike = 2;
    private final int tagReply = 3;
    private final int tagViewMore = 4;

    /**
     * 0 no comment, 1 content, 2 not logged in, 3 failed.
     */
    private int state = 0;
    private CommentActionListener callback;

    public ViewCommentMine(Context context) {
        this(context, null);
    }

    public ViewCommentMine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewCommentMine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext();
        initViews();
    }

    private void initContext() {
        this.context = getContext();
    }

    private void initViews() {
        root = LayoutInflater.from(context).inflate(
                R.layout.item_app_comment_mine, this, true);
        contentLayout = root.findViewById(R.id.layout_comment_content);
        noCommentLayout = root.findViewById(R.id.layout_no_comment);
        notLoginLayout = root.findViewById(R.id.layout_not_login);
        failedLayout = root.findViewById(R.id.layout_failed);
    }

    public int getState() {
        return state;
    }

    /**
     * Every layout is hidden first, so a state outside 0–3 leaves all four hidden.
     */
    public void setState(int state) {
        this.state = state;
        contentLayout.setVisibility(View.GONE);
        noCommentLayout.setVisibility(View.GONE);
        notLoginLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);

        switch (state) {
            case 0:
                noCommentLayout.setVisibility(View.VISIBLE);
                break;
            case 1:
                contentLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                notLoginLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                failedLayout.setVisibility(View.VISIBLE);
                break;
        }

        // The avatar is refreshed on every state change while logged in, whichever layout is
        // showing.
        if (getLoginStatus()) {
            loadAvatar();
        }
    }

    /**
     * Not being logged in wins: state 2 is shown even if a comment is passed. Logged in, null
     * gives 0, and otherwise 1 with the content filled.
     */
    public void setComment(Comment comment) {
        if (getLoginStatus()) {
            setState(null == comment ? 0 : 1);
        } else {
            setState(2);
        }

        if (getState() == 1) {
            setCommentContent(comment);
        }
    }

    /**
     * Loads the account avatar into the portrait of both the content layout and the no-comment
     * layout, falling back to the default avatar on error.
     */
    private void loadAvatar() {
        String avatarUrl = UserInfoHelper.getInstance().getAvatarUrl(context);
        ImageView view = contentLayout.findViewById(R.id.iv_portrait);
        Glide.with(context).load(avatarUrl)
                .error(AvatarManager.getDefaultAvatarRes())
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .transform(new CircleTransform(context))
                .into(view);
        ImageView viewG = noCommentLayout.findViewById(R.id.iv_portrait);
        Glide.with(context).load(avatarUrl)
                .error(AvatarManager.getDefaultAvatarRes())
                .placeholder(AvatarManager.getDefaultAvatarRes())
                .transform(new CircleTransform(context))
                .into(viewG);
    }

    private void setCommentContent(Comment comment) {
        ImageView ivHeader = contentLayout.findViewById(R.id.iv_portrait);
        TextView tvName = contentLayout.findViewById(R.id.tv_name);
        ImageView ivVip = contentLayout.findViewById(R.id.iv_vip);
        SimpleRatingBar ratingBar = contentLayout.findViewById(R.id.rating_bar);
        TextView tvTime = contentLayout.findViewById(R.id.tv_time);
        TextView tvMore = contentLayout.findViewById(R.id.tv_more);
        TextView tvContent = contentLayout.findViewById(R.id.tv_content);
        TextView tvPhone = contentLayout.findViewById(R.id.tv_phone);
        TextView tvLike = contentLayout.findViewById(R.id.tv_like);
        TextView tvComment = contentLayout.findViewById(R.id.tv_comment);
        ViewGroup subLayout = contentLayout.findViewById(R.id.layout_secondary_comment);
        TextView secondary = contentLayout.findViewById(R.id.tv_secondary_comment);
        TextView tvViewMore = contentLayout.findViewById(R.id.tv_view_more);

        // A comment without its own header URL shows the account avatar instead.
        if (TextUtils.isEmpty(comment.headerUrl)) {
            String avatarUrl = UserInfoHelper.getInstance().getAvatarUrl(context);
            Glide.with(context).load(avatarUrl)
                    .error(AvatarManager.getDefaultAvatarRes())
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .transform(new CircleTransform(context))
                    .into(ivHeader);
        } else {
            Glide.with(context).load(comment.headerUrl)
                    .error(AvatarManager.getDefaultAvatarRes())
                    .placeholder(AvatarManager.getDefaultAvatarRes())
                    .transform(new CircleTransform(context))
                    .into(ivHeader);
        }

        // An empty nickname on the comment falls back to the account nickname.
        tvName.setText(TextUtils.isEmpty(comment.nickName) ? UserInfoHelper.getInstance().getNickName(context) : comment.nickName);
        int userType = UserInfoHelper.getInstance().getUserType(context);
        // The VIP badge is shown for every user type except 0 and 4, taken from the account rather
        // than from the comment.
        boolean vip = userType != 0 && userType != 4;
        ivVip.setVisibility(vip ? View.VISIBLE : View.GONE);

        // Read-only star display at size 12.
        ratingBar.setIndicator(true);
        ratingBar.setStarSize(12.0F, 1);
        ratingBar.setRating(Float.valueOf(comment.grade));

        // The raw time string is parsed to a long and shown as relative time.
        tvTime.setText(CommentTimeFormatter.formatTimeAgo(context, NumberUtil.parseLong(comment.time)));
        tvMore.setTag(tagMore);
        tvMore.setOnClickListener(clickListener);

        tvContent.setText(comment.content);
        if (TextUtils.isEmpty(comment.device)) {
            tvPhone.setVisibility(View.GONE);
        } else {
            tvPhone.setVisibility(View.VISIBLE);
            tvPhone.setText(comment.device);
        }

        // A like count of 0 or less, or one that does not parse above 0, shows the label string
        // instead of a number.
        if (NumberUtil.parseInt(comment.likeNum) > 0) {
            tvLike.setText(comment.likeNum);
        } else {
            tvLike.setText(R.string.comment_item_like);
        }
        // Selected (liked look) only when isLiked parses to exactly 1.
        tvLike.setSelected(NumberUtil.parseInt(comment.isLiked) == 1);
        tvLike.setTag(tagLike);
        tvLike.setOnClickListener(clickListener);

        tvComment.setTag(tagReply);
        tvComment.setOnClickListener(clickListener);

        // Only the first reply is previewed. Name and text are HTML-escaped so only the added bold
        // tag is rendered as markup, and String.valueOf turns a null field into the text "null".
        if (comment.childList.length > 0) {
            subLayout.setVisibility(View.VISIBLE);
            Comment.ChildComment childComment = comment.childList[0];
            String str = "<b>" + TextUtils.htmlEncode(String.valueOf(childComment.fromName)) + ":</b>"
                    + TextUtils.htmlEncode(String.valueOf(childComment.content));
            secondary.setText(Html.fromHtml(str));

            // "查看更多回复>" appears only when there is more than one reply.
            if (comment.childList.length > 1) {
                tvViewMore.setVisibility(View.VISIBLE);
                tvViewMore.setText("查看更多回复>");
                tvViewMore.setTag(tagViewMore);
                tvViewMore.setOnClickListener(clickListener);
            } else {
                tvViewMore.setVisibility(View.GONE);
            }

        } else {
            subLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all tagged children. It does nothing when no callback is set, and dispatches on
     * the Integer tag set in setCommentContent.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            if (callback != null) {
                switch ((Integer) v.getTag()) {
                    case tagMore:
                        callback.onMoreClick(v);
                        break;
                    case tagLike:
                        callback.onLikeClick(v);
                        break;
                    case tagReply:
                        callback.onReplyClick(v);
                        break;
                    case tagViewMore:
                        callback.onViewMoreClick(v);
                        break;
                }
            }
        }
    };

    private boolean getLoginStatus() {
        return UserInfoHelper.getInstance().isLogin(context);
    }

    public void setCallback(CommentActionListener callback) {
        this.callback = callback;
    }

    public interface CommentActionListener {
        void onMoreClick(View v);
        void onLikeClick(View v);
        void onReplyClick(View v);
        void onViewMoreClick(View v);
    }
}
