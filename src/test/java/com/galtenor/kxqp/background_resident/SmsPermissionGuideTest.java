package com.galtenor.kxqp.background_resident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.gs.ui.mine.GoogleAccountViewWrapper;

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

    // Adding a Google account without the SMS, location and phone permissions first asks for them
    // (GoogleAccountViewWrapper.checkSmsPermission): the rows and the grant button on a panel, the button's whole word
    // on its own ground, and its tap asks the system for the permissions.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theAccountsPermissionDialogIsAPanelWhoseButtonAsksForThePermissions() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        GoogleAccountViewWrapper.getInstance().attachContext(host);
        assertTrue(GoogleAccountViewWrapper.getInstance().checkSmsPermission(() -> { }));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        assertNotNull(((View) dialog.findViewById(R.id.sms_permission_layout).getParent()).getBackground());
        TextView grant = dialog.findViewById(R.id.permission_grant_button);
        assertTrue(grant.isShown() && grant.getText().length() > 0);
        assertTrue(grant.getHeight() + " for a line of " + grant.getLineHeight(), grant.getHeight() - grant.getCompoundPaddingTop()
                - grant.getCompoundPaddingBottom() >= grant.getLineHeight());

        grant.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
    }
}
