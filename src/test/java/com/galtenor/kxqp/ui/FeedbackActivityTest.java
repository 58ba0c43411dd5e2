package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.EditText;

import androidx.core.graphics.ColorUtils;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

    // The message box asks for the problem in a hint that reads on the box's ground, and its edge shows on the white page.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageBoxShowsItsHintAndEdgeOnThePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().visible().get();
        EditText box = form.findViewById(R.id.editTextFeedback);
        assertEquals(form.getString(R.string.feedback_content_hint), String.valueOf(box.getHint()));

        Bitmap shot = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE);
        box.draw(canvas);
        int w = shot.getWidth(), h = shot.getHeight(), ground = shot.getPixel(w / 2, h * 3 / 4);
        assertTrue(ColorUtils.calculateContrast(shot.getPixel(w / 2, 1), Color.WHITE) >= 3
                && ColorUtils.calculateContrast(shot.getPixel(1, h / 2), Color.WHITE) >= 3);
        int hint = 0;
        for (int x = 6; x < w - 6; x++) {
            for (int y = 6; y < h - 6; y++) {
                if (ColorUtils.calculateContrast(shot.getPixel(x, y), ground) >= 3) hint++;
            }
        }
        assertTrue(hint > 200);
    }
}
