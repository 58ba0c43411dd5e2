package com.galtenor.kxqp.gs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.community.helper.ThirdLinkClickListenerHelper;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.google.gson.Gson;
import com.mibelor.ggspace.main.ApkDownDialogActivity;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

// The download links dialog (a game's third-party links, opened from the download buttons) lists
// its links under the close button.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdLinkDialogTest {

    // Opened as the download buttons open it, on a phone with real text widths: both links show and a tap opens
    // the one tapped in the browser.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void bothLinksShowAndATapOpensIt() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ThirdLink first = new ThirdLink();
        first.url = "https://store.example/game/with/a/rather/long/path/to/its/download/page";
        ThirdLink second = new ThirdLink();
        second.url = "https://mirror.example/game";
        ThirdLinkClickListenerHelper.getThirdLinkCallback(host).onResult(Arrays.asList(first, second));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        RecyclerView links = dialog.findViewById(R.id.third_link_recycler);
        assertEquals(2, links.getChildCount());
        for (int i = 0; i < 2; i++) {
            View row = links.getChildAt(i);
            int[] at = new int[2];
            row.getLocationInWindow(at);
            assertTrue("row " + i + " at " + at[1] + ", " + row.getWidth() + "x" + row.getHeight(), row.getWidth() > 540
                    && row.getHeight() > 0 && row.getHeight() < 480 && at[1] + row.getHeight() <= window.getHeight());
        }
        links.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(second.url, opened.getDataString());
    }

    private static void layOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    // The links dialog's close and the APK download dialog (an ad with no button text) show a face.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theCloseAndDownloadButtonsShowAFace() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdLink link = new ThirdLink();
        link.url = "https://store.example/game";
        ThirdLinkDialog links = new ThirdLinkDialog(host, Collections.singletonList(link), null);
        links.show();
        layOut(links.getWindow().getDecorView());
        ImageView close = links.findViewById(R.id.close_btn);
        assertTrue(close.isShown() && close.getWidth() > 0 && close.getDrawable() != null);

        CombineRecommendBean.SubBean ad = new Gson().fromJson("{\"name\":\"Game\"}", CombineRecommendBean.SubBean.class);
        Bundle detail = new Bundle();
        detail.putParcelable("ad_detail", ad);
        ApkDownDialogActivity screen = Robolectric.buildActivity(ApkDownDialogActivity.class,
                new Intent().putExtra("splash_ad_detail", detail)).setup().get();
        ShadowLooper.idleMainLooper();
        DialogFragment download = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("plash");
        layOut(download.getDialog().getWindow().getDecorView());
        TextView button = download.getView().findViewById(R.id.tv_button_right);
        assertEquals(screen.getString(R.string.download), button.getText().toString());
        assertTrue(button.getWidth() > 0 && download.getView().findViewById(R.id.iv_chacha).getWidth() > 0);
    }
}
