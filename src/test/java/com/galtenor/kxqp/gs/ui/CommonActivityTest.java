package com.galtenor.kxqp.gs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The fragment host: the "page" extra picks the page, as the help page's contact button asks for it.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class CommonActivityTest {

    private CommonActivity open(int page, String title) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent();
        intent.putExtra("page", page);
        intent.putExtra("title", title);
        intent.setComponent(new ComponentName(app, CommonActivity.class));
        CommonActivity host = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) host.findViewById(R.id.title)).getText().toString());
        return host;
    }

    @Test
    public void theContactPageWritesAMailToTheSupportAddress() {
        CommonActivity host = open(4, "Contact us");
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof ContactUsFragment);
        GridView mail = host.findViewById(R.id.lv_3);
        View row = mail.getAdapter().getView(0, null, mail);
        row.performClick();
        Intent sent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:" + host.getString(R.string.e_mail_number), sent.getDataString());
    }
}
