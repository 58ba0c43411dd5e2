package com.mibelor.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The two-button dialog the screens build (reinstall the Google apps, leave the feedback form, ...): a button only
// tells its listener, which decides whether to close; a dialog that may not be cancelled keeps the back key.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContainerDialogTest {

    @Test
    public void theButtonsTellTheirListenersAndBackIsKeptWhenNotCancelable() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        List<String> clicks = new ArrayList<>();
        ContainerDialog dialog = new ContainerDialog.Builder()
                .setTitle("Reinstall")
                .setMessage("Reinstall the Google apps?")
                .setLeftText("Cancel")
                .setRightText("Reinstall")
                .setCancelable(false)
                .setLeftClickListener(d -> clicks.add("left"))
                .setRightClickListener(d -> {
                    clicks.add("right");
                    d.dismiss();
                })
                .build();
        dialog.show(activity.getSupportFragmentManager(), "FixGoogleAppDialog");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Reinstall the Google apps?", ((TextView) dialog.getView().findViewById(R.id.tv_message)).getText().toString());

        dialog.getLeftButton().performClick();
        assertTrue(dialog.getDialog().isShowing());
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.getDialog().isShowing());

        dialog.getRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("left", "right"), clicks);
        assertFalse(dialog.isAdded());
    }
}
