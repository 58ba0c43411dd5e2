package com.galtenor.kxqp.background_resident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The SMS permission prompt a game's start opens (SmsPermissionActivity) and the guide screen it leads to.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsPermissionGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void goingToTheSettingsOpensTheSmsGuide() {
        Intent start = new Intent(app, SmsPermissionActivity.class).putExtra("isGranted", false).putExtra("pkg", "com.example.game");
        Robolectric.buildActivity(SmsPermissionActivity.class, start).setup();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        TextView confirm = prompt.findViewById(R.id.btn_confirm);
        assertFalse(confirm.getText().toString().isEmpty());
        assertFalse(((TextView) prompt.findViewById(R.id.btn_cancel)).getText().toString().isEmpty());
        assertFalse(((TextView) prompt.findViewById(R.id.cb_noToast)).getText().toString().isEmpty());

        confirm.performClick();
        Intent guide = null;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (SmsPermissionGuideActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                guide = next;
            }
        }
        assertNotNull(guide);
        assertEquals("sms_permission_guide", guide.getStringExtra("layout"));

        // A tap anywhere on the guide closes it.
        SmsPermissionGuideActivity shown = Robolectric.buildActivity(SmsPermissionGuideActivity.class, guide).setup().get();
        assertFalse(shown.isFinishing());
        ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void stepsToTurnOffCodeProtectionCloseWithTheirButton() {
        Intent intent = new Intent(app, SmsPermissionGuideActivity.class).putExtra("layout", "steps_to_turn_off_verify_code_protect");
        SmsPermissionGuideActivity shown = Robolectric.buildActivity(SmsPermissionGuideActivity.class, intent).setup().get();
        assertFalse(shown.isFinishing());
        shown.findViewById(R.id.i_know_button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.isFinishing());
    }
}
