package com.galtenor.kxqp.gs.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.viewpager.widget.ViewPager;

import com.galtenor.kxqp.gs.bean.InviteCardBean;
import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

// The poster share screen: a signed-out user has no invite card and is told so; a loaded card
// becomes a page whose poster (the card's share QR code) is built and kept for sharing.
@RunWith(RobolectricTestRunner.class)
@Config(application = com.galtenor.kxqp.KeyedApplication.class)
public class PosterActivityTest {

    @Test
    public void cardsLoadIntoPagesWithTheirPoster() throws Exception {
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.have_no_invited_app), ShadowToast.getTextOfLatestToast());

        InviteCardBean card = new InviteCardBean();
        card.setPhpLink("http://127.0.0.1:9/share/index.html");
        card.setSummary("Invite friends");
        activity.onSuccess(Collections.singletonList(card));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && activity.getCurrentBitmap() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertNotNull(activity.getCurrentBitmap());
    }
}
