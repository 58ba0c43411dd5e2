package com.galtenor.kxqp.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.room.Room;

import com.galtenor.kxqp.bean.LanguagePackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The language package table through this DAO, on a database in memory.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LanguagePackageInfoDao_ImplTest {

    // An added package keeps the language version it carries.
    @Test
    public void anAddedPackageKeepsItsLanguageVersion() {
        AppDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries().build();
        LanguagePackageInfoDao_Impl dao = new LanguagePackageInfoDao_Impl(db);
        LanguagePackageInfo info = new LanguagePackageInfo();
        info.packageName = "com.example.game";
        info.languageVersion = 7;
        dao.addLanguagePackageInfo(info);
        assertEquals(7, dao.getLanguagePackageInfo("com.example.game").languageVersion);
        db.close();
    }
}
