package com.galtenor.kxqp.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The app's Room database ("app-db") as every screen reaches it: through AppRepository.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    @Test
    public void addedGameIsReadBackAndItsDownloadStateUpdated() {
        Application app = RuntimeEnvironment.getApplication();
        AppRepository repository = AppRepository.getInstance(app);
        GaltenorAppInfo game = new GaltenorAppInfo("com.example.game", 0);
        game.setAppName("Example");
        repository.addApp2(game);

        GaltenorAppInfo stored = repository.getAppByPackage("com.example.game");
        assertEquals("Example", stored.getAppName());
        stored.downloadStatus = 2;
        stored.size = 4096;
        repository.updateApp(stored);

        GaltenorAppInfo updated = repository.getAppByPackage("com.example.game");
        assertEquals(2, updated.downloadStatus);
        assertEquals(4096, updated.size);
        assertEquals(1, repository.getAllApps().size());
        assertNull(repository.getAppByPackage("com.example.other"));
    }

    @Test
    public void gameTypeCreatesTheExtraRowOnceAndThenChangesOnlyIt() {
        AppRepository repository = AppRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.setAppGameType("com.example.game", "5");
        repository.setAppGameType("com.example.game", "7");

        assertEquals("7", repository.getAppExtra("com.example.game").getGameType());
        assertEquals(1, repository.getAllAppExtras().size());
        assertNull(repository.getAppExtra(""));
    }
}
