package com.galtenor.kxqp.gs.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.dialog.CityChoiceDialog;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The Google account list: "add" asks for the region the new account signs in with ("none"
// first, then the regions of the city config) and confirming opens the system's add-account
// screen for result 1, which the list reloads on; back closes the screen.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class GoogleAccountManagerTest {

    @Test
    public void addAsksForTheRegionAndBackCloses() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        GoogleAccountManager activity = Robolectric.buildActivity(GoogleAccountManager.class).setup().get();
        SharedPrefsHelper.getInstance(activity, "sp_city_config").putString("sp_city_config",
                "{\"regin\":[{\"id\":\"3\",\"name\":\"Japan\",\"type\":2}]}");

        activity.findViewById(ResourceUtil2.getId(activity, "add_account")).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CityChoiceDialog);
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("None (default region)", list.getAdapter().getItem(0));
        assertEquals("Japan", list.getAdapter().getItem(1));

        list.setItemChecked(1, true);
        ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1);
        buttons.getChildAt(1).performClick();
        assertTrue(!dialog.isShowing());
        ShadowActivity.IntentForResult started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(1, started.requestCode);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, started.intent.getAction());

        Thread.sleep(600);  // a tap within 500 ms of the last one is dropped
        activity.findViewById(ResourceUtil2.getId(activity, "back")).performClick();
        assertTrue(activity.isFinishing());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
