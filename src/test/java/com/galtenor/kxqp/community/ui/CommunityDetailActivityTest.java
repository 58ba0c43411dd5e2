package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.provider.OuterDateProvider;
import com.tencent.qcloud.tuicore.floating.datasource.DataProvider;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// A planet's page as the planet list opens it (CommunityDetailActivity.start with the planet id).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommunityDetailActivityTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();

    // before the community client is first built
    @Before
    public void serveCommunity() {
        server.serveCommunityHost();
    }

    @Test
    public void planetPageShowsItsRetryPageWhenTheServerHasNoAnswer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailActivity.start(caller, 5);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(5, intent.getIntExtra("planet_id", 0));

        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.VISIBLE, planet.findViewById(R.id.rl_try).getVisibility());
        assertEquals(planet.getString(R.string.recommend_nodata_try),
                ((TextView) planet.findViewById(R.id.tv_retry)).getText().toString());
        for (Throwable t : background) t.printStackTrace();
    }

    // On a 1080x1920 screen the plates pager takes the room under the header, and the recommend page shows the
    // planet's three answered posts, its plate chips side by side and both talents.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void planetPageGivesItsPostsTheRoomAndShowsThem() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/detail", "{\"code\":1,\"data\":{\"id\":5,\"name\":\"Stars\",\"user\":[{},{}]}}");
        server.answer("/apiservice/community/plate/list/v1", "{\"code\":1,\"data\":{\"list\":[{\"id\":7,\"title\":\"Tips\"}]}}");
        server.answer("/apiservice/community/post/list/category", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":1,\"title\":\"One\"},{\"id\":2,\"title\":\"Two\"},{\"id\":3,\"title\":\"Three\"}]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailActivity.start(caller, 5);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().visible().get();
        View window = planet.getWindow().getDecorView();
        RecyclerView posts = null;
        RecyclerView chips = null;
        for (int i = 0; i < 80 && (posts == null || posts.getChildCount() < 3 || chips.getChildCount() < 2); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            posts = planet.findViewById(R.id.rv_content);
            chips = planet.findViewById(R.id.rv_classify_child);
        }
        assertTrue("pager h=" + planet.findViewById(R.id.vp_plates).getHeight(), planet.findViewById(R.id.vp_plates).getHeight() > 1500);
        assertTrue("posts " + posts.getChildCount() + " h=" + posts.getHeight(), posts.getChildCount() >= 3 && posts.getHeight() > 1500);
        for (int i = 0; i < 3; i++) assertTrue(posts.getChildAt(i).getHeight() > 0);
        // each post row has its like button: the count with its icon
        TextView like = posts.getChildAt(0).findViewById(R.id.tv_like);
        assertTrue(like.getCompoundDrawablesRelative()[0] != null && like.getWidth() > 0);
        assertTrue("chips " + chips.getChildCount(), chips.getChildCount() >= 2);
        assertEquals(chips.getChildAt(0).getTop(), chips.getChildAt(1).getTop());
        assertEquals(3, ((RecyclerView) planet.findViewById(R.id.rv_talents)).getChildCount());
    }

    // The community tab's planet page (PlanetDetailFragment) on a 1080x1920 screen: its entrance row gets room, and a
    // tap on the guide link opens it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void planetTabsEntranceHasRoomAndOpensItsLink() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/detail", "{\"code\":1,\"data\":{\"id\":5,\"name\":\"Stars\",\"urlList\":"
                + "[{\"id\":1,\"name\":\"Guide hub\",\"type\":0,\"url\":\"https://guide.example/\"}]}}");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlanetDetailFragment.create()).commitNow();
        View window = host.getWindow().getDecorView();
        RecyclerView entrances = host.findViewById(R.id.rv_entrances);
        for (int i = 0; i < 50 && entrances.getChildCount() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
        }
        View guide = entrances.getChildAt(0);
        assertTrue("entrance h=" + guide.getHeight(), guide.getHeight() > 0);
        guide.performClick();
        assertEquals("https://guide.example/", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
    }

    // The game side's route (DataProvider.openVoiceRoomOrTab, no room joined) starts the planet's VIEW link; it
    // resolves to this page (as on a device: unresolved starts throw), which opens on its voice-room tab.
    @Test
    public void gameSideRouteOpensThePlanetOnItsVoiceRoomTab() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/category/list", "{\"code\":1,\"data\":{\"list\":["
                + "{\"id\":7,\"title\":\"Tips\"},{\"id\":8,\"title\":\"Voice rooms\",\"pageType\":2}]}}");
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true);
        Robolectric.setupContentProvider(OuterDateProvider.class, app.getPackageName() + ":OuterDateProvider");
        DataProvider.openVoiceRoomOrTab(app, 5);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CommunityDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup().get();
        ViewPager2 plates = planet.findViewById(R.id.vp_plates);
        for (int i = 0; i < 50 && plates.getAdapter() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // the recommend tab, then the planet's two: the voice rooms' is the third
        assertEquals(2, plates.getCurrentItem());
        assertTrue(background.isEmpty());
    }

    // At phone size both planet pages (this one and the community tab's) draw their headers on white, so each word
    // shown there, the tab titles among them, and the toolbar's icons read 3:1 on the ground drawn in their box; the
    // join-my-room row that the voice-room list shows (VoiceRoomListFragment.updateActionButtons) says what it is.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void planetHeadersWordsReadOnTheirGround() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/detail", "{\"code\":1,\"data\":{\"id\":5,\"name\":\"Stars\",\"user\":[{},{}]}}");
        server.answer("/apiservice/community/plate/list/v1", "{\"code\":1,\"data\":{\"list\":[{\"id\":7,\"title\":\"Tips\"}]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailActivity.start(caller, 5);
        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        TextView join = planet.findViewById(R.id.v_join_mine_room);
        assertEquals(planet.getString(R.string.community_join_mine_room), join.getText().toString());
        join.setVisibility(View.VISIBLE);
        Bitmap shot = assertWordsRead(planet, planet.findViewById(R.id.appbar), "Stars");
        View toolbar = planet.findViewById(R.id.v_toolbar);
        for (int id : new int[]{R.id.iv_back, R.id.iv_end, R.id.iv_right}) {
            View icon = toolbar.findViewById(id);
            int[] at = new int[2];
            icon.getLocationInWindow(at);
            int ink = shot.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2);
            assertTrue(ColorUtils.calculateContrast(ink | 0xFF000000, groundOf(shot, toolbar)) >= 3);
        }

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlanetDetailFragment.create()).commitNow();
        assertWordsRead(host, host.findViewById(R.id.appbar), "Stars");
    }

    // At phone size a drag up the planet page's header collapses it under its toolbar: back stays on screen over the
    // toolbar's ground, which has come in whole; a tap on the toolbar's blank part opens none of the entrances under
    // it, and a tap on back still closes the page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void planetHeaderCollapsesUnderItsToolbar() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        StringBuilder links = new StringBuilder();
        for (int i = 1; i <= 8; i++) {
            links.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"Wiki ").append(i)
                    .append("\",\"type\":0,\"url\":\"https://wiki.example/\"}");
        }
        server.answer("/apiservice/community/detail", "{\"code\":1,\"data\":{\"id\":5,\"name\":\"Stars\",\"user\":[{},{}],"
                + "\"urlList\":[" + links + "]}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailActivity.start(caller, 5);
        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View appbar = planet.findViewById(R.id.appbar);
        layOutUntil(planet, appbar, "Stars");
        touch(planet, MotionEvent.ACTION_DOWN, 540, appbar.getBottom() - 10);
        for (int y = appbar.getBottom() - 50; y > 0; y -= 40) touch(planet, MotionEvent.ACTION_MOVE, 540, y);
        touch(planet, MotionEvent.ACTION_UP, 540, 0);
        layOutUntil(planet, appbar, "Stars");
        View back = planet.findViewById(R.id.iv_back);
        int[] at = new int[2];
        back.getLocationInWindow(at);
        assertTrue("back at " + at[1], at[1] >= 0);
        assertEquals(1, planet.findViewById(R.id.v_background).getAlpha(), 0);
        RecyclerView entrances = planet.findViewById(R.id.rv_entrances);
        View wiki = entrances.getChildAt(entrances.getChildCount() - 1);
        int[] under = new int[2];
        wiki.getLocationInWindow(under);
        int x = under[0] + wiki.getWidth() / 2, y = under[1] + wiki.getHeight() / 2;
        assertTrue("entrance at " + x + "," + y, x > at[0] + back.getWidth() && y < at[1] + back.getHeight());
        touch(planet, MotionEvent.ACTION_DOWN, x, y);
        touch(planet, MotionEvent.ACTION_UP, x, y);
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(planet).getNextStartedActivity());
        touch(planet, MotionEvent.ACTION_DOWN, at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2);
        touch(planet, MotionEvent.ACTION_UP, at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2);
        ShadowLooper.idleMainLooper();
        assertTrue(planet.isFinishing());
    }

    // Neither planet page shows a wordless row or a word that does nothing: a joined user's level row (filled only in
    // the hidden mode) stays out of sight, the tab's rules row says what it opens and it shows no Join word.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void planetPagesShowNoWordlessRowOrInertWord() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        server.answer("/apiservice/community/detail", "{\"code\":1,\"data\":{\"id\":5,\"name\":\"Stars\",\"isJoin\":true}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CommunityDetailActivity.start(caller, 5);
        CommunityDetailActivity planet = Robolectric.buildActivity(CommunityDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        layOutUntil(planet, planet.findViewById(R.id.appbar), "Stars");
        assertFalse(planet.findViewById(R.id.tv_mine_level).isShown());

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PlanetDetailFragment.create()).commitNow();
        layOutUntil(host, host.findViewById(R.id.appbar), "Stars");
        assertEquals(host.getString(R.string.community_detail_rules), ((TextView) host.findViewById(R.id.tv_rules)).getText().toString());
        assertFalse(host.findViewById(R.id.tv_join).isShown());
    }

    private static long touchTime;

    private static void touch(Activity activity, int action, int x, int y) {
        touchTime += 16;
        activity.dispatchTouchEvent(MotionEvent.obtain(0, touchTime, action, x, y, 0));
    }

    // Lays the window out at 1080x1920 until a word shown under root reads the given one; hands back the words shown.
    private static List<TextView> layOutUntil(Activity activity, View root, String loaded) throws Exception {
        View window = activity.getWindow().getDecorView();
        List<TextView> words = new ArrayList<>();
        for (int i = 0; i < 80 && words.stream().noneMatch(w -> w.getText().toString().equals(loaded)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            window.layout(0, 0, 1080, 1920);
            words.clear();
            collectWords(root, words);
        }
        return words;
    }

    // Waits until the header shows the given word, then checks every word shown under root against the colour most
    // common in its box of the drawn window; hands back the drawing.
    private static Bitmap assertWordsRead(Activity activity, View root, String loaded) throws Exception {
        View window = activity.getWindow().getDecorView();
        List<TextView> words = layOutUntil(activity, root, loaded);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        for (TextView word : words) {
            int ground = groundOf(shot, word);
            double contrast = ColorUtils.calculateContrast(ColorUtils.compositeColors(word.getCurrentTextColor(), ground), ground);
            assertTrue(word.getText() + " " + contrast, contrast >= 3);
        }
        assertTrue(words.size() + " words", words.size() > 5);
        return shot;
    }

    // The colour most common in the view's box of the drawn window (opaque).
    static int groundOf(Bitmap shot, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        Map<Integer, Integer> counts = new HashMap<>();
        int ground = 0;
        for (int x = Math.max(0, at[0]); x < Math.min(shot.getWidth(), at[0] + view.getWidth()); x++) {
            for (int y = Math.max(0, at[1]); y < Math.min(shot.getHeight(), at[1] + view.getHeight()); y++) {
                int pixel = shot.getPixel(x, y) | 0xFF000000;
                if (counts.merge(pixel, 1, Integer::sum) > counts.getOrDefault(ground, 0)) ground = pixel;
            }
        }
        return ground;
    }

    private static void collectWords(View view, List<TextView> words) {
        if (view.getAlpha() == 0) return;
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0 && view.getHeight() > 0) {
            words.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectWords(((ViewGroup) view).getChildAt(i), words);
        }
    }
}
