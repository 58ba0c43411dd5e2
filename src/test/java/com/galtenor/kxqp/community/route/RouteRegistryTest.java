package com.galtenor.kxqp.community.route;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.community.ui.CommunityHomeMainFragment;
import com.galtenor.kxqp.community.ui.CommunityHomeRankingFragment;
import com.mibelor.ggspace.main.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The community home's in-app routes: a destination key picks the page that names it or the page that handles it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class RouteRegistryTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void routeKeyOpensTheRankingPageThatHandlesIt() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        CommunityHomeRankingFragment ranking = CommunityHomeRankingFragment.newInstance();
        List<Object> homePages = Arrays.asList(new CommunityHomeMainFragment(), ranking);
        assertEquals(1, RouteRegistry.findRouteIndex("manito", homePages));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ranking).commitNow();
        ShadowLooper.idleMainLooper();
        ViewPager2 pages = ranking.getView().findViewById(R.id.vp_ranking);
        assertEquals(2, pages.getCurrentItem());
    }

    @Test
    public void keysGoToTheFirstPageThatMatchesAndUnknownKeysNowhere() {
        List<Object> homePages = Arrays.asList(new CommunityHomeMainFragment(), CommunityHomeRankingFragment.newInstance());
        assertEquals(0, RouteRegistry.findRouteIndex("main", homePages));
        assertEquals(0, RouteRegistry.findRouteIndex("follow", homePages));
        assertEquals(1, RouteRegistry.findRouteIndex("ranking", homePages));
        assertEquals(-1, RouteRegistry.findRouteIndex("voice", homePages));
        assertEquals(-1, RouteRegistry.findRouteIndex("main", null));
    }
}
