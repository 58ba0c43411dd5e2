/*
 * Subclasses the shared WeChat entry activity and supplies only the app id constant held by
 * ShareHelper.
 */
package com.galtenor.kxqp.gs.ui.share.wxapi;

import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.ui.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public String getAppId() {
        return ShareHelper.WECHAT_APPID;
    }
}
