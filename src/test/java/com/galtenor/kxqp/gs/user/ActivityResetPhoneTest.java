package com.galtenor.kxqp.gs.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// Changing the bound phone (the profile editor's phone row): the old number is verified first, and a code is required.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class ActivityResetPhoneTest {
    private final List<Throwable> background = new CopyOnWriteArrayList<>();

    @Test
    public void oldPhoneStepAsksForTheCode() {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> background.add(error));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivityForResult(new Intent(host, ActivityResetPhone.class), 25473);
        ActivityResetPhone reset = Robolectric.buildActivity(ActivityResetPhone.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(FragmentVerifyOldPhone.class,
                reset.getSupportFragmentManager().findFragmentById(R.id.layout_content).getClass());

        reset.findViewById(R.id.btn_next).performClick();
        assertEquals(reset.getString(R.string.reset_phone_please_input_verify_code), ShadowToast.getTextOfLatestToast());
    }

    // Once the server bound the new number, the profile editor that asked (its phone row, case 9) shows it.
    @Test
    public void theBoundNewNumberReachesTheProfileEditor() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.startActivity(new Intent(host, UserInfoEditActivity.class));
        UserInfoEditActivity edit = Robolectric.buildActivity(UserInfoEditActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        edit.startActivityForResult(new Intent(edit, ActivityResetPhone.class), 25473);
        Intent open = shadowOf(edit).getNextStartedActivity();
        ActivityResetPhone reset = Robolectric.buildActivity(ActivityResetPhone.class, open).setup().get();
        reset.switchToNewPhoneFragment();
        ShadowLooper.idleMainLooper();
        // what the presenter calls once the server bound the number
        ((FragmentVerifyNewPhone) reset.getSupportFragmentManager().findFragmentById(R.id.layout_content)).onItemFail("13900001111");
        shadowOf(edit).receiveResult(open, shadowOf(reset).getResultCode(), shadowOf(reset).getResultIntent());
        assertEquals("13900001111", ((TextView) edit.findViewById(R.id.tv_user_phone)).getText().toString());
    }
}
