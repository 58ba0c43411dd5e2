package com.galtenor.kxqp.gs.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.gs.multi.database.DownloadDatabase;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// How a paused download survives a restart: DownManager saves its DownBean as a JSON row of DownloadDatabase, and the
// row is read back into a bean to resume the same ranges.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

    private static DownBean pausedDownload() {
        DownBean bean = new DownBean();
        bean.name = "com.example.game";
        bean.downloadUrl = "https://cdn.example/game.apk";
        bean.filePath = "/data/game.apk";
        bean.md5 = "0123456789abcdef0123456789abcdef";
        bean.size = 2000;
        bean.type = 3;
        bean.threadNum = 2;
        bean.startPos = new long[]{400, 1500};
        bean.endPos = new long[]{999, 1999};
        bean.SHA = new byte[]{1, -2, 127, -128};
        bean.versionCode = 42;
        return bean;
    }

    @Test
    public void savedDownloadIsRestoredWithItsRangesAndHash() {
        Application app = RuntimeEnvironment.getApplication();
        DownBean saved = pausedDownload();
        JsonUtil.saveDownBean(saved, app);

        DownBean restored = new DownBean();
        JsonUtil.restoreDownBean(DownloadDatabase.getInstance(app).query("com.example.game"), restored);

        assertEquals(saved.downloadUrl, restored.downloadUrl);
        assertEquals(saved.md5, restored.md5);
        assertEquals(2, restored.threadNum);
        assertArrayEquals(saved.startPos, restored.startPos);
        assertArrayEquals(saved.endPos, restored.endPos);
        assertArrayEquals(saved.SHA, restored.SHA);
        assertEquals(42, restored.versionCode);
    }

    @Test
    public void savedRangesAreResumedOnlyForTheSameFile() {
        Application app = RuntimeEnvironment.getApplication();
        JsonUtil.saveDownBean(pausedDownload(), app);
        String row = DownloadDatabase.getInstance(app).query("com.example.game");

        DownBean other = pausedDownload();
        other.md5 = "ffffffffffffffffffffffffffffffff";
        other.startPos = new long[]{0, 1000};
        assertFalse(JsonUtil.isSameDownloadTask(row, other));
        assertArrayEquals(new long[]{0, 1000}, other.startPos);

        DownBean same = pausedDownload();
        same.startPos = new long[]{0, 1000};
        assertTrue(JsonUtil.isSameDownloadTask(row, same));
        assertArrayEquals(new long[]{400, 1500}, same.startPos);
    }
}
