/*
 * Builds a comment card for a personal home page. It binds its own avatar, name, rating, content
 * text, app info, like, share, reply count, ranking badge and excellent badge instead of reusing
 * the header and content views. Line limits come from attributes, as in the other comment views.
 * setData fills every child, calls syncExposure on the comment and shows the ranking badge only
 * for a positive rankNum. Clicks on the content, share, reply, app info and ranking badge go
 * through onClick to a PersonalHomeCallback after the fast-click guard. A GestureDetector on the
 * card maps a single tap to a content click and a double tap to a like.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.helper.RatingScale;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;
import com.galtenor.kxqp.widget.SimpleRatingBar;

/**
 * Description: 个人主页的应用评论控件。
 */
public class AppCommentPersonalHomeView extends FrameLayout implements View.OnClickListener {
    private AvatarView avatarView;
    private TextView nameView;
    private SimpleRatingBar ratingBar;
    private TextView hotBadgeView;
    private ContentTextView contentView;
    private AppInfoView appInfoView;
    private LikeStateView likeStateView;
    private TextView shareView;
    private TextView replyCountView;
    private View excellentBadge;

    // Data
    private AppComment comment;
    private PersonalHomeCallback clickCallback;
    private GestureDetector gestureDetector;

    public AppCommentPersonalHomeView(Context context) {
        this(context, null);
    }

    public AppCommentPersonalHomeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int minLines;
    private int maxLines;
    private int fixLines;

