package com.galtenor.kxqp.gs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The loading dialog fragment over a screen that is recreated (a rotation): the fragment manager builds it again.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FragmentLoadingDialogTest {

    @Test
    public void aShownLoadingDialogComesBackWithItsMessageWhenTheScreenIsRecreated() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentLoadingDialog.show("Loading", host.get().getSupportFragmentManager(), 0);
        ShadowLooper.idleMainLooper();
        host.recreate();
        ShadowLooper.idleMainLooper();
        Fragment restored = host.get().getSupportFragmentManager().findFragmentByTag("FragmentLoadingDialog");
        assertTrue(restored instanceof FragmentLoadingDialog);
        assertEquals("Loading", ((TextView) restored.getView().findViewById(R.id.title)).getText().toString());
    }
}
