package com.galtenor.kxqp.photo_selector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.bean.ImageInformation;
import com.galtenor.kxqp.photo_selector.bean.PhotoItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

// The photo picker as ImageShowActivity.start opens it: a tapped photo goes to the system's crop screen, and the
// cropped file is handed back to the caller.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ImageShowActivityTest {
    // Start-up work on background threads fails on the hidden AES key (see HelloActivityTest); only collected here.
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void tappedPhotoIsCroppedAndReturnedToTheCaller() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        assertTrue(photo.createNewFile());
        ImageShowActivity activity = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent(app, ImageShowActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        PhotoItem item = new PhotoItem();
        item.path = photo.getPath();
        activity.onItemClick2(null, item, 0);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(1006, crop.requestCode);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        ImageInformation image = (ImageInformation) shadowOf(activity).getResultIntent()
                .getBundleExtra("image").getSerializable("image");
        assertTrue(image.path, image.path.endsWith(".jpg"));
        assertEquals(new File(image.path).getName(), image.name);
    }

    @Test
    public void cropResultIsReturnedWhenThePickerWasRecreatedMeanwhile() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        assertTrue(photo.createNewFile());
        ActivityController<ImageShowActivity> controller = Robolectric.buildActivity(ImageShowActivity.class,
                new Intent(app, ImageShowActivity.class)).setup();
        ShadowLooper.idleMainLooper();

        PhotoItem item = new PhotoItem();
        item.path = photo.getPath();
        controller.get().onItemClick2(null, item, 0);
        ShadowActivity.IntentForResult crop = shadowOf(controller.get()).getNextStartedActivityForResult();
        // The system recreates the picker while the crop screen is in front (a rotation, or the process let go).
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ImageShowActivity activity = controller.get();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        ImageInformation image = (ImageInformation) shadowOf(activity).getResultIntent()
                .getBundleExtra("image").getSerializable("image");
        assertTrue(image.path, image.path.endsWith(".jpg"));
    }
}
