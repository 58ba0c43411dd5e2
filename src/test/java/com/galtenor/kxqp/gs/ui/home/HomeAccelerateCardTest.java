package com.galtenor.kxqp.gs.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.galtenor.kxqp.LocalServer;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.dialog.OptimalCityListDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.launch.GoogleAccountDialog;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.ContentTransformer;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.view.other.DownSwitcher;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ggspace.main.R;
import com.zero.support.core.api.ApiManager2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The home tab (MainFragment in MainActivity): its accelerate card's buttons and the cards CardManager drives.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class HomeAccelerateCardTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    @Rule
    public final LocalServer server = new LocalServer();

    // As MainActivityTest starts it: up to resumed, without a layout pass.
    private MainFragment openHomeTab() throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        for (int wait = 0; wait < 100 && controller.get().findViewById(R.id.main_tab_layout) == null; wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return MainTabNavigator.getMainFragment();
    }

    @After
    public void closeMainScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void routeButtonOpensTheRouteChoice() throws InterruptedException {
        View home = openHomeTab().getView();
        home.findViewById(R.id.op_accelerate_route_select).performClick();
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof OptimalCityListDialog && shown.isShowing());
    }

    // GSUtil.isAccountBought() reads the application context the start sets; a user with no bought account is offered one.
    @Test
    public void customerServiceOffersAGoogleAccountToAUserWithoutOne() throws InterruptedException {
        View home = openHomeTab().getView();
        home.findViewById(R.id.customer_service_area).performClick();
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof GoogleAccountDialog && shown.isShowing());
    }

    // With the server's switch on (SwitchConfig), CardManager keeps both cards of fragment_home; the subscribe card
    // pages the server's broadcasts (config/get-broadcast), each page filling its pager, and turns them by itself.
    @Test
    public void homeTabBindsItsRecommendAndSubscribeCards() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("switcher", Context.MODE_PRIVATE)
                .edit().putString("switcher", "true").commit();
        server.answer("/config/get-broadcast", "{\"code\":1,\"data\":{\"broadcastList\":["
                + "{\"msgId\":1,\"title\":\"Summer sale\"},{\"msgId\":2,\"title\":\"New maps\"}]}}");
        server.answer("/private/wx/guideconf/info", "{\"code\":1}");
        ApiManager2.setBaseUrl(server.url());
        MainFragment home = openHomeTab();
        assertNotNull(home.getComponent("subscribe"));
        assertNotNull(home.getComponent("recommend"));
        ViewPager2 pager = home.getView().findViewById(R.id.op_subscribe_viewpager);
        for (int i = 0; i < 200 && pager.getAdapter().getItemCount() < 4; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // the home grid's add button reads a hidden colour on a layout pass (README), so the grid stays out of it
        home.getView().findViewById(R.id.game_launcher_recycler_view).setVisibility(View.GONE);
        controller.visible();
        ShadowLooper.idleMainLooper();
        View page = ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertTrue(pager.getHeight() > 0);
        assertEquals(pager.getHeight(), page.getHeight());
        assertEquals(1, pager.getCurrentItem());
        // Robolectric keeps the window's visibility GONE; a shown window tells its views so, which starts auto-play
        controller.get().getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(2, pager.getCurrentItem());
    }

    // With the server's switch on and a game in the space, FavoriteGameManager finds its views in the card and
    // shows the card with the game's name.
    @Test
    public void favouriteCardShowsTheGameInTheSpace() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("switcher", Context.MODE_PRIVATE)
                .edit().putString("switcher", "true").commit();
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.tanks", 0);
        game.setAppName("Tanks");
        game.isWhite = 1;
        AppRepository.getInstance(RuntimeEnvironment.getApplication()).addApp(game);
        View home = openHomeTab().getView();
        TextView name = home.findViewById(R.id.favorite_game_name);
        for (int i = 0; i < 200 && !"Tanks".contentEquals(name.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Tanks", name.getText().toString());
        View card = (View) home.findViewById(R.id.favorite_game_icon).getParent().getParent();
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    // PluginAdapter looks each row's title up by name (config/op_plugin_download_config.json) and shows its icon;
    // the header's switcher, which starts the download, says so; each row's switch has its height.
    @Test
    public void googleServicesRowsShowTheirNamesAndSwitches() throws InterruptedException {
        View home = openHomeTab().getView();
        assertEquals(home.getContext().getString(R.string.state_download),
                ((TextView) home.findViewById(R.id.op_plugin_download_header_switcher)).getText().toString());
        RecyclerView rows = home.findViewById(R.id.op_plugin_download_recycler);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.op_plugin_download_item_icon)).getDrawable());
            titles.add(((TextView) row.findViewById(R.id.op_plugin_download_item_title)).getText().toString());
            DownSwitcher toggle = row.findViewById(R.id.op_plugin_download_item_switcher);
            assertTrue(toggle.getHeight() > 0);
        }
        Context context = home.getContext();
        assertEquals(List.of(context.getString(R.string.google_fw_plugin_title1), context.getString(R.string.google_fw_plugin_title2),
                context.getString(R.string.google_fw_plugin_title3)), titles);
    }

    // On a fresh start the main screen's presenter fetches the city list 2 s after opening; the route dialog,
    // opened before it arrives, then lists the server's cities (the answer is encoded as GSUtil.fetchCityList reads it).
    @Test
    public void routeDialogListsTheServersCitiesAfterTheStart() throws InterruptedException {
        String cities = "{\"regin\":[{\"id\":\"hk\",\"name\":\"Hong Kong\"},{\"id\":\"jp\",\"name\":\"Tokyo\"}]}";
        server.answer("/deloydload/countrylist", AesUtil.xorTransform(Base64.encodeToString(
                cities.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), ContentTransformer.DEFAULT_KEY, "base64"));
        ServerUrls.DEFAULT_API_HOST = server.url();
        NetUtils.setExtraInterceptor(chain -> chain.proceed(!"api.gameservice.example".equals(chain.request().url().host())
                ? chain.request() : chain.request().newBuilder().url(HttpUrl.get(server.url()).resolve(
                chain.request().url().encodedPath())).build()));
        openHomeTab().getView().findViewById(R.id.op_accelerate_route_select).performClick();
        ShadowLooper.idleMainLooper();
        Dialog routes = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GridView grid = routes.findViewById(R.id.gv_common);
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) names.add(((CityBean) grid.getAdapter().getItem(i)).getName());
        assertEquals("[Hong Kong, Tokyo]", names.toString());
    }
}
