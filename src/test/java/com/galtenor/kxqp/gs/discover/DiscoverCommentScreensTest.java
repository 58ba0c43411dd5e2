package com.galtenor.kxqp.gs.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.discover.bbs.adapter.TopicAdapter;
import com.galtenor.kxqp.gs.discover.bbs.ui.ForumDetailActivity;
import com.galtenor.kxqp.gs.discover.bbs.ui.ForumDetailFragment;
import com.galtenor.kxqp.gs.discover.bbs.ui.TopicPostActivity;
import com.galtenor.kxqp.gs.discover.bbs.ui.VideoUploadActivity;
import com.galtenor.kxqp.gs.discover.comment.CommentActivity;
import com.galtenor.kxqp.gs.discover.comment.SubCommentActivity;
import com.galtenor.kxqp.gs.discover.comment.SubCommentFragment;
import com.galtenor.kxqp.gs.discover.detail.RecommendDetailActivity;
import com.galtenor.kxqp.gs.discover.detail.RecommendDetailFragment;
import com.galtenor.kxqp.gs.discover.detail.RecommendDetailRepository;
import com.galtenor.kxqp.gs.discover.model.CommentItem;
import com.galtenor.kxqp.gs.discover.model.Forum;
import com.galtenor.kxqp.gs.discover.model.MediaDetail;
import com.galtenor.kxqp.gs.discover.model.SubCommentItem;
import com.galtenor.kxqp.gs.discover.model.Topic;
import com.galtenor.kxqp.gs.discover.user.EditInfoFragment;
import com.galtenor.kxqp.gs.ui.accreceive.FreeAccountActivity;
import com.mibelor.ggspace.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

