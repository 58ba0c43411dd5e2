/*
 * Builds a comment's header: avatar, nickname, medals, title image, star rating, publish time,
 * device, operate button, excellent badge and an optional ranking badge. setData fills these from
 * an AppComment. setupCombinedRankingView is called separately and chooses an icon and text colour
 * by rank. Avatar and operate clicks reach a HeaderClickCallback after the fast-click guard.
 * lastTitle holds the last title image address, so rebinding the same non-empty title does not
 * start another load.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.widget.SimpleRatingBar;

/**
 * Description: 应用评论公共的头部布局
 */
public class AppCommentHeaderView extends FrameLayout implements View.OnClickListener {
    private View rankingView;
    private ImageView rankingIcon;
    private TextView rankingText;
    private AvatarView avatarView;
    private TextView nameView;
    private MedalsView medalsView;
    private ImageView titleImage;
    private SimpleRatingBar ratingBar;
    private TextView publishTimeView;
    private TextView deviceView;
    private View operateView;
    private View excellentBadge;

    // Data
    private AppComment comment;
    private HeaderClickCallback clickCallback;
    /**
     * The title address last passed to the image loader; it is compared in setData to skip a
     * repeat load.
     */
    private String lastTitle;

    public AppCommentHeaderView(Context context) {
        this(context, null);
    }

    public AppCommentHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCommentHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_header, this, true);
        rankingView = root.findViewById(R.id.v_combined_ranking);
        rankingIcon = root.findViewById(R.id.iv_combined_ranking);
        rankingText = root.findViewById(R.id.tv_combined_ranking);
        avatarView = root.findViewById(R.id.v_avatar);
        nameView = root.findViewById(R.id.tv_name);
        medalsView = root.findViewById(R.id.v_medals);
        titleImage = root.findViewById(R.id.iv_title);
        ratingBar = root.findViewById(R.id.rating_bar);
        publishTimeView = root.findViewById(R.id.tv_publish_time);
        deviceView = root.findViewById(R.id.tv_device);
        operateView = root.findViewById(R.id.v_operate);
        excellentBadge = root.findViewById(R.id.iv_excellent_evaluation);
        avatarView.setOnClickListener(this);
        operateView.setOnClickListener(this);
    }

    /**
     * 设置合并排行榜
     */
    public void setupCombinedRankingView(int combinedRanking) {
        // Ranks outside 1 to 200 hide the badge, for example 0 or 201. Ranks 1 to 3 get their own
        // icons. Ranks 4 to 99 use the small plain icon, for example 50. Ranks 100 to 200 use the
        // wider plain icon, for example 150.
        if (combinedRanking <= 0 || combinedRanking > 200) {
            rankingView.setVisibility(GONE);
        } else {
            int icon, color;
            if (combinedRanking == 1) {
                icon = R.drawable.ic_app_comment_no1;
                color = R.color.color_A26300;
            } else if (combinedRanking == 2) {
                icon = R.drawable.ic_app_comment_no2;
                color = R.color.color_264065;
            } else if (combinedRanking == 3) {
                icon = R.drawable.ic_app_comment_no3;
                color = R.color.color_A26300;
            } else if (combinedRanking < 100) {
                icon = R.drawable.ic_app_comment_non_small;
                color = R.color.black;
            } else {
                icon = R.drawable.ic_app_comment_non;
                color = R.color.black;
            }
            rankingIcon.setImageResource(icon);
            // The value is a colour resource id, so it is resolved through the resources before it
            // is applied.
            rankingText.setTextColor(getResources().getColor(color));
            rankingText.setText(String.valueOf(combinedRanking));
            rankingView.setVisibility(VISIBLE);
        }
    }

    public void setData(AppComment appComment) {
        this.comment = appComment;
        // The badge is hidden before the early return, so a null or DELETED comment never shows
        // it. The other fields keep their earlier values.
        excellentBadge.setVisibility(View.GONE);
        if (appComment == null || appComment == AppComment.DELETED) return;
        // 设置评论内容
        avatarView.setAvatarWithFrame(appComment.header, appComment.avatarFrame);
        // An empty or null nickname falls back to the unknown-user string.
        nameView.setText(TextUtils.isEmpty(appComment.nickname) ? getContext().getString(R.string.comment_unknown_user) : appComment.nickname);
        ratingBar.setRating(RatingScale.clampRating(appComment.stars));
        publishTimeView.setText(appComment.createdTime);
        // A missing model gives an empty string, so device text from an earlier comment is cleared
        // rather than kept.
        String device = TextUtils.isEmpty(appComment.model) ? "" : String.format(getContext().getString(R.string.comment_detail_submit_from), appComment.model);
        deviceView.setText(device);
        medalsView.setData(appComment.medal);

        // An empty title is always passed to the loader. A non-empty title is loaded only when it
        // differs from lastTitle. For example, binding the same address twice loads it once.
        if (TextUtils.isEmpty(appComment.title) || !appComment.title.equals(lastTitle)) {
            lastTitle = appComment.title;
            ImageLoader.with(getContext())
                    .load(appComment.title)
                    .into(titleImage);
        }
        this.excellentBadge.setVisibility(appComment.isGood ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tracker sees every click, but callbacks fire only with a comment and a callback set, and
        // not when ClickGuard reports a fast click.
        if (comment == null || clickCallback == null || ClickGuard.isFastClick(v)) return;
        if (v == avatarView) {
            clickCallback.onAvatarClick(comment);
        } else if (v == operateView) {
            clickCallback.onOperateClick(comment);
        }
    }

    public void setOnClickCallback(HeaderClickCallback callback) {
        this.clickCallback = callback;
    }

    /**
     * Both methods receive the comment held at the time of the click.
     */
    public interface HeaderClickCallback {
        /**
         * 点击头像的回调
         *
         * @param comment 评论实体数据
         */
        void onAvatarClick(AppComment comment);

        /**
         * 点击操作的回调
         *
         * @param comment 评论实体数据
         */
        void onOperateClick(AppComment comment);
    }
}
