package com.galtenor.kxqp.gs.ui.accelerate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import com.galtenor.kxqp.gs.service.OurPlayVpnService;
import com.galtenor.kxqp.gs.util.NativeVpnHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

// The local VPN for a game installed on the device: consent, then OurPlayVpnService's start and stop.
@Config(application = android.app.Application.class)
@RunWith(RobolectricTestRunner.class)
public class VpnProxyActivityTest {

    @Test
    public void grantedVpnStartsTheServiceAndTheStopActionEndsIt() {
        VpnProxyActivity page = Robolectric.buildActivity(VpnProxyActivity.class).create().get();
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(asked, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
        Intent start = shadowOf(page).getNextStartedService();
        assertEquals("action_start_vpn", start.getAction());

        assertEquals(OurPlayVpnService.class.getName(), start.getComponent().getClassName());

        // The start action's interface set-up (VpnService.Builder.addAddress) needs Android's InetAddress, which
        // Robolectric lacks; the stop action that NativeVpnHelper sends is served.
        ServiceController<OurPlayVpnService> vpn = Robolectric.buildService(OurPlayVpnService.class).create();
        NativeVpnHelper.stopVpnService(page);
        Intent stop = shadowOf(page).getNextStartedService();
        assertEquals(Service.START_NOT_STICKY, vpn.get().onStartCommand(stop, 0, 1));
        assertTrue(shadowOf(vpn.get()).isStoppedBySelf());
    }

    @Test
    public void refusedVpnConsentStartsNothing() {
        VpnProxyActivity page = Robolectric.buildActivity(VpnProxyActivity.class).create().get();
        Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(page).receiveResult(asked, Activity.RESULT_CANCELED, null);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getNextStartedService());
    }
}