// Part E's old discover screens: the profile editor, the reply list under a comment, the comment input, the media
// detail, the forum page and its topic editors.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class DiscoverCommentScreensTest {

    @Before
    public void quietWorkers() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the screens' own network work
    }

    @Test
    public void theProfileEditorShowsTheUserAndSavesOnlyAChange() {
        Bundle args = new Bundle();
        args.putString("user_name", "Ann");
        args.putString("user_signature", "hello");
        args.putString("user_sex", "2");
        args.putString("user_birthday", "2000-1-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FreeAccountActivity.class)
                .putExtra("PAGER", 5).putExtra("extraBundle", args);
        FragmentActivity host = Robolectric.buildActivity(FreeAccountActivity.class, intent).setup().get();
        Fragment editor = host.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(editor instanceof EditInfoFragment);
        View page = editor.getView();
        TextView name = page.findViewById(R.id.tv_nickname);
        assertEquals("Ann", name.getText().toString());
        assertEquals("女", ((TextView) page.findViewById(R.id.tv_user_sex)).getText().toString());

        page.findViewById(R.id.tv_store).performClick();
        assertEquals(host.getString(R.string.no_modify), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        name.setText("Bob");
        page.findViewById(R.id.tv_store).performClick();  // a change goes to the presenter: no toast
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theReplyListShowsEachReplyWithWhomItAnswers() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubCommentActivity.class)
                .putExtra("media_id", "m1").putExtra("comment_id", "c1");
        FragmentActivity screen = Robolectric.buildActivity(SubCommentActivity.class, intent).setup().get();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(page instanceof SubCommentFragment);
        SubCommentItem reply = new SubCommentItem();
        reply.subCommentId = "r1";
        reply.userId = "1";
        reply.userName = "Ann";
        reply.targetId = "2";
        reply.targetName = "Bob";
        reply.comment = "agreed";
        List<SubCommentItem> replies = new ArrayList<>();
        replies.add(reply);

        ((SubCommentFragment) page).appendSubComments(replies);
        ListView list = page.getView().findViewById(R.id.lv_comment);
        // two header views, the reply, then the "no more" line (a page shorter than ten ends paging)
        assertEquals(4, list.getAdapter().getCount());
        String row = ((TextView) list.getAdapter().getView(2, null, list)).getText().toString();
        assertEquals("Ann " + screen.getString(R.string.recommend_comment) + " Bob : agreed", row);
    }

    @Test
    public void theMediaDetailShowsTheItemAndItsComments() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendDetailActivity.class)
                .putExtra("media_id", "m1");
        FragmentActivity screen = Robolectric.buildActivity(RecommendDetailActivity.class, intent).setup().get();
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(page instanceof RecommendDetailFragment);
        RecommendDetailFragment detail = (RecommendDetailFragment) page;
        MediaDetail item = new MediaDetail();
        item.title = "Patch notes";
        item.userName = "Ann";
        item.likeNum = "4";
        item.collectNum = "1";
        item.liked = "0";
        item.collected = "0";
        detail.bindDetail(item);
        ListView list = page.getView().findViewById(R.id.lv_detail);
        TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_title);
        assertEquals("Patch notes", title.getText().toString());

        CommentItem comment = new CommentItem();
        comment.commentId = "c1";
        comment.userName = "Bob";
        comment.comment = "nice";
        comment.time = "1600000000";
        List<CommentItem> comments = new ArrayList<>();
        comments.add(comment);
        detail.showComments(comments);
        // title, body and comment-bar headers, the comment, then the "no more" line
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(3, null, list);
        assertEquals("nice", ((TextView) row.findViewById(R.id.tv_comment)).getText().toString());
        assertEquals("Bob", ((TextView) row.findViewById(R.id.tv_author_name)).getText().toString());

        detail.onLikeAdded();
        assertEquals("5", ((TextView) page.getView().findViewById(R.id.tv_comment_liked_num)).getText().toString());
    }

    // The media detail's body is split into one block per element; an element right inside its wrapper is kept.
    @Test
    public void theMediaDetailsBodyKeepsAnElementThatOpensRightInsideItsWrapper() {
        List<RecommendDetailRepository.ViewWrap> blocks = RecommendDetailRepository
                .getInstance(RuntimeEnvironment.getApplication()).getViewList("<body><p>Patch notes</p></body>");
        assertEquals(1, blocks.size());
        assertEquals("p", blocks.get(0).viewTag);
        assertEquals("Patch notes", blocks.get(0).data);
    }

    @Test
    public void theTopicEditorNamesItsForumAndRefusesAnEmptyTopic() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicPostActivity.class)
                .putExtra("forumId", "f1").putExtra("forumName", "Tips");
        TopicPostActivity screen = Robolectric.buildActivity(TopicPostActivity.class, intent).setup().get();
        assertEquals("发布于：Tips", ((TextView) screen.findViewById(R.id.tv_forum_name)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_title)).setText("Hello");
        screen.findViewById(R.id.btn_right_action).performClick();  // a title but no content, and no picture
        assertEquals("标题或内容为空~", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theVideoTopicEditorOpensAndRefusesAPostWithoutAVideo() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUploadActivity.class)
                .putExtra("forumId", "f1");
        VideoUploadActivity screen = Robolectric.buildActivity(VideoUploadActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_title)).setText("Clip");
        ((EditText) screen.findViewById(R.id.et_content)).setText("my run");
        screen.findViewById(R.id.btn_right_action).performClick();
        assertEquals("没有选择视频~", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theForumPageListsItsTopicsAndOpensOne() {
        Forum forum = new Forum();
        forum.forumId = "f1";
        forum.name = "Tips";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumDetailActivity.class)
                .putExtra("forum", forum);
        FragmentActivity screen = Robolectric.buildActivity(ForumDetailActivity.class, intent).setup().get();
        assertEquals("Tips", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(page instanceof ForumDetailFragment);
        ListView list = page.getView().findViewById(R.id.list_view);
        TopicAdapter topics = (TopicAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        Topic topic = new Topic();
        topic.newsid = "n7";
        topic.title = "Best route";
        List<Topic> page1 = new ArrayList<>();
        page1.add(topic);
        topics.setData(page1);
        // the forum header and the tab/sort header come first
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Best route", ((TextView) row.findViewById(R.id.tv_topic_title)).getText().toString());

        list.performItemClick(row, 2, 2);
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("n7", opened.getStringExtra("media_id"));
    }

    @Test
    public void theCommentInputRefusesAnEmptyComment() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("type", 1).putExtra("layout_id", "recommend_comment_edit_big").putExtra("media_id", "m1");
        CommentActivity screen = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_comment)).setText("   ");
        screen.findViewById(R.id.iv_send_comment).performClick();
        assertEquals(screen.getString(R.string.conent_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
