package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.galtenor.kxqp.gs.bean.CircleCommentReplyBean;
import com.galtenor.kxqp.gs.discover.circle.list.CircleBlogCommentListViewModel;
import com.google.gson.Gson;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.BooleanSupplier;

// The old circle's blog detail, opened by its id: the blog and its comments come from the circle
// server (a server of the test's own on this machine).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CircleBlogDetailActivityTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/com/blogdetail", "{\"code\":1,\"data\":{\"blogid\":7,\"rid\":20,\"nickname\":\"Ann\",\"nickstu\":1,"
                + "\"content\":\"Hello circle\",\"like_cnt\":3,\"comment_cnt\":2,\"is_like\":1,\"ctime\":1700000000}}");
        server.answer("/com/blogcomments", "{\"code\":1,\"data\":[{\"commentid\":11,\"rid\":21,\"nickname\":\"Bob\",\"nickstu\":1,"
                + "\"content\":\"Nice\",\"replys\":[{\"id\":5,\"comment_id\":11,\"replier_nickname\":\"Cid\",\"nickstu\":1,"
                + "\"target_nickname\":\"Bob\",\"content\":\"Agreed\"}]},"
                + "{\"commentid\":12,\"rid\":22,\"nickname\":\"Dee\",\"nickstu\":1,\"content\":\"Fun\"}]}");
        CommentApi.host = server.url();
    }

    @Test
    public void theBlogAndItsCommentsFromTheServerAreShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleBlogDetailActivity.class)
                .putExtra("INTENT_ID", 7);
        ActivityController<CircleBlogDetailActivity> controller =
                Robolectric.buildActivity(CircleBlogDetailActivity.class, intent).setup();
        CircleBlogDetailActivity activity = controller.get();
        TextView name = activity.findViewById(R.id.item_user_name_tv);
        RecyclerView comments = activity.findViewById(R.id.comment_rv);

        waitFor(() -> "Ann".contentEquals(name.getText()) && comments.getAdapter().getItemCount() == 3);

        assertTrue(server.last("/com/blogdetail").contains("blogid=7"));
        assertTrue(server.last("/com/blogcomments").contains("blogid=7"));
        assertEquals("3", ((TextView) activity.findViewById(R.id.like_tv)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.title_comment_count_tv)).getText().toString());

        // On a 1080x1920 screen the bars and back button leave the comment list its room.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        assertTrue(comments.getHeight() > 0);
        comments.measure(1080, 1920);
        comments.layout(0, 0, 1080, 1920);
        TextView firstComment = comments.getChildAt(0).findViewById(R.id.circle_comment_content_tv);
        assertEquals("Nice", firstComment.getText().toString());
        android.widget.LinearLayout replies = comments.getChildAt(0).findViewById(R.id.circle_comment_replies_ll);
        assertEquals("Cid reply Bob: Agreed", ((TextView) replies.getChildAt(0)).getText().toString());
    }

    // A comment being typed stays when the next page of comments arrives.
    @Test
    public void theDraftSurvivesTheNextPageOfComments() throws Exception {
        CircleBlogDetailActivity activity = openBlogSeven();
        RecyclerView comments = activity.findViewById(R.id.comment_rv);
        waitFor(() -> comments.getAdapter().getItemCount() == 3);  // two comments and the foot

        TextView input = activity.findViewById(R.id.circle_etv);
        input.setText("Great post");
        activity.loadComments();  // as a scroll to the end does
        waitFor(() -> comments.getAdapter().getItemCount() == 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Great post", input.getText().toString());
    }

    // A reply joins its comment; the list keeps its two comments and one foot, with no empty row.
    @Test
    public void aReplyAddsNoEmptyRow() throws Exception {
        CircleBlogDetailActivity activity = openBlogSeven();
        RecyclerView comments = activity.findViewById(R.id.comment_rv);
        waitFor(() -> comments.getAdapter().getItemCount() == 3);

        // the server's answer to a reply on the second comment (the reply button asks for a login the tests can't give)
        CircleCommentReplyBean reply = new Gson().fromJson("{\"id\":6,\"comment_id\":12,\"replier_nickname\":\"Ann\","
                + "\"nickstu\":1,\"content\":\"Me too\"}", CircleCommentReplyBean.class);
        CircleBlogCommentListViewModel model = ViewModelProviders.of(activity).get(CircleBlogCommentListViewModel.class);
        model.addReply(1, reply);
        waitFor(() -> model.getComments().getValue().get(1).replys != null);
        assertEquals(3, comments.getAdapter().getItemCount());
    }

    private static CircleBlogDetailActivity openBlogSeven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleBlogDetailActivity.class)
                .putExtra("INTENT_ID", 7);
        return Robolectric.buildActivity(CircleBlogDetailActivity.class, intent).setup().get();
    }

    // The bottom bar invites a comment before anything is typed; the edit line and its Send show only with the input
    // panel, on the screen, and hiding the panel hides them.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bottomBarInvitesACommentAndTheInputShowsOnlyWithItsPanel() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleBlogDetailActivity.class)
                .putExtra("INTENT_ID", 7);
        CircleBlogDetailActivity activity = Robolectric.buildActivity(CircleBlogDetailActivity.class, intent)
                .setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView bar = activity.findViewById(R.id.bottom_display_tv);
        assertEquals(activity.getString(R.string.good_looking_people_like_to_comment), bar.getText().toString());
        assertTrue(bar.isShown());
        View input = activity.findViewById(R.id.circle_etv);
        View send = activity.findViewById(R.id.bottom_real_send_tv);
        assertFalse(input.isShown() || send.isShown());

        activity.findViewById(R.id.bottom_et_cl).setVisibility(View.VISIBLE);  // as a tap on the bar opens it
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        send.getLocationOnScreen(at);
        assertTrue(input.isShown() && send.isShown() && at[1] + send.getHeight() <= 1920);
        activity.hideInputPanel();
        assertFalse(input.isShown() || send.isShown());
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
