package com.mibelor.lysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.mibelor.lysdk.app.IndulgenceFragment;
import com.mibelor.lysdk.app.StubContentProvider;
import com.mibelor.lysdk.engine.StubRequest;
import com.mibelor.lysdk.engine.StubViewModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The game SDK's requests as this app answers them: play-time reports and hint dialogs (anti-addiction).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class LysdkStubTest {

    @Before
    public void setUp() {
        LYSdk.init(RuntimeEnvironment.getApplication(), "1", "op", null);
    }

    @Test
    public void verifiedMinorAtDailyLimitIsStopped() {
        // A verified minor with one minute left today reports one minute of play.
        LYSdk.getInstance().getConfig("u1", "com.game.demo").edit()
                .putBoolean("verifyIdentity", true)
                .putLong("serverLeftTime", 60_000L)
                .putLong("startTime", System.currentTimeMillis())
                .commit();
        Bundle extras = new Bundle();
        extras.putString("openId", "u1");
        extras.putString("pkg", "com.game.demo");
        extras.putLong("playTime", 60_000L);

        StubContentProvider provider = Robolectric.buildContentProvider(StubContentProvider.class).create().get();
        Bundle result = provider.call(StubContentProvider.METHOD_REPORT, null, extras);

        assertEquals(4, result.getInt("indulgenceLevel"));
        // the message names the day to come back: tomorrow from 20:00 on, today before
        java.util.Calendar back = java.util.Calendar.getInstance();
        if (back.get(java.util.Calendar.HOUR_OF_DAY) >= 20) back.add(java.util.Calendar.DATE, 1);
        String date = back.get(java.util.Calendar.YEAR) + "-" + (back.get(java.util.Calendar.MONTH) + 1) + "-"
                + back.get(java.util.Calendar.DAY_OF_MONTH);
        assertTrue(result.getString("indulgenceMessage"), result.getString("indulgenceMessage").contains(" " + date + " "));
    }

    @Test
    public void dialogRequestShowsHintAndIsAnsweredWhenClosed() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StubViewModel model = new ViewModelProvider(activity).get(StubViewModel.class);
        Intent intent = new Intent();
        intent.putExtra("type", StubRequest.TYPE_DIALOG);
        intent.putExtra("isFromOurPlay", true);
        intent.putExtra("indulgenceMessage", "time is up");

        model.onHandleIntent(intent);
        Class<? extends DialogFragment> screen = null;
        for (int i = 0; i < 100 && screen == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            screen = model.navigation().getValue();
        }
        assertEquals(IndulgenceFragment.class, screen);
        DialogFragment fragment = screen.newInstance();
        fragment.show(activity.getSupportFragmentManager(), "hint");
        ShadowLooper.idleMainLooper();

        Dialog dialog = fragment.getDialog();
        ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup column = (ViewGroup) content.getChildAt(0);
        assertEquals("time is up", ((TextView) column.getChildAt(1)).getText().toString());
        View positive = ((ViewGroup) column.getChildAt(2)).getChildAt(1);
        positive.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(false, dialog.isShowing());
        assertEquals(0, model.getLiveData().getValue().getCode());
    }
}
