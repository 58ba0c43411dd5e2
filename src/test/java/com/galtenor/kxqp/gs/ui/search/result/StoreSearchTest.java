package com.galtenor.kxqp.gs.ui.search.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;

import com.example.search.SearchClient;
import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.SpecialContentBean;
import com.galtenor.kxqp.gs.provider.SearchProvider;
import com.galtenor.kxqp.ui.detail.DownloadProgressButton;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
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

// Store search as the result page runs it: SearchResultModel -> SearchProvider -> the search SDK's client, which
// asks the search server (here a server of the test's own on this machine).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StoreSearchTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    @Rule
    public final LocalServer server = new LocalServer();
    private List<String> requests;

    @Before
    public void setUp() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        // A returning user: the app has stored the user id it sends with each search.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("uid", "1001").commit();
        requests = server.answer("/search", "{\"code\":1,\"msg\":\"ok\",\"data\":{\"list\":[{\"name\":\"Tanks\",\"pkgname\":\"com.example.tanks\","
                + "\"star\":8,\"tag\":\"war,,action\"}]}}").requests("/search");
        SearchClient.setServerUrl(server.url() + "search");
    }

    @After
    public void tearDown() {
        SearchClient.setServerUrl(null);
    }

    private static void collectTitles(View view, List<String> titles) {
        if (view.getId() == R.id.search_result_item_title) {
            titles.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTitles(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }

    @Test
    public void resultPageShowsTheSearchServersAnswer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchResultFragment page = SearchResultFragment.newInstance("tanks", new CityBean("hk", "Hong Kong"), 0, 0, "手动搜索");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 300 && titles.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            View root = page.getView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            collectTitles(root, titles);
        }
        assertEquals("[Tanks]", titles.toString());
        // the row's download/Open bar writes white on its green
        assertEquals(Color.WHITE, ((TextView) page.getView().findViewById(R.id.op_download_item_button)).getCurrentTextColor());
        assertTrue(requests.get(0), requests.get(0).startsWith("q=tanks&r=hk&"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void jumpButtonShowsItsWholeWord() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchResultFragment page = SearchResultFragment.newInstance("tanks", new CityBean("hk", "Hong Kong"), 0, 0, "手动搜索");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        SpecialContentBean special = new SpecialContentBean();
        special.notice = "Tanks is on the ranking list";
        special.jumpname = "See the ranking";
        page.setSpecialContent(special);
        View root = page.getView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        TextView jump = root.findViewById(R.id.jump_btn);
        assertEquals("See the ranking", jump.getText().toString());
        assertTrue(jump.getHeight() - jump.getCompoundPaddingTop() - jump.getCompoundPaddingBottom() >= jump.getLayout().getHeight());
    }

    // A result row's download button just started (0%): its white "Pause" reads on the unfilled track drawn under it.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void downloadingRowsButtonWordReadsOnItsEmptyTrack() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        View row = LayoutInflater.from(host).inflate(R.layout.search_result_item2, null);
        host.setContentView(row);
        DownloadProgressButton button = row.findViewById(R.id.op_download_item_button);
        button.updateProgress(0, "Pause", DownloadProgressButton.STATUS_DOWNLOADING);
        ShadowLooper.idleMainLooper();
        Bitmap shot = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        button.draw(canvas);
        int track = shot.getPixel(shot.getWidth() / 20, shot.getHeight() / 2);
        assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), track) >= 3);
    }

    @Test
    public void withNoServerTheSearchGivesNothing() {
        server.stop();
        assertEquals("", SearchProvider.searchWithCache(RuntimeEnvironment.getApplication(), "tanks", "hk", 0));
    }

    // A result page opened without a keyword shows itself and asks the server nothing.
    @Test
    public void resultPageWithoutAKeywordOpensAndSendsNoSearch() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SearchResultFragment page = SearchResultFragment.newInstance("", new CityBean("hk", "Hong Kong"), 0, 0, "手动搜索");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        assertTrue(page.getView() != null);
        assertTrue(requests.isEmpty());
    }
}
