package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.widgets.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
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

// A user's home page as an avatar tap opens it (PersonalHomeActivity.start with the user's rid).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PersonalHomeActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    // before the community client is first built
    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    @Test
    public void homePageHostsTheProfileOfTheRidItWasOpenedFor() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();

        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Fragment page = home.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertTrue(page instanceof PersonalHomeFragment);
        assertEquals(1234, page.getArguments().getInt("target_rid"));
        assertTrue(page.isResumed());
        for (Throwable t : background) t.printStackTrace();
    }

    // On a 1080x1920 screen (real text widths) the tabs show on the first screen; with the header scrolled away,
    // the tabs' pager fills the page under its tab strip and the posts tab shows the user's three answered posts.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void postsTabGetsThePageUnderTheScrolledHeader() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/post/user/list", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"},{\"id\":3,\"title\":\"Three\"}]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalHomeActivity.start(caller, 1234);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalHomeActivity home = Robolectric.buildActivity(PersonalHomeActivity.class, intent).setup().visible().get();
        View window = home.getWindow().getDecorView();
        RecyclerView posts = null;
        int[] at = new int[2];
        for (int i = 0; i < 80 && (posts == null || posts.getChildCount() < 3); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            if (i == 10) {
                home.findViewById(R.id.v_tabs).getLocationInWindow(at);
                assertTrue("tabs y=" + at[1], at[1] < 1800);
                ((SlidingTabLayout) home.findViewById(R.id.v_tabs)).setCurrentTab(1);
                ((AppBarLayout) home.findViewById(R.id.appbar)).setExpanded(false, false);
            }
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            posts = home.findViewById(R.id.rv_content);
        }
        View pager = home.findViewById(R.id.vp_tabs);
        pager.getLocationInWindow(at);
        assertTrue("pager y=" + at[1] + " h=" + pager.getHeight(), at[1] < 200 && pager.getHeight() > 1500);
        assertTrue("posts " + posts.getChildCount() + " h=" + posts.getHeight(), posts.getChildCount() >= 3 && posts.getHeight() > 1500);
        posts.getChildAt(2).getLocationInWindow(at);
        assertTrue("third post y=" + at[1], at[1] < 1920);
    }
}
