package com.galtenor.kxqp.gs.ui.cleardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.mibelor.ggspace.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The clear-data page, opened as the mine tab's card opens it: it lists the space's games with the room each takes.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ClearDataActivityTest {

    @Test
    public void theClearDataPageListsAGameOfTheSpaceWithItsSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "com.android.permission.GET_INSTALLED_APPS");
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        File apk = new File(app.getFilesDir(), "game/base.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        GaltenorAppInfo game = new GaltenorAppInfo();
        game.setAppPackageName("com.example.game");
        game.setAppName("Example Game");
        game.setPath(apk.getPath());
        AppRepository.getInstance(app).addApp(game);

        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app, ClearDataActivity.class));
        ClearDataActivity page = Robolectric.buildActivity(ClearDataActivity.class, intent).setup().visible().get();
        // The games are sized on an IO coroutine and handed to the main thread.
        RecyclerView list = page.findViewById(R.id.op_app_list);
        for (int i = 0; i < 300 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list = page.findViewById(R.id.op_app_list);
        }
        assertTrue("no game listed: " + (list == null ? "no list" : list.getChildCount() + " rows, " + list.getHeight() + " px"), list != null && list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("Example Game", ((TextView) row.findViewById(R.id.app_name)).getText().toString());
        assertEquals(FileSizeUtil.formatSizeInEnglish(page, 2048), ((TextView) row.findViewById(R.id.app_size)).getText().toString());
    }
}
