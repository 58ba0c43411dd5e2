package com.galtenor.kxqp.gs.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.InflateException;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.ui.AppDetailActivity;
import com.galtenor.kxqp.gs.content.AppOrderRepository;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.MenuPopWindow;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuBean;
import com.galtenor.kxqp.gs.ui.component.launcher.dialog.menu.bean.MenuHeaderBean;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// The home tab's list of the games in the space (then its entry cells), as MainFragment binds its view model.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class MainViewModelTest {

    @Test
    public void homeListsTheGamesOfTheSpace() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setAppName("Example Game");
        AppRepository.getInstance(app).addApp(game);

        MainViewModel model = new MainViewModel();
        model.setContext(app);
        model.bindRepositories(AppRepository.getInstance(app), AppOrderRepository.getInstance(app),
                SwitchConfig.getInstance(app), UpdateManager.getInstance(app));
        AtomicReference<MainViewModel.AppListEvent> shown = new AtomicReference<>();
        model.getAppListLiveData().observeForever(event -> shown.set((MainViewModel.AppListEvent) event));
        model.refreshUi();
        // The list is read on the view model's work thread and handed over on the main thread.
        for (int wait = 0; wait < 50 && shown.get() == null; wait++) {
            Thread.sleep(40);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }

        assertNotNull(shown.get());
        assertEquals("com.example.game", shown.get().apps.get(0).getAppPackageName());
    }

    // A game cell's long-press menu (MenuPopWindow.showMenu), then shown with its header only: its rows hold the
    // SwitchButton whose checked colour is hidden, so they can't inflate. The header reads on the menu's own panel, a
    // long title beside its whole version (text measured natively, at phone size); its tap opens the game's detail
    // and closes the menu.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cellMenuHeaderReadsOnItsPanelAndOpensTheDetail() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        MenuPopWindow menu = new MenuPopWindow(host, null, new PageDes("启动页", ""), null);
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        try {
            menu.showMenu(0, game);
        } catch (InflateException rowWithTheHiddenSwitchColour) {
            // the long press stops here, at the first row
        }
        MenuBean bean = new MenuBean();
        bean.header = new MenuHeaderBean();
        bean.header.title = "Alpha Quest: Legends of the Endless Northern Kingdoms";
        bean.header.version = "V10.4.1-beta";
        menu.onMenuLoaded(bean);
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().getBackground());
        TextView title = popup.getContentView().findViewById(R.id.cell_menu_header_title);
        TextView version = popup.getContentView().findViewById(R.id.cell_menu_header_app_version);
        assertTrue(title.isShown() && title.getText().toString().startsWith("Alpha Quest") && title.getHeight() >= title.getLineHeight());
        assertTrue(version.getWidth() + " for " + version.getPaint().measureText("V10.4.1-beta"), version.isShown()
                && version.getWidth() >= version.getPaint().measureText("V10.4.1-beta") && title.getRight() <= version.getLeft());

        popup.getContentView().findViewById(R.id.cell_menu_header).performClick();
        assertFalse(popup.isShowing());
        assertEquals(AppDetailActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
