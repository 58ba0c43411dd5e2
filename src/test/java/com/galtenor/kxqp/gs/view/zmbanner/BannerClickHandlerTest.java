package com.galtenor.kxqp.gs.view.zmbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.discover.detail.RecommendDetailActivity;
import com.galtenor.kxqp.gs.ui.opinion.OpinionActivity;
import com.galtenor.kxqp.ui.detail.article.ArticleDetailActivity;
import com.mibelor.ggspace.main.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import javax.imageio.ImageIO;

// A tap on a banner page opens the page its type names.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class BannerClickHandlerTest {

    private static BannerHelper.Item item(BannerHelper.Type type, String url) {
        BannerHelper.Item item = new BannerHelper.Item();
        item.id = "7";
        item.type = type;
        item.url = url;
        return item;
    }

    @Test
    public void eachTypeOpensItsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BannerHelper.Item> items = new ArrayList<>();
        items.add(item(BannerHelper.Type.WEB_VIEW, "https://example.invalid/p?id=123&x=1"));
        items.add(item(BannerHelper.Type.BANNER_RECOMMEND, null));
        items.add(item(BannerHelper.Type.ARTICLE_WITH_SHARE, "https://example.invalid/article/9"));
        BannerClickHandler handler = new BannerClickHandler(activity, items);

        // The web-content banner opens the topic whose id follows "?id=".
        handler.onBannerClick(0);
        Intent topic = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("123", topic.getStringExtra("media_id"));

        // The recommend banner opens the feedback form.
        handler.onBannerClick(1);
        assertEquals(OpinionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The shared-article banner opens the article with its url, from "banner".
        handler.onBannerClick(2);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("https://example.invalid/article/9", article.getStringExtra("url"));
        assertEquals("banner", article.getStringExtra("sourceFrom"));

        // A position past the end opens nothing.
        handler.onBannerClick(3);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    // The QR-code banner shows the picture it names on a panel with Close and Save picture, words whole; Close closes it.
    @Test
    public void qrCodeBannerShowsThePictureOnAPanelThatCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File picture = new File(activity.getCacheDir(), "qr.png");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        BannerHelper.Item item = item(BannerHelper.Type.SHARE_QR_CODE_DIALOG, null);
        item.deeplink = picture.getAbsolutePath();
        new BannerClickHandler(activity, Collections.singletonList(item)).onBannerClick(0);
        // Glide loads the picture on its own threads
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        ImageView qr = dialog.findViewById(R.id.bg_iv);
        assertNotNull(qr.getDrawable());
        assertNotNull(((View) qr.getParent()).getBackground());
        TextView save = dialog.findViewById(R.id.save_to_local);
        TextView close = dialog.findViewById(R.id.dismiss_btn);
        assertEquals(activity.getString(R.string.save_picture), save.getText().toString());
        assertEquals(activity.getString(R.string.close), close.getText().toString());
        for (TextView button : new TextView[]{save, close}) {
            assertTrue(button.getLayout().getHeight() <= button.getHeight() - button.getTotalPaddingTop() - button.getTotalPaddingBottom());
        }
        close.performClick();
        assertFalse(dialog.isShowing());
    }
}
