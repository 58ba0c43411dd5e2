package com.galtenor.kxqp.gs.ui.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;

import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class GuideImportActivityTest {

    @Test
    public void importSendsTheCheckedGamesInOneRequest() {
        ArrayList<GuideItem> games = new ArrayList<>();
        for (String pkg : new String[]{"com.g.a", "com.g.b", "com.g.c", "com.g.d", "com.g.e"}) {
            games.add(new GuideItem(pkg, pkg, null));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideImportActivity.class);
        intent.putExtra("appList", games);
        GuideImportActivity activity = Robolectric.buildActivity(GuideImportActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        GridView grid = activity.findViewById(ResourceUtil2.getId(activity, "grid_view"));
        assertEquals(5, grid.getAdapter().getCount());
        // The old style checks the first four games; the last one is unchecked by a tap.
        grid.performItemClick(null, 3, 3);
        Button importButton = activity.findViewById(ResourceUtil2.getId(activity, "btn_import"));
        importButton.performClick();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.galtenor.kxqp.action.addApps", started.getAction());
        ImportParams params = started.getParcelableExtra("importParams");
        assertEquals("com.g.a;com.g.b;com.g.c", params.getPkgs());
    }
}
