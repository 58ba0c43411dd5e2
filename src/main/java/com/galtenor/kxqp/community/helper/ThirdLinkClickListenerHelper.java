/*
 * Gives each live Activity one helper whose callback shows a dialog listing third-party links. The
 * helper is created on first request and stored in a static map, and it removes itself on
 * ON_DESTROY. A new result closes any open dialog before showing the next. Tapping a link closes
 * the dialog, checks the device clock, then reports the click and jumps to the link, possibly
 * after a time-error prompt.
 */
package com.galtenor.kxqp.community.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.bitmap.ui.download.TimeErrorInterceptor;
import com.galtenor.kxqp.ui.base.adapter.ItemClickListener;
import com.galtenor.kxqp.gs.dialog.ThirdLinkDialog;
import com.galtenor.kxqp.gs.download.ValueCallback2;
import com.galtenor.kxqp.gs.ui.medal.ContextUtils;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.TimeUtil;
import com.galtenor.kxqp.util.ThirdLinkJumper;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ThirdLinkClickListenerHelper {

    /**
     * Entries are removed only by the ON_DESTROY observer, so an Activity that never gets that
     * event stays referenced here.
     */
    private static final ConcurrentHashMap<Activity, ThirdLinkClickHelper> helpers = new ConcurrentHashMap<>();

    private static void removeHelper(Activity activity) {
        helpers.remove(activity);
    }

    /**
     * Returns null when the context does not resolve to an unfinished Activity, or when that
     * Activity is not a LifecycleOwner, so callers must handle null. Repeated calls for the same
     * Activity return the same callback instance.
     */
    public static ValueCallback2<List<ThirdLink>> getThirdLinkCallback(Context context) {
        Activity activity = ContextUtils.toActivity(context);
        if (ContextUtils.isActivityFinished(activity)) {
            return null;
        }
        ThirdLinkClickHelper helper = helpers.get(activity);
        if (helper == null) {
            if (activity instanceof LifecycleOwner) {
                helper = new ThirdLinkClickHelper(activity);
                ((LifecycleOwner)activity).getLifecycle().addObserver(helper);
                helpers.put(activity, helper);
            } else {
                return null;
            }
        }
        return helper.resultCallback;
    }

    private static class ThirdLinkClickHelper implements LifecycleObserver {

        private final Activity activity;

        public ThirdLinkClickHelper(Activity activity) {
            this.activity = activity;
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        public void release() {
            // The dialog is dismissed first so it does not outlive its Activity.
            dismissDialog();
            removeHelper(activity);
        }

        public final ValueCallback2<List<ThirdLink>> resultCallback = new ValueCallback2<List<ThirdLink>>() {
            @Override
            public void onResult(List<ThirdLink> thirdLinkList) {
                // Closing the previous dialog keeps at most one visible per Activity when results
                // arrive more than once.
                dismissDialog();
                dialog = new ThirdLinkDialog(activity, thirdLinkList, itemClickListener);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field stops dismissDialog from acting on a dialog that is
                        // already gone.
                        ThirdLinkClickHelper.this.dialog = null;
                    }
                });
                dialog.show();
            }
        };

        private void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        private ThirdLinkDialog dialog;


        /**
         * A null item is logged and ignored. Otherwise the dialog closes before the jump so it is
         * not left over the destination.
         */
        private final ItemClickListener<ThirdLink> itemClickListener = new ItemClickListener<ThirdLink>() {

            @Override
            public void onItemClick(View v, ThirdLink thirdLink, int position) {
                LogUtil2.d("ExBannerWebView", "setThirdLinkView onClick position:" + position + " data != null :" + (thirdLink != null));
                if (thirdLink == null) {
                    return;
                }
                //关闭弹窗
                dismissDialog();
                final Context context = v.getContext();
                final Runnable jumpRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtil2.d("ExBannerWebView", "setThirdLinkView onClick position:" + position + " thirdLink:" + thirdLink);
                        if (!TextUtils.isEmpty(thirdLink.pkgName)) {
                            // The position is reported one-based, and only when the link has a
                            // package name.
                            StatisticsManager2.getInstance().reportClick(context, thirdLink.pkgName, thirdLink.sourceFromMarket, null, position + 1, 2);
                        }
                        //执行跳转
                        ThirdLinkJumper.jumpThirdLink(thirdLink, context, "ExBannerWebView");
                    }
                };
                // The jump is delayed only when the device time is wrong, the network is connected
                // and the user has not turned off the notice. In that case TimeErrorInterceptor
                // receives jumpRunnable to run later. In every other case the jump runs at once.
                if (!TimeUtil.isTimeCorrect(context)) {
                    boolean noNotice = SharedPrefsHelper.open(context, "global_config").getBoolean("sp_disable_time_error_not_notice", false);
                    if (NetworkStateUtils.isNetworkConnected(context) && !noNotice) {
                        TimeErrorInterceptor timeErrorInterceptor = new TimeErrorInterceptor(context, jumpRunnable);
                        timeErrorInterceptor.run();
                    } else {
                        jumpRunnable.run();
                    }
                } else {
                    jumpRunnable.run();
                }
            }
        };
    };
}
