package com.galtenor.kxqp.gs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.ui.combine_recomend.model.CombineRecommendBean;
import com.google.gson.Gson;
import com.mibelor.ggspace.main.ApkDownDialogActivity;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

// The download links dialog (a game's third-party links, opened from the download buttons) lists
// its links under the close button.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdLinkDialogTest {

    @Test
    public void theDialogListsItsLinks() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ThirdLink link = new ThirdLink();
        link.url = "https://store.example/game";
        ThirdLinkDialog dialog = new ThirdLinkDialog(host, Collections.singletonList(link), null);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        assertTrue(root.findViewById(R.id.link_title).getHeight() > 0);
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
