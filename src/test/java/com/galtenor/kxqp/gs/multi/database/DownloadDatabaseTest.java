package com.galtenor.kxqp.gs.multi.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    @Test
    public void downloadInfoIsKeptPerLibraryNameAndOverwritten() {
        DownloadDatabase db = DownloadDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.update("com.example.game", 1, "{\"progress\":10}");
        db.update("com.example.other", 2, "{\"progress\":99}");
        db.update("com.example.game", 1, "{\"progress\":55}");
        assertEquals("{\"progress\":55}", db.query("com.example.game"));
        assertEquals("{\"progress\":99}", db.query("com.example.other"));
        db.delete("com.example.game");
        assertNull(db.query("com.example.game"));
        assertEquals("{\"progress\":99}", db.query("com.example.other"));
    }
}
