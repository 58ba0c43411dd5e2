package com.galtenor.kxqp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

// The manifest's application (KXQPApplication) is not in the build until the start's cycle compiles.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void buildsPathWithParamsInOrderAndDropsNullPairs() {
        UrlBuilder builder = new UrlBuilder();
        builder.setPath("/api/upgrade");
        builder.addParam("uid", "7");
        builder.addParam("channel", null);
        builder.addParam("ver", "3");
        assertEquals("/api/upgrade?uid=7&ver=3", builder.build());
    }

    @Test
    public void buildWithoutPathGivesNull() {
        UrlBuilder builder = new UrlBuilder();
        builder.addParam("uid", "7");
        assertNull(builder.build());
    }

    // A verified real name closes the form into the success panel (as RealNameGuard does on success); OK closes it.
    @Test
    @Config(application = com.galtenor.kxqp.KeyedApplication.class)
    public void verifiedRealNameShowsTheSuccessPanelWhoseOkCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RealNameAuthenticationDialogUtil util = RealNameAuthenticationDialogUtil.getInstance();
        util.showRealNameDialog(activity, false, null, null, null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView rules = dialog.findViewById(R.id.content_tv);
        String first = rules.getText().toString();
        // the form gets its rules (and its dismiss listener) once its fetches on the I/O pool end
        for (int i = 0; i < 400 && first.equals(rules.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        util.dismissDialog();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        TextView ok = dialog.findViewById(R.id.ensure);
        assertNotNull(((View) ok.getParent()).getBackground());
        assertEquals(activity.getString(R.string.ensure), ok.getText().toString());
        assertTrue(ok.getLayout().getHeight() <= ok.getHeight() - ok.getTotalPaddingTop() - ok.getTotalPaddingBottom());
        ok.performClick();
        assertFalse(dialog.isShowing());
    }
}
