/*
 * Takes the real-name details submitted while no user is logged in. If the fragment's launch view
 * model exists, it asks that model to verify them. It passes along a success task that holds the
 * fragment, the account bean and the tracking data needed to restart payment.
 */
package com.galtenor.kxqp.gs.ui.gaccount;

import com.galtenor.kxqp.bean.ShowLuckyDrawBean;
import com.galtenor.kxqp.util.RealNameAuthenticationDialogUtil;

import com.galtenor.kxqp.gs.data.PayParamExtraData;

public class DeviceRealNameCallback implements RealNameAuthenticationDialogUtil.VerifySubmitListener {
    final GAccountFragmentV2 fragment;
    final GGAccBean bean;
    final PayParamExtraData trackInfo;

    public DeviceRealNameCallback(GAccountFragmentV2 fragment, GGAccBean bean, PayParamExtraData trackInfo) {
        this.fragment = fragment;
        this.bean = bean;
        this.trackInfo = trackInfo;
    }

    @Override
    public void run() {

    }

    @Override
    public void onSubmit(String userName, String userID, ShowLuckyDrawBean luckyDrawBean) {
        // The request is skipped when the launch view model is null. In that case no success task
        // runs and payment is not restarted.
        if (fragment.launchViewModel != null) {
            fragment.launchViewModel.requestRealNameAuth(userName, userID,
                    new DeviceRealNameSuccessTask(this, luckyDrawBean));
        }
    }
}
