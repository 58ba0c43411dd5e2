package com.galtenor.kxqp.gs.multi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// An app update over a version 1 download database: the saved downloads are still found afterwards.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DownloadDbHelperTest {

    @Test
    public void upgradingAVersion1DatabaseKeepsItsDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = app.openOrCreateDatabase("download_game.db", 0, null);
        old.execSQL("create table download_pro(id integer primary key autoincrement, libname varchar(80), downloadinfo varchar(500))");
        old.execSQL("insert into download_pro(libname, downloadinfo) values('com.example.game', '{\"progress\":10}')");
        old.setVersion(1);
        old.close();

        SQLiteDatabase upgraded = new DownloadDbHelper(app).getReadableDatabase();
        Cursor rows = upgraded.query("download_pro_2", new String[]{"downloadinfo"}, "libname=?",
                new String[]{"com.example.game"}, null, null, null);
        assertTrue(rows.moveToNext());
        assertEquals("{\"progress\":10}", rows.getString(0));
        rows.close();
        upgraded.close();
    }
}
