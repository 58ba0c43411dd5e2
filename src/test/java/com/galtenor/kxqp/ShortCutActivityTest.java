package com.galtenor.kxqp;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutManager;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A game started from its desktop shortcut: the shortcut is the one GameUtil pins, ShortCutActivity runs the launch chain.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ShortCutActivityTest {

    @Test
    public void shortcutOfAGameNoLongerInTheSpaceClosesWithoutLaunching() {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        GaltenorAppInfo removed = new GaltenorAppInfo("com.example.removed", 0);
        removed.setAppName("Removed Game");
        GameUtil.getIntance().init(app);
        GameUtil.getIntance().addShortCut(removed);
        Intent shortcut = app.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();

        ShortCutActivity page = Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup().get();
        assertTrue(page.isFinishing());
    }
}
