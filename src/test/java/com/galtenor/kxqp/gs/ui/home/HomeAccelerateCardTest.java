package com.galtenor.kxqp.gs.ui.home;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.gs.dialog.OptimalCityListDialog;
import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.gs.main.MainTabNavigator;
import com.galtenor.kxqp.gs.ui.launch.GoogleAccountDialog;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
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

    // With the server's switch on (SwitchConfig), CardManager keeps both cards of fragment_home.
    @Test
    public void homeTabBindsItsRecommendAndSubscribeCards() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("switcher", Context.MODE_PRIVATE)
                .edit().putString("switcher", "true").commit();
        MainFragment home = openHomeTab();
        assertNotNull(home.getComponent("subscribe"));
        assertNotNull(home.getComponent("recommend"));
    }
}
