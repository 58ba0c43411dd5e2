package com.galtenor.kxqp.gs.gamelanguage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// A game's language switch, opened the way the game menu opens it; the language server is not reachable here.
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeActivityTest {

    @Test
    public void switchingTheGamesLanguageAsksTheServerAndReportsWhenNoInfoComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setAppName("Test Game");
        AppRepository.getInstance(app).addApp2(game);
        android.app.Activity menuPage = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LanguageChangeActivity.launch(menuPage, "com.example.game");
        Intent open = shadowOf(menuPage).getNextStartedActivity();

        LanguageChangeActivity page = Robolectric.buildActivity(LanguageChangeActivity.class, open).setup().get();
        page.findViewById(R.id.select_tv_right).performClick();
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("获取信息失败!", ShadowToast.getTextOfLatestToast());
    }
}
