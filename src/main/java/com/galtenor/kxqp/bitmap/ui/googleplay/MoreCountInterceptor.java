/*
 * Gates the chain on the unlimited-count privilege in one of two modes fixed at construction. A
 * false runStep result stops the chain with true; anything else proceeds with the unchanged info.
 */
package com.galtenor.kxqp.bitmap.ui.googleplay;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.gs.vip.UnlimitedCountPrivilege;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class MoreCountInterceptor implements Interceptor2<GaltenorAppInfo> {

    /**
     * 按VIP状态拦截
     */
    final static int MODE_VIP = 1;
    /**
     * 按照下载数拦截
     */
    final static int MODE_DOWNLOAD = 2;
    private Context context;

    /**
     * 拦截模式
     */
    private int mode = MODE_VIP;
    /**
     * 按照下载数拦截时的统计数
     */
    private int count = 0;

    public MoreCountInterceptor(Context context) {
        // Defaults to VIP mode; count is read only in download mode.
        this(context, MODE_VIP, 0);
    }

    public MoreCountInterceptor(Context context, int mode, int count) {
        this.context = context;
        this.mode = mode;
        this.count = count;
    }

    @Override
    public boolean intercept(Chain<GaltenorAppInfo> chain) {
        Log.d("MoreCountInterceptor", String.format("MoreCountInterceptor/intercept:thread(%s)",
                Thread.currentThread().getName()));
        // Starts true, so an unknown mode proceeds. In download mode runStep is consulted only
        // once isAfterUnlimited(count) holds; if that is false, the chain proceeds without calling
        // runStep.
        boolean exist = true;
        switch (mode) {
            case MODE_VIP:
                UnlimitedCountPrivilege unlimitedCountPrivilege = new UnlimitedCountPrivilege(context);
                if (!unlimitedCountPrivilege.runStep()) {//vip无效，拦截
                    exist = false;
                }
                break;
            case MODE_DOWNLOAD:
                // Uses the two-argument constructor with 0, unlike VIP mode.
                unlimitedCountPrivilege = new UnlimitedCountPrivilege(context, 0);
                if (unlimitedCountPrivilege.isAfterUnlimited(count)) {
                    exist = unlimitedCountPrivilege.runStep();
                }
                break;
        }
        if (!exist) {
            return true;
        }
        return chain.proceed(chain.getInfo());
    }
}
