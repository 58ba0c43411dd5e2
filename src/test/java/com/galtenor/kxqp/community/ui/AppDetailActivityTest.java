package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.user.account.ActivityLogin;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The app detail screen as the launch page's guide dialog opens it (AppDetailActivity.start with a package name).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AppDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    // before the community client is first built
    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    @Test
    public void detailOpensForAPackageAndStaysWithoutPagesWhenTheServerIsUnreachable() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(caller, "com.example.game", "启动页");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.example.game", intent.getStringExtra("pkg"));

        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("启动页", detail.getSourceFrom());
        assertFalse(detail.isFinishing());
        assertNull(((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter());
        for (Throwable t : background) t.printStackTrace();
    }

    @Test
    public void noScreenOpensWithoutAPackageName() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppDetailActivity.start(caller, "", "启动页");
        assertNull(shadowOf(caller).getNextStartedActivity());
    }

    // The detail's comment page, put on the screen by hand (a detail answer can't open the pages: RatingScale's
    // format is hidden): its header's retry loads the user's own comment, none yet, and binds it as the prompt to
    // rate the game.
    @Test
    public void commentPageHeaderPromptsToRateWhenTheUserHasNoComment() throws Exception {
        server.answer("/apiservice/community/comment/datauser", "{\"code\":1}");
        AppDetailActivity host = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("pkg", "com.example.game")).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AppCommentFragment.newInstance(9, "com.example.game")).commitNow();
        View header = null;
        for (int i = 0; i < 50 && header == null; i++) {
            ShadowLooper.idleMainLooper();
            header = host.findViewById(R.id.v_mine_comment);
        }
        View retry = header.findViewById(R.id.tv_retry);
        View empty = header.findViewById(R.id.v_mine_comment_empty);
        retry.performClick();
        for (int i = 0; i < 50 && retry.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("dataid=9", server.last("/apiservice/community/comment/datauser"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_click_me_tip).getVisibility());
    }

    // The comment page's write button floats over the list's corner with an image; its tap runs the comment action,
    // whose login check opens the login page (no one is real-name verified here).
    @Test
    public void commentPageWriteButtonShowsAndItsTapAsksForLogin() {
        AppDetailActivity host = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent().putExtra("pkg", "com.example.game")).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, AppCommentFragment.newInstance(9, "com.example.game")).commitNow();
        ShadowLooper.idleMainLooper();
        ImageView write = host.findViewById(R.id.iv_edit);
        assertTrue(write.isShown() && write.getDrawable() != null && write.getWidth() > 0 && write.getHeight() > 0);
        shadowOf(host).clearNextStartedActivities();

        write.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ActivityLogin.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
