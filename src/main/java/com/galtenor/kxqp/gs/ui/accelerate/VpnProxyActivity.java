package com.galtenor.kxqp.gs.ui.accelerate;

import android.app.Activity;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

import com.galtenor.kxqp.gs.service.OurPlayVpnService;

/**
 * Starts the local VPN for a game installed on the device (apkFrom 2). It asks the user for the VPN
 * permission when the system needs it, starts OurPlayVpnService with "action_start_vpn" once it
 * is granted, and answers the caller with RESULT_OK, or RESULT_CANCELED when it was refused.
 */
public class VpnProxyActivity extends Activity {
    private static final int REQUEST_VPN_PERMISSION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent prepareIntent = VpnService.prepare(this);
        if (prepareIntent != null) {
            startActivityForResult(prepareIntent, REQUEST_VPN_PERMISSION);
        } else {
            onActivityResult(REQUEST_VPN_PERMISSION, RESULT_OK, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VPN_PERMISSION) {
            return;
        }
        if (resultCode == RESULT_OK) {
            Intent intent = new Intent(this, OurPlayVpnService.class);
            intent.setAction("action_start_vpn");
            startService(intent);
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
