package com.galtenor.kxqp.gs.ui.make_money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.ggspace.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// The make-money page's share button opens the share sheet (make_money_share_v2), whose targets
// name themselves and hand the tap to the page.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-xxhdpi")
public class MakeMoneyFragmentV2Test {

    @Test
    public void shareSheetNamesItsTargetsAndWeChatTellsItIsMissing() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MakeMoneyFragmentV2 page = new MakeMoneyFragmentV2();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ShadowLooper.idleMainLooper();

        page.getView().findViewById(R.id.btn_one_key_share).performClick();
        PopupWindow sheet = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        View content = sheet.getContentView();
        int[] ids = {R.id.btn_share_weixin, R.id.btn_share_monments, R.id.btn_share_qq, R.id.btn_share_qq_zone,
                R.id.btn_weibo, R.id.btn_link, R.id.btn_cancel};
        int[] words = {R.string.share_wechat, R.string.share_moments, R.string.share_qq, R.string.share_qzone,
                R.string.share_weibo, R.string.share_link_copy, R.string.cancel};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(host.getString(words[i]), ((TextView) content.findViewById(ids[i])).getText().toString());
        }

        content.findViewById(R.id.btn_share_weixin).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(host.getString(R.string.share_sdk_not_install_wechat), ShadowToast.getTextOfLatestToast());
    }
}
