/*
 * Shows a comment's text, like state and reply count, inflated from view_app_comment_content. Line
 * limits are read from attributes in the constructor. With fixLines 0, the text gets minLines and
 * maxLines (defaults 0 and 4); otherwise it gets a fixed line count. setData fills the children. A
 * click on the reply count reaches a ContentClickCallback, and setOnClickCallback also hands that
 * callback to the like view. The text view has click, long-click, context-click and focus turned
 * off.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

/**
 * Description: 应用评论公共的内容布局
 */
public class AppCommentContentView extends FrameLayout implements View.OnClickListener {
    private ContentTextView contentView;
    private LikeStateView likeStateView;
    private TextView replyCountView;

    // Data
    private AppComment comment;
    private ContentClickCallback clickCallback;

    public AppCommentContentView(Context context) {
        this(context, null);
    }

    public AppCommentContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * These are assigned in the three-argument constructor before initViews runs, since
     * applyLineLimits reads them.
     */
    private int minLines;
    private int maxLines;
    private int fixLines;

    public AppCommentContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // 获取自定义属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppCommentContentView);
        minLines = ta.getInt(R.styleable.AppCommentContentView_minLines, 0);
        maxLines = ta.getInt(R.styleable.AppCommentContentView_maxLines, 4);
        fixLines = ta.getInt(R.styleable.AppCommentContentView_fixLines, 0);
        ta.recycle();
        // Must come after the attributes are read and recycled, because the line limits are
        // applied during initialisation.
        initViews();
    }

    public void expandContent() {
        contentView.expand();
    }

    public void collapseContent() {
        contentView.collapse();
    }

    private void applyLineLimits() {
        // Example: fixLines 3 gives setLines(3) and setMaxLines(3); fixLines 0 with defaults gives
        // min 0 and max 4.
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
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_content, this, true);
        contentView = root.findViewById(R.id.tv_content);
        likeStateView = root.findViewById(R.id.v_like);
        replyCountView = root.findViewById(R.id.tv_reply_count);
        replyCountView.setOnClickListener(this);
        applyLineLimits();
        disableInteraction();
    }

    /**
     * 取消所有交互
     */
    private void disableInteraction() {
        contentView.setClickable(false);
        contentView.setLongClickable(false);
        // setContextClickable needs API 23 and setTooltipText needs API 26, so each is guarded by
        // the platform version.
        if (Build.VERSION.SDK_INT >= 23) {
            contentView.setContextClickable(false);

            if (Build.VERSION.SDK_INT >= 26) {
                contentView.setTooltipText(null);
            }
        }

        contentView.setFocusable(false);
        contentView.setFocusableInTouchMode(false);
    }

    /**
     * 设置文本链接点击事件
     */
    public void setTextLinkClickListener(SpanTextView.OnTextLinkClickListener listener) {
        contentView.setTextLinkClickListener(listener);
    }

    public void setLines(int lines) {
        contentView.setLines(lines);
    }

    /**
     * 设置内容固定行数
     *
     * @param lines 固定行数
     */
    public void setContentFixLines(int lines) {
        // Only sets the text view's lines; the attribute-derived fields are not changed, so this
        // acts the same as setLines.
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
        // The comment is stored before the check, even if null or DELETED. For those values the
        // children keep whatever they last showed.
        if (appComment == null || appComment == AppComment.DELETED) return;
        // 设置评论内容
        contentView.setData(appComment.content);
        likeStateView.setData(appComment);

        // 回复
        replyCountView.setText(String.valueOf(appComment.replyNum));
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Every click is reported to Tracker first. The click is then ignored when there is no
        // comment, no callback, or ClickGuard reports a fast click.
        if (comment == null || clickCallback == null || ClickGuard.isFastClick(v)) return;
        if (v == replyCountView) {
            clickCallback.onReplyCountClick(comment);
        }
    }

    public void setOnClickCallback(ContentClickCallback callback) {
        this.clickCallback = callback;
        // ContentClickCallback extends OnLikeClickListener, so one object handles both reply and
        // like clicks.
        likeStateView.setOnClickCallback(callback);
    }

    /**
     * This view raises only onReplyCountClick. Cards such as AppCommentHotView raise
     * onContentClick from their own tap handling.
     */
    public interface ContentClickCallback extends LikeStateView.OnLikeClickListener {
        /**
         * 点击回复数的回调
         *
         * @param comment 评论实体
         */
        void onReplyCountClick(AppComment comment);

        /**
         * 点击内容的回调
         *
         * @param comment 评论实体
         */
        void onContentClick(AppComment comment);
    }
}
