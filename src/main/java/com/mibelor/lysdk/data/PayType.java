/*
 * Gson model that reads a payType bit mask and turns it into payment platform objects.
 */
package com.mibelor.lysdk.data;

import com.mibelor.lysdk.app.vo.ALiPay;
import com.mibelor.lysdk.app.vo.WXPay;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PayType {
    @SerializedName("payType")
    public int payType;

    @Override
    public String toString() {
        return "PayType{" +
                "payType=" + payType +
                '}';
    }

    /**
     * Bit 0x01 adds ALiPay and bit 0x02 adds WXPay, in that order; for example, 3 gives both and 2
     * gives only WXPay.
     */
    public List<Pay> getAvailablePlatforms() {
        List<Pay> platforms = new ArrayList<>();
        if ((payType & 0x01) == 0x01) {
            ALiPay alipayPlatform = new ALiPay();
            platforms.add(alipayPlatform);
        }
        if ((payType & 0x02) == 0x02) {
            WXPay wxPayPlatform = new WXPay();
            platforms.add(wxPayPlatform);
        }
        return platforms;
    }

    public boolean isDisabled() {
        // Higher bits are ignored, so 4 counts as disabled and yields an empty list.
        return (payType & 0x03) == 0x00;
    }
}
