package com.galtenor.kxqp.gs.multi.down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import com.galtenor.kxqp.gs.main.MainActivity;
import com.galtenor.kxqp.ui.InstallActivity;
import com.zero.support.core.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

// The download service's notifications, fed the intents DownManager sends it (sendAppProgressBroadcast); every intent
// is handled on the service's work thread.
@Config(application = Application.class)
@RunWith(RobolectricTestRunner.class)
public class DownServiceTest {

    private static Intent progress(Context context, int type, int percent) {
        return new Intent(context, DownService.class).setAction("action.updateProgress")
                .putExtra("type", type).putExtra("appName", "Game").putExtra("packageName", "com.example.game")
                .putExtra("progress", percent);
    }

    private static List<Notification> settle(NotificationManager nm, int count) throws InterruptedException {
        for (int i = 0; i < 100 && shadowOf(nm).getAllNotifications().size() != count; i++) Thread.sleep(20);
        Thread.sleep(100);
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void progressIsShownThenTurnsIntoInstallingOrIsRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<DownService> service = Robolectric.buildService(DownService.class).create();

        service.withIntent(progress(app, 3, 42)).startCommand(0, 1);
        List<Notification> shown = settle(nm, 1);
        assertEquals(1, shown.size());
        assertEquals("Game is downloading  42%", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("42%", shadowOf(shown.get(0)).getContentText().toString());

        service.withIntent(progress(app, 3, 100)).startCommand(0, 2);
        Thread.sleep(300);
        shown = settle(nm, 1);
        assertEquals("Installing Game", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Installing now", shadowOf(shown.get(0)).getContentText().toString());

        // an update (type 6) needs no installing step here: its notification goes
        service.withIntent(progress(app, 6, 100)).startCommand(0, 3);
        assertTrue(settle(nm, 0).isEmpty());
    }

    // A finished download's notification opens the installer; the next app's progress notification must not.
    @Test
    public void progressAfterAFinishedDownloadDoesNotOpenItsInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app, false);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ServiceController<DownService> service = Robolectric.buildService(DownService.class).create();

        service.withIntent(new Intent(app, DownService.class).setAction("action_click_install_apk")
                .putExtra("key_apk_path", "/sdcard/Game.apk").putExtra("key_app_name", "Game")).startCommand(0, 1);
        settle(nm, 1);
        service.withIntent(new Intent(app, DownService.class).setAction("action_notify_progress")
                .putExtra("key_app_name", "Other").putExtra("key_progress", 42)).startCommand(0, 2);
        List<Notification> shown = settle(nm, 2);
        assertEquals(2, shown.size());
        for (Notification notification : shown) {
            String opens = shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
            // Game's finished download opens the installer, Other's progress the main screen
            boolean progress = "42%".equals(shadowOf(notification).getContentText().toString());
            assertEquals(progress ? MainActivity.class.getName() : InstallActivity.class.getName(), opens);
        }
    }
}
