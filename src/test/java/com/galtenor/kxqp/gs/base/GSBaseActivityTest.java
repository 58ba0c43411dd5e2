package com.galtenor.kxqp.gs.base;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

// The base screen's click rule: a second tap within 300 ms of the one before never reaches the screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class GSBaseActivityTest {

    @Test
    public void aTapRightAfterAnotherIsDropped() throws Exception {
        OpinionActivity form = Robolectric.buildActivity(OpinionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OpinionActivity.class)).setup().get();
        Thread.sleep(310);
        form.findViewById(R.id.commit_opinion).performClick();
        assertEquals(form.getString(R.string.opinion_content), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.commit_opinion).performClick();
        assertEquals("请勿连续点击", ShadowToast.getTextOfLatestToast());
        Thread.sleep(310);
        form.findViewById(R.id.commit_opinion).performClick();
        assertEquals(form.getString(R.string.opinion_content), ShadowToast.getTextOfLatestToast());
    }
}
