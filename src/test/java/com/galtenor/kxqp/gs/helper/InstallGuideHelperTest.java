package com.galtenor.kxqp.gs.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.galtenor.kxqp.gs.ui.ipc.UpdateCallback;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The check after a game installs (InstallClient, GameInstallDelegate): a game that needs no guide is not left pending.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class InstallGuideHelperTest {

    @Test
    public void aGameWhoseMainTypeIsAvailableIsNotLeftPending() {
        Application app = RuntimeEnvironment.getApplication();
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.guide", 0);
        game.setAppName("Guide");
        AppRepository.getInstance(app).addApp(game);
        GameTypeHelper.getOrCreateGameType("com.example.guide").setMain(1);

        InstallGuideHelper.getInstance().checkGameInstallGuide(app, "com.example.guide");

        List<Object> counts = new ArrayList<>();
        UpdateCallback observer = counts::add;
        InstallGuideHelper.getInstance().addObserver(observer);
        InstallGuideHelper.getInstance().notifyObservers();
        InstallGuideHelper.getInstance().removeObserver(observer);
        assertEquals(0, counts.get(0));
    }
}
