/*
 * Builds a hot-comment card from a header view, a content view and an app row showing the app's
 * icon and name. Attributes set line limits, which are forwarded to the content view, and
 * reduceWidth narrows the width given to measuring. A GestureDetector on the card turns a single
 * tap into onContentClick and a double tap into a like with value 1 when the comment is not
 * already liked. A tap on the app row goes to onCommentClick. One HotCommentCallback is handed
 * down to the header and content views, so every child click reaches the same handler.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

/**
 * Description: 热门评论控件。
 */
public class AppCommentHotView extends ExFrameLayout implements View.OnClickListener {
    private AppCommentHeaderView headerView;
    private AppCommentContentView contentView;
    private View appView;
    private ImageView appIconView;
    private TextView appNameView;

    // Data
    private AppComment comment;
    private HotCommentCallback clickCallback;
    private GestureDetector gestureDetector;

    public AppCommentHotView(Context context) {
        this(context, null);
    }

    public AppCommentHotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private int minLines;
    private int maxLines;
    private int fixLines;
    /**
     * Pixel amount subtracted from the width measure spec; 0 leaves measuring unchanged.
     */
    private int reduceWidth;

    public AppCommentHotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppCommentHotView);
        minLines = ta.getInt(R.styleable.AppCommentHotView_minLines, 0);
        maxLines = ta.getInt(R.styleable.AppCommentHotView_maxLines, 4);
        fixLines = ta.getInt(R.styleable.AppCommentHotView_fixLines, 0);
        reduceWidth = ta.getDimensionPixelSize(R.styleable.AppCommentHotView_reduce_width, 0);
        ta.recycle();
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 减小指定宽度
        if (reduceWidth != 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize - reduceWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void expandContent() {
        contentView.expandContent();
    }

    public void collapseContent() {
        contentView.collapseContent();
    }

    private void applyLineLimits() {
        // Same rule as in the content view itself, applied through that view's public setters to
        // its text view.
        if (fixLines == 0) {
            // 行数设置
            contentView.setContentMinLines(minLines);
            contentView.setContentMaxLines(maxLines);
        } else {
            //固定行数设置
            contentView.setContentFixLines(fixLines);
            contentView.setContentMaxLines(fixLines);
        }
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_hot, this, true);
        // Inflating with attachToRoot true returns this view, so findViewById and
        // root.findViewById search the same tree.
        headerView = findViewById(R.id.v_app_comment_header);
        contentView = root.findViewById(R.id.v_app_comment_content);
        appView = root.findViewById(R.id.v_app);
        appView.setOnClickListener(this);
        appIconView = root.findViewById(R.id.iv_app_icon);
        appNameView = root.findViewById(R.id.tv_app_name);

        applyLineLimits();
        // onSingleTapConfirmed fires only after the double-tap timeout passes, so one double tap
        // never also triggers a content click.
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
                // A likeStatus of 1 is treated as already liked. A double tap therefore only likes
                // and never reverses a like.
                if (clickCallback != null && comment != null && comment.likeStatus != 1) {
                    clickCallback.onLikeOperate(comment, 1);
                }
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the touch listener consume it, so the
                // rest of the gesture keeps arriving at the detector.
                return true;
            }
        });

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch listener returns the detector's result, and true consumes the event
                // for the card. Children with their own click listeners, such as the app row,
                // still get their touches first.
                return gestureDetector != null && gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * 设置文本链接点击事件
     */
    public void setTextLinkClickListener(SpanTextView.OnTextLinkClickListener listener) {
        contentView.setTextLinkClickListener(listener);
    }

    /**
     * 设置内容最少限制行数
     *
     * @param minLines 最少限制行数
     */
    public void setContentMinLines(int minLines) {
        contentView.setContentMinLines(minLines);
    }

    /**
     * 设置内容最大限制行数
     *
     * @param maxLines 最大限制行数
     */
    public void setContentMaxLines(int maxLines) {
        contentView.setContentMaxLines(maxLines);
    }

    public void setOnClickCallback(HotCommentCallback callback) {
        this.clickCallback = callback;
        headerView.setOnClickCallback(callback);
        contentView.setOnClickCallback(callback);
    }

    /**
     * 合并榜标识
     */
    public void setupCombinedRankingView(int combinedRanking) {
        headerView.setupCombinedRankingView(combinedRanking);
    }

    /**
     * The comment is stored even if it is null or DELETED. For those values the children are left
     * unchanged.
     */
    public void setData(AppComment appComment) {
        this.comment = appComment;
        if (appComment == null || appComment == AppComment.DELETED) return;

        headerView.setData(appComment);
        contentView.setData(appComment);
        GaltenorAppInfo appInfo = appComment.appInfo;
        // Without app info, the icon and name keep whatever they showed before.
        if (appInfo == null) return;
        // 应用
        ImageLoader.with(getContext())
                .asBitmap()
                .load(appInfo.getAppIconPath())
                .into(appIconView);
        appNameView.setText(appInfo.appName);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Unlike the header and content views, this check also rejects the DELETED comment.
        if (clickCallback != null && comment != null && comment != AppComment.DELETED && !ClickGuard.isFastClick(v)) {
            clickCallback.onCommentClick(comment);
        }
    }

    /**
     * One object serves the header, the content, the like view and the app row. onCommentClick is
     * raised by taps on the app row.
     */
    public interface HotCommentCallback extends AppCommentContentView.ContentClickCallback, AppCommentHeaderView.HeaderClickCallback {
        /**
         * 点击应用区域的回调
         *
         * @param comment 评论实体
         */
        void onCommentClick(AppComment comment);

        void onCommentLongClick(AppComment comment);
    }
}