    public AppCommentPersonalHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppCommentPersonalHomeView);
        minLines = ta.getInt(R.styleable.AppCommentPersonalHomeView_minLines, 0);
        maxLines = ta.getInt(R.styleable.AppCommentPersonalHomeView_maxLines, 4);
        fixLines = ta.getInt(R.styleable.AppCommentPersonalHomeView_fixLines, 0);
        ta.recycle();
        initViews();
    }

    /**
     * Example: fixLines 2 gives setLines(2) and setMaxLines(2); fixLines 0 uses minLines and
     * maxLines, which default to 0 and 4.
     */
    private void applyLineLimits() {
        if (fixLines == 0) {
            // 行数设置
            contentView.setMinLines(minLines);
            contentView.setMaxLines(maxLines);
        } else {
            //固定行数设置
            contentView.setLines(fixLines);
            contentView.setMaxLines(fixLines);
        }
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_personal_home, this, true);
        avatarView = root.findViewById(R.id.v_avatar);
        nameView = root.findViewById(R.id.tv_name);
        ratingBar = root.findViewById(R.id.rating_user);
        hotBadgeView = root.findViewById(R.id.tv_comment_hot);
        contentView = root.findViewById(R.id.tv_content);
        appInfoView = root.findViewById(R.id.v_app_info);
        likeStateView = root.findViewById(R.id.v_like_state);
        shareView = root.findViewById(R.id.tv_share);
        replyCountView = root.findViewById(R.id.tv_reply_count);
        excellentBadge = root.findViewById(R.id.iv_excellent_evaluation);
        shareView.setOnClickListener(this);
        replyCountView.setOnClickListener(this);
        // Here the text view gets a click listener, so a tap on the text reaches onContentClick
        // through onClick as well as through the card's gesture handling.
        contentView.setOnClickListener(this);
        appInfoView.setOnClickListener(this);
        hotBadgeView.setOnClickListener(this);

        applyLineLimits();
        // Works like the hot card: a confirmed single tap opens the content, and a double tap
        // likes only when likeStatus is not 1.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickCallback != null && comment != null) {
                    clickCallback.onContentClick(comment);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (clickCallback != null && comment != null && comment.likeStatus != 1) {
                    clickCallback.onLikeOperate(comment, 1);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the card's touch events keeps the card's own click handling out;
                // children with listeners receive their touches before the card.
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 设置下载组件点击事件
     */
    public void setDownLoadWrapperClickListener(AppInfoView.DownloadClickListener listener) {
        appInfoView.setDownLoadWrapperClickListener(listener);
    }

    /**
     * 设置文本链接点击事件
     */
    public void setTextLinkClickListener(SpanTextView.OnTextLinkClickListener listener) {
        contentView.setTextLinkClickListener(listener);
    }

    /**
     * Identical to setContentFixLines; neither updates the fields read from attributes.
     */
    public void setLines(int lines) {
        contentView.setLines(lines);
    }

    /**
     * 设置内容固定行数
     *
     * @param lines 固定行数
     */
    public void setContentFixLines(int lines) {
        contentView.setLines(lines);
    }

    /**
     * 设置内容最少限制行数
     *
     * @param minLines 最少限制行数
     */
    public void setContentMinLines(int minLines) {
        contentView.setMinLines(minLines);
    }

    /**
     * 设置内容最大限制行数
     *
     * @param maxLines 最大限制行数
     */
    public void setContentMaxLines(int maxLines) {
        contentView.setMaxLines(maxLines);
    }

    public void setData(AppComment appComment) {
        this.comment = appComment;
        // The excellent badge is hidden before the early return, so a null or DELETED comment
        // never shows it. Other children keep their earlier content.
        excellentBadge.setVisibility(View.GONE);
        if (appComment == null || appComment == AppComment.DELETED) return;
        avatarView.setAvatarWithFrame(appComment.header, appComment.avatarFrame);
        nameView.setText(TextUtils.isEmpty(appComment.nickname) ? getContext().getString(R.string.comment_unknown_user) : appComment.nickname);
        ratingBar.setRating(RatingScale.clampRating(appComment.stars));
        // 设置评论内容
        contentView.setData(appComment.content);
        // Called on every bind of a live comment, after its text is set.
        appComment.syncExposure();
        // 应用
        appInfoView.setData(appComment.appInfo);
        likeStateView.setData(appComment);
        // 分享
        shareView.setText(String.valueOf(appComment.shareNum));
        // 回复
        replyCountView.setText(String.valueOf(appComment.replyNum));

        // A rank of zero or less makes the badge INVISIBLE, which keeps its space in the layout.
        // Example: rankNum 5 is formatted into the app_comment_ranking string and shown.
        if (appComment.rankNum <= 0) {
            hotBadgeView.setVisibility(View.INVISIBLE);
        } else {
            String text = String.format(getContext().getString(R.string.app_comment_ranking), appComment.rankNum);
            hotBadgeView.setText(text);
            hotBadgeView.setVisibility(View.VISIBLE);
        }
        this.excellentBadge.setVisibility(appComment.isGood ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tracker sees every click. Callbacks fire only with a comment and a callback set, and not
        // when ClickGuard reports a fast click.
        if (comment == null || clickCallback == null || ClickGuard.isFastClick(v)) return;
        if (v == contentView) {
            clickCallback.onContentClick(comment);
        } else if (v == shareView) {
            clickCallback.onShareClick(comment);
        } else if (v == replyCountView) {
            clickCallback.onReplyCountClick(comment);
        } else if (v == appInfoView) {
            clickCallback.onAppInfoClick(comment);
        } else if (v == hotBadgeView) {
            clickCallback.onHotBadgeClick(comment);
        }
    }

    public void setOnClickCallback(PersonalHomeCallback callback) {
        this.clickCallback = callback;
        // PersonalHomeCallback extends OnLikeClickListener, so the like view reports to the same
        // object as the other clicks.
        likeStateView.setOnClickCallback(callback);
    }

    /**
     * onContentClick is raised from both the text view's click and the card's single tap.
     */
    public interface PersonalHomeCallback extends LikeStateView.OnLikeClickListener {
        /**
         * 点击分享
         *
         * @param comment 评论实体
         */
        void onShareClick(AppComment comment);

        /**
         * 点击回复
         *
         * @param comment 评论实体
         */
        void onReplyCountClick(AppComment comment);

        /**
         * 点击内容
         *
         * @param comment 评论实体
         */
        void onContentClick(AppComment comment);

        /**
         * 点击关联的APP
         *
         * @param comment 评论实体
         */
        void onAppInfoClick(AppComment comment);

        /**
         * 点击排行标识
         *
         * @param comment 评论实体
         */
        void onHotBadgeClick(AppComment comment);
    }
}
