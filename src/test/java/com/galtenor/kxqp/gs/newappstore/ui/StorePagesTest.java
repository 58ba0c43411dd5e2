package com.galtenor.kxqp.gs.newappstore.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.mibelor.ggspace.main.R;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// The pages the store's discover list opens (DiscoverAdapter, NewHorizontalItemAdapter, GameCompilationAdapter).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class StorePagesTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private FragmentActivity store;

    @Before
    public void openStore() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        store = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void categoryAppListShowsItsTitleAndListsTheCategory() {
        NewStoreAppListActivity.start(store, "17", "Strategy", 5, 0, "商店页发现页", "商店页发现页_Strategy");
        NewStoreAppListActivity list = Robolectric.buildActivity(NewStoreAppListActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("Strategy", ((TextView) list.findViewById(R.id.store_actionbar_title)).getText().toString());
        Fragment page = list.getSupportFragmentManager().findFragmentById(R.id.store_fragment_content);
        assertEquals("17", page.getArguments().getString("category_id"));
    }

    @Test
    public void compilationPageHostsTheCompilationItNames() {
        GameCompilationActivity.start(store, "Best of May", 9, "b1");
        GameCompilationActivity page = Robolectric.buildActivity(GameCompilationActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        Fragment compilation = page.getSupportFragmentManager().findFragmentById(R.id.rl_container);
        assertTrue(compilation instanceof GameCompilationFragment);
        assertEquals(9, compilation.getArguments().getInt("compilationId"));
    }

    // Rotating the compilation page keeps one compilation screen, the one the fragment manager brings back.
    @Test
    public void recreatedCompilationPageHostsOneCompilation() {
        GameCompilationActivity.start(store, "Best of May", 9, "b1");
        ActivityController<GameCompilationActivity> controller = Robolectric.buildActivity(GameCompilationActivity.class,
                shadowOf(store).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        controller.recreate();
        ShadowLooper.idleMainLooper();

        int compilations = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            compilations += fragment instanceof GameCompilationFragment ? 1 : 0;
        }
        assertEquals(1, compilations);
    }

    @Test
    public void bannerPageLoadsTheBannersLink() {
        BannerDetailActivity.start(store, "https://store.example/banner/3", "mainPage", "com.example.tanks");
        BannerDetailActivity banner = Robolectric.buildActivity(BannerDetailActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        WebView web = banner.findViewById(R.id.webView);
        assertEquals("https://store.example/banner/3", shadowOf(web).getLastLoadedUrl());
    }

    // At phone size the compilation page (from a store banner) has back and its name on top and the list's rows on
    // the screen below them.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compilationPageShowsItsBarOnTopAndItsRows() throws Exception {
        GameCompilationActivity page = openCompilation();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        int[] back = new int[2], name = new int[2], row = new int[2];
        page.findViewById(R.id.iv_back).getLocationOnScreen(back);
        page.findViewById(R.id.tv_name).getLocationOnScreen(name);
        View second = list.getChildAt(1);
        second.getLocationOnScreen(row);
        assertTrue(back[1] < 300 && name[1] < 300);
        assertTrue(row[1] > back[1] + page.findViewById(R.id.iv_back).getHeight() && row[1] + second.getHeight() <= 1920);
    }

    // A row's "View details" button: its word reads 3:1 on the button's ground, whole on one line, and its tap
    // still opens the game's detail.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compilationRowButtonWordReadsWholeAndOpensTheDetail() throws Exception {
        GameCompilationActivity page = openCompilation();
        TextView button = ((RecyclerView) page.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.bt_switch);
        Bitmap shot = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(shot).drawColor(Color.WHITE);
        button.draw(new Canvas(shot));
        assertEquals(page.getString(R.string.look_app_detail), button.getText().toString());
        assertTrue(ColorUtils.calculateContrast(button.getCurrentTextColor(), shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 6)) >= 3);
        assertTrue(button.getLineCount() == 1 && button.getLayout().getLineWidth(0)
                <= button.getWidth() - button.getTotalPaddingLeft() - button.getTotalPaddingRight());
        button.performClick();
        assertEquals(AppDetailActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    // The compilation page as a store banner opens it, its rows from the store server (a server of the test's own).
    private GameCompilationActivity openCompilation() throws Exception {
        String compilation = "{\"code\":0,\"data\":{\"name\":\"May\",\"apps\":[{\"name\":\"Tanks\",\"pkg\":\"com.example.tanks\"},"
                + "{\"name\":\"Ships\",\"pkg\":\"com.example.ships\"}]}}";
        LocalServer server = new LocalServer().answer("/v1/shopbanner/compilationdetail", AesUtil.xorTransform(
                Base64.encodeToString(compilation.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "XOR_KEY_PLACEHOLDER", "base64"));
        NetUtils.setInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().toString()
                .replace("https://api.gamestore.example/", server.url())).build()));
        GameCompilationActivity.start(store, "Best of May", 9, "b1");
        GameCompilationActivity page = Robolectric.buildActivity(GameCompilationActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().visible().get();
        RecyclerView list = page.findViewById(R.id.recycler_view);
        for (int i = 0; i < 200 && list.getChildCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        server.stop();
        assertTrue(list.getChildCount() >= 2);
        return page;
    }
}
