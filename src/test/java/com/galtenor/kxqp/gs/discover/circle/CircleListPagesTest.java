package com.galtenor.kxqp.gs.discover.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.api.CommentApi;
import com.mibelor.ggspace.main.R;
import com.quick.sdk.passport.PassportManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

// The old circle's list pages (nothing in the build hosts them yet), opened as their host would add
// them: a user's blogs and a user's comments, both from the circle server (a server of the test's
// own on this machine).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CircleListPagesTest {
    @Rule
    public final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        PassportManager.login(1L, "tests-token", 1L);
        server.answer("/com/userblogs", "{\"code\":1,\"data\":[{\"blogid\":7,\"rid\":20,\"nickname\":\"Ann\",\"nickstu\":1,"
                + "\"content\":\"Hello circle\",\"like_cnt\":3,\"comment_cnt\":2}]}");
        server.answer("/com/usercomments", "{\"code\":1,\"data\":[{\"commentid\":11,\"rid\":20,\"nickname\":\"Ann\",\"nickstu\":1,"
                + "\"content\":\"Nice one\",\"blogInfo\":null}]}");
        CommentApi.host = server.url();
    }

    @Test
    public void aUsersBlogsAreListedAndOneLastRowEndsTheList() throws Exception {
        Bundle args = new Bundle();
        args.putInt("target_rid", 20);
        RecyclerView list = open(new CircleBlogRecyclerFragment(), args);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(server.last("/com/userblogs").contains("rid=20"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Hello circle", ((TextView) list.getChildAt(0).findViewById(R.id.circle_blog_content_tv)).getText().toString());
    }

    @Test
    public void aUsersCommentsAreListed() throws Exception {
        Bundle args = new Bundle();
        args.putInt("target_rid", 20);
        RecyclerView list = open(new CircleUserCommentFragment(), args);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(server.last("/com/usercomments").contains("rid=20"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals("Nice one", ((TextView) list.getChildAt(0).findViewById(R.id.content_tv)).getText().toString());
    }

    private static RecyclerView open(Fragment page, Bundle args) {
        page.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        shadowOf(Looper.getMainLooper()).idle();
        return page.getView().findViewById(R.id.listView);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
