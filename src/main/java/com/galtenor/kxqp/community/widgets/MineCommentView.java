/*
 * Shows the user's own comment for an app in one of three states. With no data it shows a retry
 * button. With a comment whose id is 0 it shows an empty prompt with the stored avatar, a zeroed
 * rating bar and agreement text. Otherwise it shows the comment in an AppCommentView. Taps on the
 * retry button and the prompt go to OnMineCommentClickListener, and setOnClickCallback also hands
 * that listener to the inner AppCommentView for the comment's own actions.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.ClickableTextHelper;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.widget.SimpleRatingBar;

/**
 * 用于展示个人的评价，或评分（头像/评价内容/点赞等操作）
 */
public class MineCommentView extends ExFrameLayout implements View.OnClickListener {

    private View emptyView;
    private AvatarView avatarView;
    private TextView tipView;
    private SimpleRatingBar ratingBar;
    private TextView agreementView;
    private TextView retryView;
    private AppCommentView appCommentView;
    /**
     * Passed to ClickableTextHelper with the agreement text; it reads clickCallback when it runs,
     * so it uses whichever listener is set at that time.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (clickCallback != null) {
                clickCallback.onEmptyClick();
            }
        }
    };

    private OnMineCommentClickListener clickCallback;

    public MineCommentView(Context context) {
        this(context, null);
    }

    public MineCommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_mine_comment, this, true);
        appCommentView = view.findViewById(R.id.v_app_comment);
        emptyView = view.findViewById(R.id.v_mine_comment_empty);
        avatarView = emptyView.findViewById(R.id.v_avatar);
        tipView = emptyView.findViewById(R.id.tv_click_me_tip);
        ratingBar = emptyView.findViewById(R.id.rating_bar);
        agreementView = emptyView.findViewById(R.id.tv_contract);

        avatarView.setOnClickListener(this);
        tipView.setOnClickListener(this);
        ratingBar.setOnClickListener(this);

        retryView = view.findViewById(R.id.tv_retry);
        retryView.setOnClickListener(this);
    }

    public void setData(AppComment comment) {
        if (comment == null) {
            appCommentView.setVisibility(GONE);
            emptyView.setVisibility(GONE);
            retryView.setVisibility(VISIBLE);
            return;
        }
        retryView.setVisibility(GONE);
        // An id of 0 shows the empty prompt instead of the comment.
        if (comment.id == 0) {
            appCommentView.setVisibility(GONE);

            Context context = getContext();
            // The avatar and its frame come from stored preferences through AvatarManager and
            // AvatarStore, not from the comment.
            avatarView.setAvatarWithFrame(AvatarManager.readAvatarPref(context), AvatarStore.readAvatarPref(context));

            // Reset to 0 each time the prompt is shown, so an earlier rating does not carry over.
            ratingBar.setRating(0);

            ClickableTextHelper.linkConventionText(agreementView, R.string.app_comment_agreement, refreshTask);

            emptyView.setVisibility(VISIBLE);
        } else {

            // The rating bar sits inside the hidden empty prompt but still receives the comment's
            // clamped stars.
            ratingBar.setRating(RatingScale.clampRating(comment.stars));
            emptyView.setVisibility(GONE);
            appCommentView.setData(comment);
            appCommentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (clickCallback != null && !ClickGuard.isFastClick(v)) {
            if (v == retryView) {
                clickCallback.onRetryClick();
            } else {
                // Avatar and tip taps send -1; only a tap on the rating bar sends its current
                // rating.
                float value = v == ratingBar ? ratingBar.getRating() : -1f;
                clickCallback.onRatingChanged(value);
            }
        }
    }

    /**
     * 外部点击监听
     */
    public interface OnMineCommentClickListener extends AppCommentView.OnCommentActionListener {

        /**
         * 重新加载数据
         */
        void onRetryClick();

        /**
         * 评分区域点击，非评分条点击时为 -1
         */
        void onRatingChanged(float rating);

        /**
         * 协议文字点击
         */
        void onEmptyClick();
    }

    /**
     * The inner comment view gets the same listener, since OnMineCommentClickListener extends its
     * action interface.
     */
    public void setOnClickCallback(OnMineCommentClickListener callback) {
        appCommentView.setOnClickCallback(callback);
        clickCallback = callback;
    }
}
