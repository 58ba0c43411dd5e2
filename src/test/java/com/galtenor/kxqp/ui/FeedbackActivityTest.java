package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The older feedback form, which the "feedback reply" push opens: the contact may have 32 characters, the text 1 to 128.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class FeedbackActivityTest {

    private String submit(FeedbackActivity form, String contact, String text) {
        ((EditText) form.findViewById(R.id.et_address)).setText(contact);
        ((EditText) form.findViewById(R.id.editTextFeedback)).setText(text);
        form.findViewById(R.id.button_feedback_submit).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitChecksTheLengthsAndThenSendsAndClearsTheForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();

        assertEquals(form.getString(R.string.error_ceelphone_long), submit(form, "1".repeat(33), "It crashes"));
        assertEquals(form.getString(R.string.error_feedback_content), submit(form, "12345", ""));
        assertEquals(form.getString(R.string.error_feedback_content_long), submit(form, "12345", "x".repeat(129)));

        assertEquals(form.getString(R.string.feedback_success_tips), submit(form, "1".repeat(32), "x".repeat(128)));
        assertEquals("", ((EditText) form.findViewById(R.id.editTextFeedback)).getText().toString());
        assertEquals("", ((EditText) form.findViewById(R.id.et_address)).getText().toString());
    }
}
