package com.mibelor.permissions.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

// The permission requests the screens make (clear data, upload log, ...): a permission already held is answered at
// once; a missing one is asked from the system, and the answer reaches the caller.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionRequestTest {
    private final List<String> answers = new ArrayList<>();
    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            answers.add("granted");
        }

        @Override
        public void onDenied() {
            answers.add("denied");
        }
    };

    // Asks for the camera and returns the fragment that waits for the system's answer.
    private PermissionFragment ask(Activity activity) {
        PermissionRequest.create(activity).addPermission("Camera", "To scan codes", Manifest.permission.CAMERA).request(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, answers.size());
        return (PermissionFragment) activity.getFragmentManager().getFragments().get(0);
    }

    private void answer(PermissionFragment waiting, int result) {
        waiting.onRequestPermissionsResult(waiting.getArguments().getInt("request_code"),
                new String[]{Manifest.permission.CAMERA}, new int[]{result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHeldPermissionIsAnsweredAtOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionRequest.create(activity).addPermission("Camera", "To scan codes", Manifest.permission.CAMERA).request(callback);
        assertEquals(List.of("granted"), answers);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theSystemsAnswerReachesTheCaller() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PermissionFragment waiting = ask(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(waiting, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("granted"), answers);
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());

        answers.clear();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // Refused once (the system would ask again): the caller hears "denied".
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answer(ask(activity), PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("denied"), answers);
    }

    // The callers' "notifications are on" entry follows the app's notification setting; asked for, it opens the app's
    // notification settings (after the library's go-to-settings prompt).
    @Test
    public void notificationsFollowTheAppsSettingAndAreAskedOnItsSettingsPage() {
        String notifications = "android.permission.NOTIFICATION_SERVICE";
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertTrue(PermissionRequest.hasPermissions(activity, notifications));
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        assertFalse(PermissionRequest.hasPermissions(activity, notifications));

        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.AppNotificationSettings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
        PermissionRequest.create(activity).addPermission("Notifications", "For download progress", notifications).request(callback);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(activity.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    // A debuggable build checks each request first: the download button's storage and notification ask passes (the
    // notification entry is no manifest permission) and, storage granted, goes on to the notification prompt.
    @Test
    public void aDebuggableBuildsStorageAndNotificationAskReachesTheNotificationPrompt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ReflectionHelpers.setStaticField(PermissionRequest.class, "cachedFlag", null);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        try {
            PermissionRequest.create(activity).addPermission("Storage", "To save games", Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .addPermission("Notifications", "For download progress", "android.permission.NOTIFICATION_SERVICE").request(callback);
            shadowOf(Looper.getMainLooper()).idle();
            PermissionFragment waiting = (PermissionFragment) activity.getFragmentManager().getFragments().get(0);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            waiting.onRequestPermissionsResult(waiting.getArguments().getInt("request_code"),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Notifications", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
            assertTrue(answers.isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(PermissionRequest.class, "cachedFlag", null);
        }
    }
}
