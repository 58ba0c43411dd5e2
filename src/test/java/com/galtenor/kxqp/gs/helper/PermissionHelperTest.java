package com.galtenor.kxqp.gs.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.mibelor.permissions.core.PermissionCallback;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The storage request before a download: the system is asked only for permissions the manifest declares (a phone
// refuses an undeclared one without a dialog).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    @Test
    public void theDownloadsStorageRequestAsksOnlyForDeclaredPermissions() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        PermissionHelper.requestStorageAndNotification(activity, false, new PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();

        Intent ask = shadowOf(activity).getNextStartedActivity();
        List<String> asked = Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        List<String> declared = Arrays.asList(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        assertEquals(List.of("android.permission.WRITE_EXTERNAL_STORAGE"), asked);
        assertTrue(declared.containsAll(asked));
    }
}
