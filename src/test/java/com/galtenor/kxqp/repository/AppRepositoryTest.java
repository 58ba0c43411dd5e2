package com.galtenor.kxqp.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galtenor.kxqp.pc.bean.Trans2PCFileBean;
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean;
import com.galtenor.kxqp.pc.bean.Trans2PCGameWithFiles;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
        repository.addApp(game);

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

    @Test
    public void removingAGameKeepsTheExtraRowOfAGameWhoseNameDiffersOnlyAtAnUnderscore() {
        AppRepository repository = AppRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.setAppGameType("com.example.my_game", "5");
        repository.setAppGameType("com.example.myxgame", "7");
        repository.removeApp("com.example.my_game");

        assertNull(repository.getAppExtra("com.example.my_game"));
        assertEquals("7", repository.getAppExtra("com.example.myxgame").getGameType());
        repository.removeApp("com.example.myxgame");
    }

    @Test
    public void fileAddedToATransferredGameIsStoredWithIt() {
        AppRepository repository = AppRepository.getInstance(RuntimeEnvironment.getApplication());
        repository.addTransGamesWithFiles(Collections.singletonList(
                new Trans2PCGameWithFiles(new Trans2PCGameBean("com.example.game"), new ArrayList<>())));
        long gameId = repository.getTransGamesByGroup(0).get(0).getGame().getId();
        Trans2PCFileBean file = new Trans2PCFileBean(4096);
        file.setFileName("base.apk");
        file.setBelongToGame(gameId);
        repository.addTransFile(file);

        List<Trans2PCFileBean> files = repository.getTransGamesByGroup(0).get(0).getFiles();
        assertEquals(1, files.size());
        assertEquals("base.apk", files.get(0).getFileName());
    }
}
