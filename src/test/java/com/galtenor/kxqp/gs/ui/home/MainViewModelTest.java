package com.galtenor.kxqp.gs.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.galtenor.kxqp.gs.content.AppOrderRepository;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
        AppRepository.getInstance(app).addApp2(game);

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
}
