package com.galtenor.kxqp.gs.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.push.core.PushMessage;
import com.android.zmpush.ManufacturePushNavigator;
import com.galtenor.kxqp.gs.ui.home.MainFragment;
import com.galtenor.kxqp.gs.ui.question.WebNoVideoActivity;
import com.galtenor.kxqp.splash.SplashActivity;
import com.galtenor.kxqp.ui.view.GoogleStateDialog;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The main screen: MainActivity hosts ContainerFragment, whose tab bar switches the five tabs.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class MainActivityTest {
    // Start-up work on background threads (network, SDKs) may fail here; those errors are only collected.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();
    private ActivityController<MainActivity> controller;
    private ViewGroup tabBar;

    // Started up to resumed, not laid out in a window: the home grid's add button takes its text colour from a string
    // the code hides (Color.parseColor("") in CellLayoutAdapter.bindAddButton), which fails on any layout pass.
    private void startMainScreen() throws InterruptedException {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        controller = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        // MainActivity shows its main view from a background task (initAfterSplash, checkShowAdOrMain).
        for (int wait = 0; wait < 100 && tabBar == null; wait++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            tabBar = controller.get().findViewById(R.id.main_tab_layout);
        }
    }

    @After
    public void closeMainScreen() {
        if (controller != null) controller.pause().stop().destroy();
    }

    @Test
    public void mainScreenShowsItsTabBarAndTheHomeTab() throws InterruptedException {
        startMainScreen();
        assertEquals(5, tabBar.getChildCount());
        int launch = MainTabNavigator.indexOfTabKey("launch");
        assertEquals(View.VISIBLE, tabBar.getChildAt(launch).getVisibility());
        assertEquals(launch, MainTabNavigator.getCurrentTabIndex());
        MainFragment home = MainTabNavigator.getMainFragment();
        assertTrue(home.isAdded() && !home.isHidden() && home.getView() != null);
        // The ad stand-ins cache no splash ad, so the main screen opens no splash ad screen over itself.
        for (Intent next; (next = shadowOf(controller.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(background.toString(), background.isEmpty());
    }

    @Test
    public void eachTabOfTheTabBarShowsItsFragment() throws InterruptedException {
        startMainScreen();
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            String key = MainTabNavigator.getTabKeyAt(i);
            assertEquals(key, View.VISIBLE, tabBar.getChildAt(i).getVisibility());
            tabBar.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            Fragment shown = MainTabNavigator.fragments.get(i);
            assertSame(key, MainTabNavigator.getFragmentForTab(key), shown);
            assertTrue(key, shown.isAdded() && !shown.isHidden() && shown.getView() != null);
            assertEquals(i, MainTabNavigator.getCurrentTabIndex());
        }
    }

    // The home tab's accelerate card tells a user with no Google account to log in (AccelerateStateBuilder's state).
    @Test
    public void homeAccelerateCardAsksToLogInToAGoogleAccount() throws InterruptedException {
        startMainScreen();
        TextView tips = MainTabNavigator.getMainFragment().getView().findViewById(R.id.tv_login_google_account_tips);
        assertEquals(controller.get().getString(R.string.not_login_google_account), tips.getText().toString());
        assertEquals(Color.parseColor("#10B8A1"), tips.getCurrentTextColor());
    }

    // Back on another tab goes home first; only back on the home tab leaves the main screen.
    @Test
    public void backOnAnotherTabReturnsToTheHomeTab() throws InterruptedException {
        startMainScreen();
        int launch = MainTabNavigator.indexOfTabKey("launch");
        tabBar.getChildAt(MainTabNavigator.indexOfTabKey("community")).performClick();
        ShadowLooper.idleMainLooper();

        controller.get().onBackPressed();
        assertEquals(launch, MainTabNavigator.getCurrentTabIndex());
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    // A tapped push starts MainActivity to return to it, then the page it names: the manifest's singleTask brings the
    // open main screen to the front and hands it the intent, and its tabs stay where they are.
    @Test
    public void aPushTapReturnsToTheOpenMainScreenWithTheNewIntent() throws Exception {
        startMainScreen();
        MainActivity main = controller.get();
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
                main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        PushMessage push = new PushMessage();
        push.setDeeplink("https://example.com/event");
        ManufacturePushNavigator.navigate(main, push);
        // Started intents come back latest first: the web page above the main screen.
        assertEquals(WebNoVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Intent back = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());

        MainFragment home = MainTabNavigator.getMainFragment();
        controller.newIntent(back);
        ShadowLooper.idleMainLooper();
        assertSame(back, main.getIntent());
        assertSame(home, MainTabNavigator.getMainFragment());
        assertTrue(home.isAdded() && !home.isHidden());
        assertTrue(background.toString(), background.isEmpty());
    }

    // Pages that start a game send "<package>.action.switch.fragment" with the game tab, then return to the open
    // main screen.
    @Test
    public void launchAtIndexBringsTheOpenMainScreenToTheTabItNames() throws InterruptedException {
        startMainScreen();
        MainActivity main = controller.get();
        tabBar.getChildAt(MainTabNavigator.getStoreTabIndex()).performClick();
        ShadowLooper.idleMainLooper();
        int game = MainTabNavigator.getMainTabIndex();
        assertNotEquals(game, MainTabNavigator.getCurrentTabIndex());

        MainActivity.launchAtIndex(main, game);
        ShadowLooper.idleMainLooper();
        controller.newIntent(shadowOf(main).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        assertEquals(game, MainTabNavigator.getCurrentTabIndex());
        assertFalse(MainTabNavigator.getMainFragment().isHidden());
    }

    // The Google services dialog over the main screen shows the home plugin card's switch word; a tap on it does what
    // the card's switch does: with no plugin state yet, it asks for one and, with no network, says so.
    @Test
    public void googleDialogsSwitchWordActsAsTheHomeSwitch() throws InterruptedException {
        startMainScreen();
        GoogleStateDialog dialog = new GoogleStateDialog();
        dialog.show(controller.get().getSupportFragmentManager(), "GOOGLE_STATE_DIALOG");
        controller.get().getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        TextView word = dialog.getDialog().findViewById(R.id.down_switcher);
        assertEquals(controller.get().getString(R.string.state_download), word.getText().toString());
        shadowOf(controller.get().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        String unusable = controller.get().getString(R.string.net_unusable);
        word.performClick();
        for (int i = 0; i < 100 && !ShadowToast.showedToast(unusable); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast(unusable));
    }

    // The in-game route dialog (SwitchProxyDialog) asks the home tab to refresh the game's route by broadcast; with no
    // network the home tab's route helper says so.
    @Test
    public void inGameRouteRefreshReachesTheHomeTab() throws InterruptedException {
        startMainScreen();
        MainActivity main = controller.get();
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.sendBroadcast(new Intent(main.getPackageName() + ".ACTION_SWITCH_PROXY_FOR_REFRESH")
                .putExtra("key_host_app_pkg", "com.example.tanks"));
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.net_not_connect), ShadowToast.getTextOfLatestToast());
    }
}
