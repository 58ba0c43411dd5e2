/*
 * Gives each lifecycle-aware activity a goods pay listener that opens a pay-way popup and passes
 * the chosen payment to a BannerListener. getPayListener creates a PayHelper and registers it with
 * the activity lifecycle. Its create event builds the BannerListener and stores the pay listener
 * in a static map keyed by activity; its destroy event removes the entry and releases the
 * BannerListener. Later calls for the same activity reuse the stored listener. Both popup choices
 * pay with goods type 6, using pay method 1 or 2.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.galtenor.kxqp.gs.newappstore.Bean.AppGoodsBean;
import com.galtenor.kxqp.gs.newappstore.theme.BannerListener;
import com.galtenor.kxqp.gs.newappstore.ui.PayWayPopup;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.HashMap;

/**
 * 管理各种Activity携带的支付接口
 */
public class PayHandlerHelper {

    /**
     * Filled only by PayHelper.init and emptied by release, so an activity has an entry between
     * its create and destroy events.
     */
    private static final HashMap<Activity, BannerListener.GoodsPayListener> payListeners = new HashMap<>();

    private static void putListener(Activity activity, BannerListener.GoodsPayListener listener) {
        payListeners.put(activity, listener);
    }

    private static void removeListener(Activity activity) {
        payListeners.remove(activity);
    }

    @Nullable
    public static BannerListener.GoodsPayListener getPayListener(Context context) {
        final Activity activity = ActivityUtils.toActivity(context);
        if (ActivityUtils.isActivityFinished(activity)) {
            return null;
        }
        BannerListener.GoodsPayListener listener = payListeners.get(activity);
        // When no entry exists, the new helper's listener is returned directly. androidx replays
        // ON_CREATE to an observer added to an already created lifecycle, so init runs and stores
        // the listener for the next call.
        if (listener == null) {
            if (activity instanceof LifecycleOwner) {
                PayHelper payHelper = new PayHelper(activity);
                ((LifecycleOwner) activity).getLifecycle().addObserver(payHelper);
                listener = payHelper.getListener();
            } else {
                return null;
            }
        }
        return listener;
    }

    private static class PayHelper implements LifecycleObserver {
        private final Activity activity;
        private final BannerListener.GoodsPayListener payListener;
        private BannerListener mBannerListener;

        /**
         * The listener is built here so getListener can return it before init runs; the
         * BannerListener only exists from init until release.
         */
        public PayHelper(Activity activity) {
            this.activity = activity;
            this.payListener = createListener();
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        public void init() {
            this.mBannerListener = new BannerListener(activity);
            PayHandlerHelper.putListener(activity, payListener);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void release() {
            PayHandlerHelper.removeListener(activity);
            if (mBannerListener != null) {
                mBannerListener.release();
                mBannerListener = null;
            }
        }

        public BannerListener.GoodsPayListener getListener() {
            return payListener;
        }

        private BannerListener.GoodsPayListener createListener() {
            return new BannerListener.GoodsPayListener() {
                @Override
                public void onPay(GaltenorAppInfo info) {
                    // The bean is filled before the finished check; a finished activity gets no
                    // popup.
                    final AppGoodsBean bean = new AppGoodsBean();
                    bean.pkg = info.getAppPackageName();
                    bean.appName = info.appName;
                    bean.icon = info.getAppIconPath();
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return;
                    }
                    final Activity activity = PayHelper.this.activity;
                    showPayWays(activity, bean, info);
                }
            };
        }

        /**
         * Choice 1 pays with method 1. Choice 2 pays with method 2 only if the checked package is
         * installed, and shows a toast otherwise. Any other position does nothing, and both paying
         * branches stop when mBannerListener is null.
         */
        private void showPayWays(Activity activity, AppGoodsBean bean, GaltenorAppInfo info) {
            PayWayPopup payWayPopup = new PayWayPopup(activity, info);
            payWayPopup.setListener(new PayWayPopup.PayWaySelectListener() {
                @Override
                public void onPayWaySelected(View view, int pos) {
                    switch (pos) {
                        case 1:
                            bean.setPayMethod(1);
                            bean.setGoodsType(6);
                            if (mBannerListener == null) {
                                return;
                            }
                            mBannerListener.payGoods(bean);
                            break;
                        case 2:
                            if (GSUtil.isPackageInstalled(activity, "com.tencent.mm")) {
                                bean.setPayMethod(2);
                                bean.setGoodsType(6);
                                if (mBannerListener == null) {
                                    return;
                                }
                                mBannerListener.payGoods(bean);
                            } else {
                                String tips = ResourceUtil2.getString(activity, "share_sdk_not_install_wechat");
                                ToastUtil.showToast(activity, tips);
                            }
                            break;
                    }
                }
            });
            // The popup is shown anchored to the activity's content view.
            payWayPopup.show(activity.findViewById(android.R.id.content));
        }
    }
}
