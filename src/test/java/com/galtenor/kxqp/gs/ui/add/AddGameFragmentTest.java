package com.galtenor.kxqp.gs.ui.add;

import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The import page (page 0 of NewAddGamesActivity) lists the games the device holds and the space does not.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class AddGameFragmentTest {

    @Test
    public void importPageListsAnInstalledApp() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.somegame";
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.example.somegame";
        info.applicationInfo.nonLocalizedLabel = "Some Game";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddGameFragment page = new AddGameFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView list = page.getView().findViewById(ResourceUtil2.getId(host, "listview"));
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("com.example.somegame", ((AddGameBean) adapter.getItem(0)).packageName);
    }
}
