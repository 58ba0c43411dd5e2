package com.galtenor.kxqp.gs.ui.gaccount.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtenor.kxqp.KeyedApplication;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.mibelor.ggspace.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

// The free Google-account offer page: started by its intent it asks the server for the offer; a failed
// answer offers a retry and keeps paying off, an offer with places left enables paying and shows the account.
@Config(application = KeyedApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ReceiveAccountActivityTest {

    @Before
    public void setUp() {
        // The offer's server is this machine, where nothing listens.
        ServerUrls.apiHost = "http://127.0.0.1:9/";
    }

    @Test
    public void failedLoadOffersRetryAndAnOfferEnablesPaying() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });  // the start's own network work
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveAccountActivity.class);
        ReceiveAccountActivity activity = Robolectric.buildActivity(ReceiveAccountActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        View retry = activity.findViewById(R.id.rl_try);
        for (int i = 0; i < 100 && (retry == null || retry.getVisibility() != View.VISIBLE); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            retry = activity.findViewById(R.id.rl_try);
        }
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertFalse(activity.findViewById(R.id.btn_pay).isEnabled());

        ReceiveAccountFragment page = (ReceiveAccountFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_content);
        ReceiveBean offer = new ReceiveBean();
        offer.allow = true;
        offer.limit = 3;
        offer.account = Collections.singletonList("player@gmail.com");
        page.hideLoading();
        page.setUpData(true, offer);

        assertTrue(activity.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("player@gmail.com", ((TextView) activity.findViewById(R.id.tv_my_account)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_voucher).getVisibility());
    }
}
