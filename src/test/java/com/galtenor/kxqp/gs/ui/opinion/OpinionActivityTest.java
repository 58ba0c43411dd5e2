package com.galtenor.kxqp.gs.ui.opinion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The feedback form, opened as the ranking list's "feedback" entry opens it; submit checks the text and the QQ number.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class OpinionActivityTest {

    private OpinionActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpinionActivity.class);
        intent.putExtra("title", "rank_feed_back");
        intent.putExtra("gameLib", "com.example.game");
        intent.putExtra("appName", "Example");
        return Robolectric.buildActivity(OpinionActivity.class, intent).setup().get();
    }

    // The base screen drops a click that comes within 300 ms of the one before.
    private String submit(OpinionActivity form, String text, String qq) throws InterruptedException {
        ((EditText) form.findViewById(R.id.edit_opinion)).setText(text);
        ((TextView) form.findViewById(R.id.edit_qq)).setText(qq);
        Thread.sleep(310);
        form.findViewById(R.id.commit_opinion).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitAsksForTheProblemThenForAValidQqNumber() throws Exception {
        OpinionActivity form = open();
        assertEquals(form.getString(R.string.rank_feed_back), ((TextView) form.findViewById(R.id.title)).getText().toString());

        assertEquals(form.getString(R.string.opinion_content), submit(form, "", "12345"));
        assertEquals(form.getString(R.string.opinion_qq), submit(form, "It crashes", ""));
        assertEquals(form.getString(R.string.opinion_right_qq), submit(form, "It crashes", "1234"));
        assertEquals(form.getString(R.string.opinion_right_qq), submit(form, "It crashes", "12a45"));
        assertFalse(form.isFinishing());
    }
}
