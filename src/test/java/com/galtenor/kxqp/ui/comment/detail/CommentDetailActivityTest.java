package com.galtenor.kxqp.ui.comment.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.kxqp.ui.comment.complaint.CommentComplainActivity;
import com.galtenor.kxqp.ui.detail.comment.Comment;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The comment detail screen opens from the intent its start() builds (as the comment list and the message
// screens start it), shows the loaded comment, and its options let a reader complain about another user's comment.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommentDetailActivityTest {

    @Test
    public void loadedCommentIsShownAndItsOptionsOpenTheComplaintScreen() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        CommentDetailActivity.start(host, 7881, 42, "com.example.game", "other", 0);
        Intent intent = Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(CommentDetailActivity.class.getName(), intent.getComponent().getClassName());
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        Comment comment = new Comment();
        comment.commentId = "42";
        comment.rid = "someone-else";
        comment.nickName = "Ann";
        comment.content = "Great game";
        comment.likeNum = "3";
        detail.onCommentLoaded(comment, true);
        detail.onRepliesLoaded(new ArrayList<Comment.ChildComment>(), true);
        ShadowLooper.idleMainLooper();
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // The comment sits in the list's header row; read it there, wherever the list has scrolled it.
        View header = ((CommentReplyAdapter) ((androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.rv_comment)).getAdapter()).headerView;
        assertEquals("Great game", ((TextView) header.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("3", ((TextView) header.findViewById(R.id.tv_like)).getText().toString());

        header.findViewById(R.id.tv_more).performClick();
        PopupWindow options = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(options);
        TextView complain = (TextView) ((ViewGroup) options.getContentView()).getChildAt(0);
        assertEquals(detail.getString(R.string.comment_option_complain), complain.getText().toString());
        complain.performClick();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentComplainActivity.class.getName(), next.getComponent().getClassName());
    }

    // A comment written two years (730 days) ago says so in years, not as 24 months.
    @Test
    public void aCommentFromTwoYearsAgoShowsItsAgeInYears() {
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        CommentDetailActivity.start(host, 7881, 42, "com.example.game", "other", 0);
        CommentDetailActivity detail = Robolectric.buildActivity(CommentDetailActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        Comment comment = new Comment();
        comment.commentId = "42";
        comment.rid = "someone-else";
        comment.content = "Old but good";
        comment.time = String.valueOf(System.currentTimeMillis() / 1000 - 730L * 24 * 60 * 60);
        detail.onCommentLoaded(comment, true);
        ShadowLooper.idleMainLooper();
        View header = ((CommentReplyAdapter) ((androidx.recyclerview.widget.RecyclerView) detail.findViewById(R.id.rv_comment)).getAdapter()).headerView;
        assertEquals("2 years ago", ((TextView) header.findViewById(R.id.tv_time)).getText().toString());
    }
}
