/*
 * Shows one top-level comment as a header view plus a content view, with line limits taken from
 * XML attributes and an optional width reduction applied while measuring. setData hands the same
 * AppComment to both children and keeps it for click handling. setOnClickCallback wires one
 * OnCommentActionListener into both children, turns taps on text links into content clicks, and
 * builds the GestureDetector that maps a confirmed single tap to a content click and a double tap
 * to a like. Until setOnClickCallback runs, the touch listener consumes no events.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mibelor.bytedancebi.viewtracker.ExFrameLayout;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

/**
 * 用来显示一个评论
 */
public class AppCommentView extends ExFrameLayout {

    //评论Header
    private AppCommentHeaderView headerView;
    //评论内容
    private AppCommentContentView contentView;

    //评论的最小行数
    private int minLines;
    //评论的最大限制行数
    private int maxLines;
    //固定评论行数
    private int fixLines;
    //减少的宽度
    private int reduceWidth;
    //处理单击与双击
    @Nullable
    private GestureDetector gestureDetector;
    /**
     * Kept for the link and gesture callbacks; null until setData is called, and both callbacks
     * return early while it is null.
     */
    @Nullable
    private AppComment appComment;

    public AppCommentView(@NonNull Context context) {
        this(context, null);
    }

    public AppCommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCommentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppCommentView);
        minLines = ta.getInt(R.styleable.AppCommentView_minLines, 0);
        maxLines = ta.getInt(R.styleable.AppCommentView_maxLines, 4);
        fixLines = ta.getInt(R.styleable.AppCommentView_fixLines, 0);
        // A pixel size with default 0; 0 leaves the measured width untouched.
        reduceWidth = ta.getDimensionPixelSize(R.styleable.AppCommentView_reduce_width, 0);
        ta.recycle();
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Narrows the width offered to this layout while keeping its mode, e.g. an EXACTLY 1080
        // spec with reduceWidth 48 becomes EXACTLY 1032 before the children are measured.
        if (reduceWidth != 0) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int parentWidthSize = MeasureSpec.getSize(widthMeasureSpec) - reduceWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidthSize, widthMode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyLines() {
        // A fixLines of 0 means the min/max pair applies; any other value sets both the fixed and
        // the maximum count, e.g. fixLines 3 sets fix 3 and max 3 and ignores minLines and
        // maxLines.
        if (fixLines == 0) {
            contentView.setContentMinLines(minLines);
            contentView.setContentMaxLines(maxLines);
        } else {
            contentView.setContentFixLines(fixLines);
            contentView.setContentMaxLines(fixLines);
        }
    }

    private void initViews() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment, this, true);
        headerView = root.findViewById(R.id.v_app_comment_header);
        contentView = root.findViewById(R.id.v_app_comment_content);
        applyLines();
        // Touches go to the detector once setOnClickCallback has created it; before that this
        // returns false, so the view does not consume the touch.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return (gestureDetector != null) && gestureDetector.onTouchEvent(event);
            }
        });
    }

    public void setTextLinkClickListener(SpanTextView.OnTextLinkClickListener listener) {
        contentView.setTextLinkClickListener(listener);
    }

    /**
     * These setters go straight to the content view and do not consult fixLines.
     */
    public void setContentMinLines(int lines) {
        contentView.setContentMinLines(lines);
    }

    public void setContentMaxLines(int lines) {
        contentView.setContentMaxLines(lines);
    }

    /**
     * There is no null check here; both children receive the same value, null included.
     */
    public void setData(AppComment appComment) {
        this.appComment = appComment;
        headerView.setData(appComment);
        contentView.setData(appComment);
    }

    /**
     * Joins the content and header callbacks so one object can serve both children.
     */
    public interface OnCommentActionListener extends AppCommentContentView.ContentClickCallback,
            AppCommentHeaderView.HeaderClickCallback {
    }

    public void setOnClickCallback(final OnCommentActionListener listener) {
        headerView.setOnClickCallback(listener);
        contentView.setOnClickCallback(listener);
        // A tap on a link inside the text reports onContentClick with the stored comment, ignoring
        // the link text, type and URL it receives.
        contentView.setTextLinkClickListener(new SpanTextView.OnTextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickText, int linkType, String linkUrl) {
                if (listener == null) {
                    return;
                }
                if (appComment == null) {
                    return;
                }
                listener.onContentClick(appComment);
            }
        });

        //设置双击
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown makes the detector's onTouchEvent return true for the
                // down event, so the view keeps receiving the rest of the gesture that taps are
                // detected from.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener == null) {
                    return true;
                }
                if (appComment == null) {
                    return true;
                }
                listener.onContentClick(appComment);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener == null) {
                    return true;
                }
                if (appComment == null) {
                    return true;
                }
                //如果是同向的操作，则不抛到外层
                if (appComment.likeStatus == 1) {
                    return true;
                }
                // Sends like code 1 unless likeStatus is already 1; a status of 2, for example,
                // still sends 1.
                listener.onLikeOperate(appComment, 1);
                return true;
            }
        });
    }
}
