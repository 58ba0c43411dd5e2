package com.galtenor.kxqp.gs.ui.aboutus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.galtenor.kxqp.gs.ui.contactus.ContactUsActivity;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// About us, as the settings' "about us" row opens it, and the contact page it leads to, which shows the contacts
// the app's config stored.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class AboutActivityTest {

    @Test
    public void aboutShowsTheVersionAndLeadsToTheStoredContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2.1";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent(app, AboutActivity.class)).setup().get();
        assertEquals(about.getString(R.string.current_version) + "：V 3.2.1",
                ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        Thread.sleep(310);
        about.findViewById(R.id.contact_us).performClick();
        Intent contact = shadowOf(about).getNextStartedActivity();
        assertEquals(ContactUsActivity.class.getName(), contact.getComponent().getClassName());

        SharedPrefsHelper.open(app, "appsConfig").putString("tel", "400-000-0000").putString("qg", "12345")
                .putString("email", "help@service.example");
        ContactUsActivity page = Robolectric.buildActivity(ContactUsActivity.class, contact).setup().get();
        assertEquals("400-000-0000", ((TextView) page.findViewById(R.id.tel_txt)).getText().toString());
        assertEquals(":12345", ((TextView) page.findViewById(R.id.qq_txt)).getText().toString());
        assertEquals("help@service.example", ((TextView) page.findViewById(R.id.e_mail_txt)).getText().toString());
    }
}
