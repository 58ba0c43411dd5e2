package com.galtenor.kxqp.gs.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.abtestap.NotifyMixCardItem;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The home tab's install handler: the install flow's "installed" broadcast (InstallActionHandler, state 5) reaches
// it while the home is shown, and it runs its steps: the add-game guide goes, the A/B home's first row is redrawn
// and the home's game list is read again.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class HomeInstallHandlerTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    private Disposable rows;

    @After
    public void closeMainScreen() {
        if (rows != null) rows.dispose();
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void installBroadcastRunsTheInstallStepsAndRefreshesTheHomeList() throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        // offline: the handler's switch pull stays on the device
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.tanks", 0);
        game.setAppName("Tanks");
        AppRepository.getInstance(app).addApp(game);
        SharedPrefsHelper.open(app, "sp_config").putBoolean2("sp_key_add_guide_text_dismiss", true);

        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        MainFragment home = null;
        for (int wait = 0; wait < 150 && (home == null || home.getView() == null); wait++) {
            idle();
            home = MainTabNavigator.getMainFragment();
        }
        List<Object> lists = new CopyOnWriteArrayList<>();
        ViewModelProviders.of(home).get(MainViewModel.class).getAppListLiveData().observeForever(lists::add);
        for (int wait = 0; wait < 50; wait++) idle();
        int listsBefore = lists.size();
        List<NotifyMixCardItem> redrawn = new CopyOnWriteArrayList<>();
        rows = RxBus.getInstance().toObservable(NotifyMixCardItem.class).subscribe(redrawn::add);

        Intent installed = new Intent(app.getPackageName() + ".download.notify.state");
        Bundle bundle = new Bundle();
        bundle.putInt("state", 5);
        bundle.putString("pkg", "com.example.tanks");
        installed.putExtra("bundle", bundle);
        LocalBroadcastManager.getInstance(app).sendBroadcast(installed);
        for (int wait = 0; wait < 250 && lists.size() == listsBefore; wait++) idle();

        assertTrue(lists.size() > listsBefore);
        MainViewModel.AppListEvent shown = (MainViewModel.AppListEvent) lists.get(lists.size() - 1);
        assertTrue(shown.apps.stream().anyMatch(a -> "com.example.tanks".equals(a.getAppPackageName())));
        assertFalse(SharedPrefsHelper.open(app, "sp_config").getBoolean("sp_key_add_guide_text_dismiss", true));
        assertEquals(1, redrawn.size());
        assertEquals(0, redrawn.get(0).getItemPosition());
    }
}
