package com.galtenor.kxqp.task.model;

import com.galtenor.kxqp.gs.bean.PayChannelItem;

import java.util.List;

/**
 * The pay channels a Google account purchase supports.
 */
public class BuyGoogleAccountSupportPayResult {
    public List<PayChannelItem> payList;

    @Override
    public String toString() {
        return "BuyGoogleAccountSupportPayResult{payList=" + payList + '}';
    }
}
