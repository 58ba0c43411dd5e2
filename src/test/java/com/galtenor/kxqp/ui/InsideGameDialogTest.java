package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.bitmap.ui.RxBus;
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction;
import com.galtenor.kxqp.gs.launch.function.MoveResourceFunction2;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import kotlin.Unit;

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

    // A second show before the first has put the prompt up (two steps of the game start asking at once) keeps the
    // one prompt on the screen.
    @Test
    public void showingTwiceBeforeThePromptIsUpKeepsOnePrompt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InsideGameDialog dialog = new InsideGameDialog.Builder().setMessage("Resources are needed").setConfirmText("Yes").build();
        dialog.show(host.getSupportFragmentManager(), "prompt");
        dialog.show(host.getSupportFragmentManager(), "prompt");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(1, host.getSupportFragmentManager().getFragments().size());
    }

    // The game start's data-permission step asks through the prompt: its title heads the message,
    // which names the app that needs the access.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theDataPermissionPromptHasItsTitleAboveTheNamedMessage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InsideGameDialog dialog = new InsideGameDialog();
        new MoveResourceFunction2.DataPermissionDialog(dialog).showDialog(host, "com.example.game",
                new MoveResourceFunction.ResourceGroup("data"), (uri, group) -> Unit.INSTANCE);
        ShadowLooper.idleMainLooper();
        View root = dialog.getDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        int[] title = new int[2];
        int[] message = new int[2];
        TextView titleView = root.findViewById(R.id.prompt_title);
        TextView messageView = root.findViewById(R.id.tv_prompt);
        titleView.getLocationInWindow(title);
        messageView.getLocationInWindow(message);
        assertTrue("title at " + title[1] + ", message at " + message[1],
                titleView.isShown() && title[1] + titleView.getHeight() <= message[1]);
        assertTrue(messageView.getText().toString(), messageView.getText().toString().contains(host.getString(R.string.app_name)));
    }

    // With real text widths at phone size, the data-permission step's Allow has room in the prompt; a tap asks for the
    // game's data folder, and the folder granted goes back to the launch.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void allowOnTheDataPermissionPromptHandsTheGrantedFolderToTheLaunch() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InsideGameDialog dialog = new InsideGameDialog();
        Uri[] granted = new Uri[1];
        new MoveResourceFunction2.DataPermissionDialog(dialog).showDialog(host, "com.example.game",
                new MoveResourceFunction.ResourceGroup("data"), (uri, group) -> {
                    granted[0] = uri;
                    return Unit.INSTANCE;
                });
        ShadowLooper.idleMainLooper();
        View window = dialog.getDialog().getWindow().getDecorView();
        Button allow = window.findViewById(R.id.btn_confirm);
        int[] at = new int[2];
        allow.getLocationInWindow(at);
        assertTrue("Allow " + allow.getWidth() + "x" + allow.getHeight() + " at " + at[1], allow.getWidth() > 200
                && allow.getHeight() > 0 && at[1] + allow.getHeight() <= window.getHeight());
        assertEquals(host.getString(R.string.permission_grant_ok), allow.getText().toString());

        allow.performClick();
        assertEquals(999, shadowOf(host).getNextStartedActivityForResult().requestCode);
        Uri folder = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata%2Fcom.example.game");
        RxBus.getInstance().post(new MoveResourceFunction.PermissionResult(new Intent().setData(folder)));
        assertEquals(folder, granted[0]);
    }
}
