/*
 * Gates a download behind purchase. When the app info describes a paid item that is not yet
 * bought, it sends a logged-out user to login or hands the app info to the pay listener; otherwise
 * it runs the fallback so the next step continues. The fallback is never run on the purchase path,
 * so the chain stops there.
 */
package com.galtenor.kxqp.bitmap.ui.download;

import android.content.Context;

import com.galtenor.kxqp.gs.newappstore.theme.BannerListener.GoodsPayListener;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.util.UserUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class BuyInterceptor implements Runnable{

    private Context context;
    private Runnable fallback;
    private GaltenorAppInfo appInfo;
    private GoodsPayListener purchaseHelper;

    public BuyInterceptor(Context context, GoodsPayListener purchaseHelper, GaltenorAppInfo appInfo, Runnable fallback) {
        this.context = context;
        this.fallback = fallback;
        this.purchaseHelper = purchaseHelper;
        this.appInfo = appInfo;
    }

    @Override
    public void run() {
        LogUtil.d("BuyAppIntercepter", " appInfo:" + appInfo);
        // All five conditions must hold for the purchase path to be taken; a null appInfo, a price
        // of 0 or an isBuy of 1 each drop straight to the fallback.
        if (appInfo != null
                && appInfo.downloadStatus == 0
                && appInfo.apkFrom == 2
                && appInfo.isBuy != 1
                && appInfo.price > 0) {
            //未登录
            if (!UserUtil.getInstance().isLogin(context)) {
                LogUtil.d("BuyAppIntercepter", "intercept() not login");
                RouterServices.accountRouter.invokeLogin(context);
                return;
            }
            //登录了
            purchaseHelper.onPay(appInfo);
        } else {
            if (fallback != null) {
                fallback.run();
            }
        }
    }
}
