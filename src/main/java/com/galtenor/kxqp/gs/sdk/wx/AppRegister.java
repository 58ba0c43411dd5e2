/*
 * On any broadcast it receives, creates a WeChat API object, registers the app under
 * ShareHelper.WECHAT_APPID and logs that it did so.
 */
package com.galtenor.kxqp.gs.sdk.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        //将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context,null);
		api.registerApp(ShareHelper.WECHAT_APPID);
		LogUtil2.d("AppRegister","wx register!");
	}
}
