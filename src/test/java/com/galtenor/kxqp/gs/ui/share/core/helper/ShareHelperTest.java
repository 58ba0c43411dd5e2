package com.galtenor.kxqp.gs.ui.share.core.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.gs.bean.ShareGameBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

// The share action of the game, article and video pages (ShareHelper.shareTo with the game's share data).
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest {
    private final List<String> outcomes = new ArrayList<>();

    private ShareHelper helper(Activity activity) {
        ShareHelper helper = ShareHelper.instance(activity);
        helper.setCallBack(new ShareHelper.Callback() {
            @Override public void onShareStart(SocializeMedia media) { }
            @Override public void onShareComplete(SocializeMedia media, int stCode, Bundle data) { outcomes.add(media + " " + stCode); }
            @Override public void onDismiss(SocializeMedia media) { }
        });
        return helper;
    }

    private static ShareGameBean game() {
        return JsonUtil.parseShareGameBean("{\"title\":\"Star Runner\",\"description\":\"Run through the stars\","
                + "\"ratingValue\":\"4.5\",\"ratingCount\":\"120\",\"link\":\"https://game.example/star\","
                + "\"title_pic\":\"https://img.example/star.png\",\"lib\":\"1\","
                + "\"pic\":{\"gamepic0\":\"a\",\"gamepic1\":\"b\",\"gamepic2\":\"c\"}}");
    }

    @Test
    public void moreShareOpensTheSystemSheetWithTheRatedTitleAndTheTrackedLinkInTheText() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        helper(page).shareTo(SocializeMedia.MORESHARE, game());
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Star Runner【评分:4.5,评论人数120】", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Run through the stars https://game.example/star?utm_source=MORESHARE", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[MORESHARE 200]", outcomes.toString());
    }

    @Test
    public void aPlatformThatCannotShareReportsAFailureAndOpensNothing() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        helper(page).shareTo(SocializeMedia.QQ, game());
        ShadowLooper.idleMainLooper();

        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertEquals("[QQ 202]", outcomes.toString());
    }
}
