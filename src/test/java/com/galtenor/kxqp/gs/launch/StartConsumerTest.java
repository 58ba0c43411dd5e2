package com.galtenor.kxqp.gs.launch;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.galtenor.kxqp.gs.launch.interceptor.Interceptor2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The last stage of every launch pipeline: the request the home icon click builds is handed to the virtual space.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class StartConsumerTest {
    // The start's own background work fails on the unreachable servers; those errors are only collected.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void gameIsHandedToTheVirtualSpaceWhichSaysItCannotStartHere() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LaunchViewModel launchViewModel = ViewModelProviders.of(page).get(LaunchViewModel.class);
        launchViewModel.init(page);
        File apk = new File(page.getFilesDir(), "game.apk");
        Files.write(apk.toPath(), new byte[]{1});
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setPath(apk.getPath());

        new StartConsumer().accept(new Interceptor2.Request2.Builder().setViewModel(launchViewModel).setAppInfo(game).build());
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("The virtual space isn't available in this build, so the game can't start here.",
                ShadowToast.getTextOfLatestToast());
    }
}
