package com.galtenor.kxqp.gs.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.KeyedApplication;
import com.google.android.material.tabs.TabLayout;
import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The import screen the add-games button opens (DownloadHelper.startImportGame): installed apps and APK packages.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class AddGamesActivityForCY1Test {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void importScreenOpensOnTheInstalledAppsPage() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        AddGamesActivityForCY1 activity = Robolectric.buildActivity(AddGamesActivityForCY1.class,
                new Intent(app, AddGamesActivityForCY1.class)).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(0, tabs.getSelectedTabPosition());
        boolean installedPage = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            installedPage |= fragment instanceof AddInstalledGameFragment;
        }
        assertTrue(installedPage);
    }
}
