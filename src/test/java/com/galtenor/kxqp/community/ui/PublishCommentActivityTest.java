package com.galtenor.kxqp.community.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.community.model.entity.CreateCommentResult;
import com.galtenor.kxqp.community.model.entity.PrizeInfo;
import com.galtenor.kxqp.community.widgets.dialog.DialogActivity;
import com.galtenor.kxqp.community.widgets.dialog.PrePublishCommentDialog;
import com.mibelor.ggspace.main.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The app comment editor as the comment invitation opens it (PublishCommentActivity.start).
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PublishCommentActivityTest {

    @Test
    public void anEmptyCommentAndThenAGuestsCommentAreRefused() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PublishCommentActivity.start(caller, 7, 11, "Game", "com.example.game", "", "", "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PublishCommentActivity editor = Robolectric.buildActivity(PublishCommentActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        editor.findViewById(R.id.btn_publish).performClick();
        assertEquals(editor.getString(R.string.please_input_comment), ShadowToast.getTextOfLatestToast());

        ((EditText) editor.findViewById(R.id.et_comment)).setText("fun to play");
        Thread.sleep(350); // GSBaseActivity refuses a second click within 300 ms (System.currentTimeMillis)
        editor.findViewById(R.id.btn_publish).performClick();
        assertEquals(editor.getString(R.string.comment_not_login), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    // After a first comment, a user already signed up is offered the frame to wear; the join offer is for the others.
    @Test
    public void firstReviewPrizesOfferASignedUpUserOnlyTheWearButton() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CreateCommentResult result = new CreateCommentResult();
        result.hasSignUp = true;
        result.getPrize = new PrizeInfo();
        result.getPrize.id = 3;
        DialogActivity.startAppCommentPrizes(caller, result);
        Robolectric.buildActivity(DialogActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        Dialog prizes = ShadowDialog.getLatestDialog();
        assertTrue(prizes.findViewById(R.id.btn_wear).isShown());
        assertFalse(prizes.findViewById(R.id.btn_join).isShown());
        assertFalse(prizes.findViewById(R.id.rv_prizes).isShown());
    }

    // A user not signed up whose prize list came back empty still gets the dialog, with its join offer.
    @Test
    public void firstReviewPrizesOpenWithAnEmptyPrizeList() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CreateCommentResult result = new CreateCommentResult();
        result.getPrize = new PrizeInfo();
        result.getPrize.id = 3;
        result.willGetPrize = new ArrayList<>();
        DialogActivity.startAppCommentPrizes(caller, result);
        Robolectric.buildActivity(DialogActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();

        Dialog prizes = ShadowDialog.getLatestDialog();
        assertTrue(prizes.findViewById(R.id.btn_join).isShown());
        assertFalse(prizes.findViewById(R.id.btn_wear).isShown());
    }

    // The notice AppCommentFragment shows before a first comment (its login check passes no one here: the real-name
    // flag is read with the hidden key): the rules on a panel, Got it a button with its whole word that closes it
    // and goes on.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theNoticeBeforeAFirstCommentIsAPanelWhoseGotItGoesOn() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        boolean[] wentOn = new boolean[1];
        Dialog notice = new PrePublishCommentDialog(host, () -> wentOn[0] = true);
        notice.show();
        ShadowLooper.idleMainLooper();
        assertNotNull(((View) notice.findViewById(R.id.tv_agreement).getParent()).getBackground());
        TextView gotIt = notice.findViewById(R.id.btn_i_know);
        assertEquals(host.getString(R.string.i_know), gotIt.getText().toString());
        assertTrue(gotIt.getHeight() + " for a line of " + gotIt.getLineHeight(), gotIt.getHeight() - gotIt.getCompoundPaddingTop()
                - gotIt.getCompoundPaddingBottom() >= gotIt.getLineHeight());

        gotIt.performClick();
        assertFalse(notice.isShowing());
        assertTrue(wentOn[0]);
    }
}
