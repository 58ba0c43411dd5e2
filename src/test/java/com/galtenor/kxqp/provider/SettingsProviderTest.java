package com.galtenor.kxqp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {
    private static final String AUTHORITY = "com.mibelor.ggspace.main:SettingsProvider";
    private static final Uri SETTINGS = Uri.parse("content://" + AUTHORITY + "/gsettings/settings");

    @Test
    public void settingsAreSharedThroughTheProvider() {
        Robolectric.setupContentProvider(SettingsProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("ab_test", 1);
        assertEquals(1, resolver.update(SETTINGS, values, "default_type = ?", new String[] {"1"}));
        values.put("pkg", "com.example.game");
        resolver.insert(SETTINGS, values);
        try (Cursor c = resolver.query(SETTINGS, new String[] {"ab_test", "pkg"}, null, null, "default_type")) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getInt(0));
            assertNull(c.getString(1));
            assertTrue(c.moveToNext());
            assertEquals("com.example.game", c.getString(1));
        }
    }

    @Test
    public void unknownPathMatchesNothing() {
        Robolectric.setupContentProvider(SettingsProvider.class, AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertNull(resolver.query(Uri.parse("content://" + AUTHORITY + "/other"), null, null, null, null));
        assertEquals(0, resolver.delete(Uri.parse("content://" + AUTHORITY + "/other"), null, null));
    }
}
