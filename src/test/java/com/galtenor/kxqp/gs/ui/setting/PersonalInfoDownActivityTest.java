package com.galtenor.kxqp.gs.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// "Download my personal information", as the settings row opens it: the button wants a valid email, and a copy may
// be asked for once in seven days.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PersonalInfoDownActivityTest {

    @Test
    public void aValidEmailEnablesTheRequestWhichIsRefusedWithinAWeekOfTheLast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sp_name_down_per_info", Context.MODE_PRIVATE).edit()
                .putLong("sp_key_last_down_time", System.currentTimeMillis() / 1000 - 6 * 24 * 60 * 60).commit();
        PersonalInfoDownActivity page = Robolectric.buildActivity(PersonalInfoDownActivity.class,
                new Intent(app, PersonalInfoDownActivity.class)).setup().get();
        EditText email = page.findViewById(R.id.email_txt);
        View apply = page.findViewById(R.id.btn_apply_down);

        email.setText("me@mail");
        assertFalse(apply.isEnabled());
        email.setText("me@mail.example");
        assertTrue(apply.isEnabled());

        Thread.sleep(310);
        apply.performClick();
        assertEquals(page.getString(R.string.personal_info_have_download), ShadowToast.getTextOfLatestToast());
    }
}
