package com.galtenor.kxqp.gs.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.discover.model.MediaResource;
import com.galtenor.kxqp.gs.discover.model.ResourceType;
import com.mibelor.ggspace.main.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// A capture's detail screen (it needs the start: AppContext), opened with the extras CapRecordDetailActivity.start puts in (as CapFragment does).
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class CapRecordDetailActivityTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void confirmedDeleteRemovesTheFileAndReturnsItsPosition() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        File shot = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.jpg");
        CapRecordDetailActivity activity = open(shot, ResourceType.PIC_JPG, 3);

        activity.findViewById(R.id.tv_share_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.tv_right).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(shot.exists());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("position", -1));
        assertEquals("delete", shadowOf(activity).getResultIntent().getStringExtra("operation"));
    }

    @Test
    public void videoPausedRightAfterItStartedKeepsItsPlayButton() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        CapRecordDetailActivity activity = open(new File(RuntimeEnvironment.getApplication().getFilesDir(), "record.mp4"), ResourceType.VIDEO_MP4, 0);
        ShadowLooper.idleMainLooper();

        View play = activity.findViewById(R.id.iv_start);
        play.performClick();
        // The screen drops a tap that comes within 500 ms (of the clock) of the one before, so the
        // pause comes 600 ms after the start.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        play.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, play.getVisibility());
    }

    // Writes a small capture file and opens its detail screen with the extras CapRecordDetailActivity.start puts in.
    private static CapRecordDetailActivity open(File file, ResourceType type, int position) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[]{1, 2, 3}); }
        MediaResource resource = new MediaResource();
        resource.setResourceType(type);
        resource.setLocalPath(file.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CapRecordDetailActivity.class)
                .putExtra("mediaResource", resource).putExtra("position", position);
        return Robolectric.buildActivity(CapRecordDetailActivity.class, intent).setup().get();
    }
}
