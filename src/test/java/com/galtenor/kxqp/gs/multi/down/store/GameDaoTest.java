package com.galtenor.kxqp.gs.multi.down.store;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class GameDaoTest {

    private static List<String> infos(GameDao dao, GameInfo2 row) {
        List<String> infos = new ArrayList<>();
        dao.query(row, cursor -> {
            while (cursor.moveToNext()) {
                infos.add(cursor.getString(cursor.getColumnIndex("info")));
            }
        });
        return infos;
    }

    // One game holds a row of each type: writing the free-install row again leaves the plugin row as it was.
    @Test
    public void rewritingOneTypesRowKeepsTheOtherTypesRow() {
        GameDao dao = GameDao.getInstance(RuntimeEnvironment.getApplication());
        GameInfo2 plugin = new GameInfo2("com.example.game", GameInfo2.defaultUid, "plugin");
        plugin.setInfo("{\"version\":1}");
        dao.update(plugin);
        GameInfo2 freeInstall = new GameInfo2("com.example.game", GameInfo2.defaultUid, GameInfo2.freeInstallType);
        freeInstall.setInfo("{\"path\":\"a.apk\"}");
        dao.update(freeInstall);
        freeInstall.setInfo("{\"path\":\"b.apk\"}");
        dao.update(freeInstall);

        assertEquals(Collections.singletonList("{\"version\":1}"), infos(dao, plugin));
        assertEquals(Collections.singletonList("{\"path\":\"b.apk\"}"), infos(dao, freeInstall));
    }
}
