package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The in-game prompt (the game start's resource download asks through it) shows its message with
// its buttons, which the dialog finds inside its prompt area.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InsideGameDialogTest {

    @Test
    public void thePromptShowsItsMessageAndButtons() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InsideGameDialog dialog = new InsideGameDialog.Builder().setTitle("Download")
                .setMessage("Resources are needed").setConfirmText("Yes").setCancelText("No").build();
        dialog.show(host.getSupportFragmentManager(), "prompt");
        ShadowLooper.idleMainLooper();
        View prompt = dialog.getView().findViewById(R.id.layout_prompt);
        assertEquals("Resources are needed", ((TextView) prompt.findViewById(R.id.tv_prompt)).getText().toString());
        assertTrue(prompt.findViewById(R.id.btn_confirm).isShown());
    }
}
