package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibelor.ggspace.main.R;
import com.mibelor.tracker.EventTracker;
import com.mibelor.tracker.TrackParams;
import com.mibelor.tracker.TrackerHub;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// The community home as a favourite game's card opens it (FavoriteGameCard: new Intent(activity, CommunityHomeActivity.class)).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommunityHomeFragmentTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void communityHomeOpensOnItsPlanetListWhichShowsItsErrorRowOffline() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("CommunityHomeFragment");
        assertTrue(tab instanceof CommunityHomeFragment);
        // Where planets are blocked the community tab shows the planet list (CommunitiesFragment); unreachable
        // servers leave it with the adapter's refresh-error row (LoadingStateAdapter.VIEW_TYPE_ERROR = 1001).
        ViewPager2 pager = tab.getView().findViewById(R.id.vp_content);
        assertEquals(1, pager.getCurrentItem());
        Fragment planets = tab.getChildFragmentManager().findFragmentByTag("f1");
        assertTrue(planets instanceof CommunitiesFragment);
        for (int i = 0; i < 50; i++) {
            RecyclerView.Adapter<?> list = ((RecyclerView) planets.getView().findViewById(R.id.rv_content)).getAdapter();
            if (list.getItemCount() == 1 && list.getItemViewType(0) == 1001) break;
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        RecyclerView.Adapter<?> list = ((RecyclerView) planets.getView().findViewById(R.id.rv_content)).getAdapter();
        assertEquals(1, list.getItemCount());
        assertEquals(1001, list.getItemViewType(0));
        for (Throwable t : background) t.printStackTrace();
    }

    // At phone size the publish button and the explorer entrance (which the "Explore more games here" guide points
    // at) show their pictures with room; a tap on publish goes where PublishArticleActivity.launch sends a
    // logged-out user, the login page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void publishAndExplorerShowTheirFacesAndPublishOpensTheLogin() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        View window = home.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        ImageView publish = home.findViewById(R.id.v_add);
        ImageView explorer = home.findViewById(R.id.v_explorer_entrance);
        for (ImageView face : new ImageView[]{publish, explorer}) {
            assertNotNull(face.getDrawable());
            assertTrue(face.getWidth() > 0 && face.getHeight() > 0);
        }
        publish.performClick();
        assertEquals("com.galtenor.user.account.ActivityLogin",
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // Opening the tab checks the publish tip off the main thread and sets it on the main thread: no background
    // error, and the tip row (its words inside) starts gone.
    @Test
    public void communityHomeOpensWithoutBackgroundErrorAndItsPublishTipStartsGone() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().visible().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(background.toString(), background.isEmpty());
        LinearLayout tip = home.findViewById(R.id.v_add_tip);
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(home.getString(R.string.community_publish_here_tip), ((TextView) tip.getChildAt(0)).getText().toString());
        // a shown tip that is no longer due is hidden when the window gets its focus back, on the main thread
        tip.setVisibility(View.VISIBLE);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.findViewById(R.id.v_add).onWindowFocusChanged(true);
        for (int i = 0; i < 10 && tip.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(background.toString(), background.isEmpty());
    }

    // The "Explore more games here" guide lies wholly inside the tab, its arrow at the explorer entrance. (The
    // tests' text is measured at 1 px a character, so the bubble runs past the edge only at mdpi, 360x640 px.)
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    public void explorerGuideLiesInsideTheTabUnderTheExplorer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().visible().get();
        View window = home.getWindow().getDecorView();
        for (int i = 0; i < 5; i++) {
            window.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 360, 640);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        View explorer = home.findViewById(R.id.v_explorer_entrance);
        View bubble = window.findViewWithTag("key_explorer_guide");
        View container = (View) bubble.getParent();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        float left = bubble.getLeft() + bubble.getTranslationX();
        int[] c = new int[2];
        int[] a = new int[2];
        container.getLocationInWindow(c);
        explorer.getLocationInWindow(a);
        float pointsAt = a[0] - c[0] + explorer.getWidth() / 2f;
        assertTrue("bubble x=" + left + " w=" + bubble.getWidth(), left >= 0 && left + bubble.getWidth() <= container.getWidth());
        View arrow = bubble.findViewById(R.id.guide_arrow);
        float arrowAt = left + arrow.getLeft() + arrow.getTranslationX() + arrow.getWidth() / 2f;
        assertEquals(pointsAt, arrowAt, arrow.getWidth() / 2f + 1);
    }

    // When the planet tab hands its colour up (PlanetDetailFragment.updateMedalState -> onSelect), the top bar drawn
    // under the tab row takes it, so the tab titles the code turns white read 3:1 on it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void planetColourPaintsTheBarUnderTheWhiteTabTitles() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        ((CommunityHomeFragment) home.getSupportFragmentManager().findFragmentByTag("CommunityHomeFragment"))
                .onSelect(Color.parseColor("#2E4A62"));
        View window = home.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        ViewGroup titles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_types)).getChildAt(0);
        assertTrue(titles.getChildCount() >= 2);
        for (int i = 0; i < titles.getChildCount(); i++) {
            TextView title = (TextView) titles.getChildAt(i);
            int ground = CommunityDetailActivityTest.groundOf(shot, title);
            double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(title.getCurrentTextColor(), ground), ground);
            assertTrue(title.getText() + " " + contrast, contrast >= 3);
        }
    }

    // A tap on the tab of the page shown reports that page's exposure (TrackReporter.trackFragmentExposure) as the
    // page's opening.
    @Test
    public void tabTapReportsThePageItShowsAsOpened() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityHomeActivity.class);
        CommunityHomeActivity home = Robolectric.buildActivity(CommunityHomeActivity.class, intent).setup().get();
        Fragment tab = home.getSupportFragmentManager().findFragmentByTag("CommunityHomeFragment");
        for (int i = 0; i < 30 && (tab.getChildFragmentManager().findFragmentByTag("f1") == null
                || tab.getChildFragmentManager().findFragmentByTag("f1").getView() == null); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        TrackerHub.setTrackerClass(Events.class);
        Events.names.clear();
        ViewGroup titles = (ViewGroup) ((ViewGroup) home.findViewById(R.id.tab_types)).getChildAt(0);
        titles.getChildAt(1).performClick();
        for (int i = 0; i < 30 && !Events.names.contains("page_open"); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Events.names.toString(), Events.names.contains("page_open"));
    }

    public static class Events implements EventTracker {
        static final List<String> names = new CopyOnWriteArrayList<>();

        @Override
        public void track(String eventName, TrackParams params) {
            names.add(eventName);
        }
    }
}
