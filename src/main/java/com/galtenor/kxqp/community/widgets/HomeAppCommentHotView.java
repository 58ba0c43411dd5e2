/*
 * Shows one hot app comment on the community home page: the app header, the author's avatar, name
 * and title image, the content text, and a badge when the comment is marked good. The constructor
 * reads line limits and a width reduction from XML attributes, then inflates the layout and
 * applies those limits to the content. setData binds a comment and keeps it. The click handlers
 * later pass that same comment to the OnCommentClickListener set through setOnClickCallback.
 * Measuring subtracts reduceWidth from the offered width before the frame measures its children.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.community.helper.ClickGuard;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

/**
 * 用于社区主页热评的样式
 */
public class HomeAppCommentHotView extends FrameLayout implements View.OnClickListener, SpanTextView.OnTextLinkClickListener {
    private AppInfoView appInfoView;
    private View userView;
    private ImageView avatarView;
    private TextView nameView;
    private ImageView titleView;
    private ContentTextView contentView;
    private View excellentView;
    public View detailView;
    public View commentView;

    /**
     * Line limits for the content text, with defaults of 0, 4 and 0; a non-zero fixLines overrides
     * minLines and maxLines.
     */
    private int minLines;
    private int maxLines;
    private int fixLines;
    /**
     * Pixels taken off the parent's offered width in onMeasure; 0 leaves the width as offered.
     */
    private int reduceWidth;

    /**
     * The comment last passed to setData, stored even when it is null or DELETED; the click
     * handlers read it.
     */
    private AppComment comment;
    private OnCommentClickListener clickCallback;

    public HomeAppCommentHotView(@NonNull Context context) {
        this(context, null);
    }

    public HomeAppCommentHotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeAppCommentHotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes must be read before initView, because applyLines inside it uses them.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HomeAppCommentHotView);
        minLines = ta.getInt(R.styleable.HomeAppCommentHotView_minLines, 0);
        maxLines = ta.getInt(R.styleable.HomeAppCommentHotView_maxLines, 4);
        fixLines = ta.getInt(R.styleable.HomeAppCommentHotView_fixLines, 0);
        reduceWidth = ta.getDimensionPixelSize(R.styleable.HomeAppCommentHotView_reduce_width, 0);
        ta.recycle();

        initView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (reduceWidth != 0) {
            int mode = MeasureSpec.getMode(widthMeasureSpec);
            // The mode is kept and only the size shrinks, e.g. an EXACTLY 1080 px spec with
            // reduceWidth 60 becomes EXACTLY 1020 px.
            int width = MeasureSpec.getSize(widthMeasureSpec) - reduceWidth;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, mode);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void applyLines() {
        // With fixLines 0 the XML min and max apply, e.g. 0 and 4; with fixLines 3 the content is
        // set to three lines and its maximum is also set to 3.
        if (fixLines == 0) {
            contentView.setMinLines(minLines);
            contentView.setMaxLines(maxLines);
        } else {
            contentView.setLines(fixLines);
            contentView.setMaxLines(fixLines);
        }
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_hot_home, this, true);
        appInfoView = view.findViewById(R.id.v_app_info);
        userView = view.findViewById(R.id.v_user);
        avatarView = view.findViewById(R.id.iv_avatar);
        nameView = view.findViewById(R.id.tv_name);
        titleView = view.findViewById(R.id.iv_title);
        excellentView = view.findViewById(R.id.iv_excellent_evaluation);
        contentView = view.findViewById(R.id.tv_content);

        // Runs once here; later setData calls do not reapply it, so setContentMinLines and
        // setContentMaxLines changes stay in effect.
        applyLines();

        appInfoView.setOnClickListener(this);
        contentView.setOnClickListener(this);
        contentView.setTextLinkClickListener(this);
        userView.setOnClickListener(this);
        // These two public views get no listener here, so whoever holds this view must wire them.
        detailView = view.findViewById(R.id.ex_detail);
        commentView = view.findViewById(R.id.ex_comment);
    }

    public void setDownLoadWrapperClickListener(AppInfoView.DownloadClickListener callback) {
        appInfoView.setDownLoadWrapperClickListener(callback);
    }

    /**
     * Changes only the content view; the stored minLines and fixLines fields keep their XML
     * values.
     */
    public void setContentMinLines(int lines) {
        contentView.setMinLines(lines);
    }

    public void setContentMaxLines(int lines) {
        contentView.setMaxLines(lines);
    }

    public void setOnClickCallback(OnCommentClickListener listener) {
        clickCallback = listener;
    }

    public void setData(AppComment comment) {
        this.comment = comment;
        // The badge is hidden first so that a null or DELETED comment does not keep the previous
        // badge; the other child views keep their old content in that case.
        excellentView.setVisibility(GONE);
        if (comment == null || comment == AppComment.DELETED) {
            return;
        }
        comment.syncExposure();
        appInfoView.setData(comment.appInfo);
        contentView.setData(comment.content);
        AvatarManager.loadAvatar(avatarView, comment.header);
        // A null or empty nickname shows the comment_unknown_user string instead.
        nameView.setText(TextUtils.isEmpty(comment.nickname) ? getContext().getString(R.string.comment_unknown_user) : comment.nickname);
        ImageLoader.with(getContext()).load(comment.title).into(titleView);
        excellentView.setVisibility(comment.isGood ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Tracker.onClick has already run, so it records every tap, including taps dropped here
        // for lack of a listener or comment, or because ClickGuard.isFastClick returned true.
        if (clickCallback != null && comment != null && !ClickGuard.isFastClick(v)) {
            if (v == appInfoView) {
                // Taps on the app header are ignored when the comment has no appInfo.
                if (comment.appInfo != null) {
                    clickCallback.onAppInfoClick(comment);
                }
            } else if (v == contentView) {
                clickCallback.onContentClick(comment);
            } else if (v == userView) {
                clickCallback.onUserClick(comment);
            }
        }
    }

    @Override
    public void onTextLinkClick(View widget, String text, int type, String url) {
        // Any link tapped in the content opens the comment just as a tap on the content does;
        // text, type and url are unused, and ClickGuard is not consulted.
        if (clickCallback != null && comment != null) {
            clickCallback.onContentClick(comment);
        }
    }

    /**
     * Receives the bound comment for taps on the app header, on the content or its links, and on
     * the user area.
     */
    public interface OnCommentClickListener {
        void onAppInfoClick(AppComment comment);

        void onContentClick(AppComment comment);

        void onUserClick(AppComment comment);
    }
}
