/*
 * Shows one reply to a comment: an avatar, a nickname with badge, a publish time, the reply text
 * with a line limit, and like, dislike, operate and reply-count controls. Line limits come from
 * XML attributes in the constructor and are pushed onto the content view once the layout is
 * inflated; the public setters later act on the content view alone. setData stores the reply and
 * fills the child views, and onClick reads that stored reply to forward each tap on a child
 * control to the one OnReplyActionListener. Taps reach nobody until setData has received a
 * non-null reply and setOnClickCallback has set a listener.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.helper.CommentTextBuilder;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.ui.detail.comment.SpanTextView;

/**
 * 评论的回复
 * 增加文案字数控制
 */
public class AppCommentReplyView extends FrameLayout implements View.OnClickListener {

    private AvatarView avatarView;
    private TextView nameView;
    private TextView publishTimeView;
    private ContentTextView contentView;
    private View operateView;
    private TextView likeView;
    private TextView dislikeView;
    private TextView replyCountView;

    private AppComment.AppCommentReply reply;

    /**
     * Line limits read once from XML (minLines default 0, maxLines default 4) and applied only
     * during initViews.
     */
    private int minLines;
    private int maxLines;

    public AppCommentReplyView(@NonNull Context context) {
        this(context, null);
    }

    public AppCommentReplyView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppCommentReplyView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The styled attributes must be read and recycled before initViews, because
        // applyContentLines in initViews uses the two limits set here.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppCommentReplyView);
        minLines = ta.getInt(R.styleable.AppCommentReplyView_minLines, 0);
        maxLines = ta.getInt(R.styleable.AppCommentReplyView_maxLines, 4);
        ta.recycle();
        initViews();
    }

    private void applyContentLines() {
        contentView.setMinLines(minLines);
        contentView.setMaxLines(maxLines);
    }

    private void initViews() {
        // With attachToRoot true, inflate returns this view itself, so root is this FrameLayout
        // and each lookup below searches its inflated children.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_app_comment_reply, this, true);
        avatarView = root.findViewById(R.id.v_avatar);
        nameView = root.findViewById(R.id.tv_name);
        publishTimeView = root.findViewById(R.id.tv_publish_time);
        contentView = root.findViewById(R.id.tv_content);
        operateView = root.findViewById(R.id.v_operate);
        likeView = root.findViewById(R.id.tv_like);
        dislikeView = root.findViewById(R.id.tv_dis);
        replyCountView = root.findViewById(R.id.tv_reply_count);

        // All five controls share this view as their listener; onClick tells them apart by
        // comparing the clicked view with each field.
        avatarView.setOnClickListener(this);
        likeView.setOnClickListener(this);
        dislikeView.setOnClickListener(this);
        operateView.setOnClickListener(this);
        replyCountView.setOnClickListener(this);

        // Must come after the lookups above, since it writes the limits straight into contentView.
        applyContentLines();

    }

    public void setTextLinkClickListener(SpanTextView.OnTextLinkClickListener listener) {
        contentView.setTextLinkClickListener(listener);
    }

    /**
     * Changes the content view only; the minLines field keeps its attribute value.
     */
    public void setContentMinLines(int minLines) {
        contentView.setMinLines(minLines);
    }

    public void setContentMaxLines(int maxLines) {
        contentView.setMaxLines(maxLines);
    }

    /**
     * The reply is stored before the null check, so a null argument leaves every view showing the
     * previous reply while making onClick ignore all taps.
     */
    public void setData(AppComment.AppCommentReply reply) {
        this.reply = reply;
        if (reply == null) {
            return;
        }
        Context context = getContext();
        avatarView.setAvatarWithFrame(reply.header, reply.avatarFrame);
        nameView.setText(CommentTextBuilder.getNicknameWithBadge(context, reply.nickname, reply.isAuthority));
        publishTimeView.setText(reply.createdTime);
        contentView.setData(CommentTextBuilder.getReplyText(context, reply));

        // The like count is shown as a plain decimal string, e.g. 12 becomes "12".
        likeView.setText(String.valueOf(reply.likeNum));
        // 1: 已点赞, 2: 已点踩
        switch (reply.likeStatus) {
            // Selecting one vote view always clears the other, so at most one is selected; any
            // other status, such as 0, clears both. onClick later reads this selected state to
            // choose a vote code.
            case 1:
                dislikeView.setSelected(false);
                likeView.setSelected(true);
                break;
            case 2:
                likeView.setSelected(false);
                dislikeView.setSelected(true);
                break;
            default:
                likeView.setSelected(false);
                dislikeView.setSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The click is reported to the tracker before any guard, so it is recorded even when
        // nothing is forwarded.
        Tracker.onClick(v);
        if (reply == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (v == avatarView) {
            listener.onAvatarClick(reply);
        } else if (v == likeView) {
            // The vote code depends on the current selection: 1 when like is not selected, 3 when
            // it is. For example, after setData with likeStatus 1 the like view is selected, so a
            // tap on it sends 3.
            listener.onVoteClick(reply, likeView.isSelected() ? 3 : 1);
        } else if (v == dislikeView) {
            // Same scheme for dislike: 2 when not selected, 4 when it is, e.g. likeStatus 2 from
            // setData makes a tap here send 4.
            listener.onVoteClick(reply, dislikeView.isSelected() ? 4 : 2);
        } else if (v == operateView) {
            listener.onOperateClick(reply);
        } else if (v == replyCountView) {
            listener.onReplyCountClick(reply);
        }

    }


    /**
     * Set through setOnClickCallback; while it is null, onClick returns after tracking and
     * forwards nothing.
     */
    private OnReplyActionListener listener;

    public void setOnClickCallback(OnReplyActionListener callback) {
        this.listener = callback;
    }

    public interface OnReplyActionListener {
        void onOperateClick(AppComment.AppCommentReply reply);

        void onVoteClick(AppComment.AppCommentReply reply, int operateCode);

        void onReplyCountClick(AppComment.AppCommentReply reply);

        void onAvatarClick(AppComment.AppCommentReply reply);
    }
}
