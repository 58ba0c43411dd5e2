package com.galtenor.kxqp.gs.ui.account;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.ui.view.GoogleStateDialog;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The Google services dialog as AccountFragment.handleClick shows it: "Retry download", which GoogleStateDialog
// only looks up, stays hidden.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class GoogleStateDialogTest {

    @Test
    public void retryDownloadStartsHidden() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoogleStateDialog dialog = new GoogleStateDialog();
        dialog.show(host.getSupportFragmentManager(), "GOOGLE_STATE_DIALOG");
        host.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        View retry = dialog.getDialog().findViewById(R.id.tv_retry_download);
        assertEquals(host.getString(R.string.google_fw_retry_download), ((android.widget.TextView) retry).getText().toString());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
