/*
 * Shows a proxy region dialog for a host app each time the window gains focus and finishes when
 * that dialog is dismissed. The host package comes from an intent extra in onCreate or
 * onNewIntent; when it is empty, the last launched package saved in shared preferences is used. On
 * an io thread, the app's extra settings decide which city ids to exclude. showProxyDialog or
 * showDefaultDialog then builds the dialog on the main thread.
 */
package com.galtenor.kxqp.gs.out;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.acl.ProxyConfig;
import com.galtenor.kxqp.gs.bean.AppAreaBean;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.bean.ReginBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SwitchProxyActivity extends Activity {

    private Context context;
    /**
     * Holds the package from the last intent that carried a non-empty extra; an intent without one
     * leaves the earlier value.
     */
    private String hostPkg;
    /**
     * Built by initPageDes before any dialog exists and passed to each dialog through setPageDes.
     */
    public PageDes pageDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context=this;
        initPageDes();
        updateHostPackage(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An instance that is already running gets new intents here, so the host package is
        // refreshed without recreating the activity.
        updateHostPackage(intent);
    }

    private void updateHostPackage(Intent intent){
        if(intent!=null) {
            String pkg =  intent.getStringExtra("key_host_app_pkg");
            if (!TextUtils.isEmpty(pkg)) {
                hostPkg = pkg;
                LogUtil2.d("SwitchProxyActivity", " mCurrentHostPkg:" + pkg);
            }
        }
    }

    private void initPageDes(){
        pageDes=new PageDes();
        pageDes.firstPage="游戏内";
    }

    /**
     * Called from the io thread. isDestroyed exists only from API 17, so older devices skip the
     * check. The dialog is created inside the main-thread runnable because views must be built
     * there.
     */
    private synchronized void showProxyDialog(final HashSet<String> excludedIds) {
        if(Build.VERSION.SDK_INT >= 17){
            //noinspection RedundantIfStatement
            if(this.isDestroyed()){
                //activity is already destroyed.
                return;
            }
        }
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                final SwitchProxyDialog m = new SwitchProxyDialog(context,hostPkg);
                m.setPageDes(pageDes);
                m.setExcludedIds(excludedIds);
                // Dismissing the dialog by any means finishes the activity.
                m.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                Configuration configuration = context.getResources().getConfiguration();; //获取设置的配置信息
                int ori = configuration.orientation; //获取屏幕方向
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                // In landscape the dialog is set to half the screen width, for example 1200 px on
                // a 2400 px wide screen; portrait keeps the dialog's own width.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                    m.setDialogWidth((int) (screenWidth * 0.5));
                }
                try {
                    m.show();
                }catch (WindowManager.BadTokenException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as showProxyDialog, but with no exclusion set.
     */
    private synchronized void showDefaultDialog() {
        if(Build.VERSION.SDK_INT >= 17){
            //noinspection RedundantIfStatement
            if(this.isDestroyed()){
                //activity is already destroyed.
                return;
            }
        }

        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                final SwitchProxyDialog m = new SwitchProxyDialog(context,hostPkg);
                m.setPageDes(pageDes);
                m.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                Configuration configuration = context.getResources().getConfiguration();; //获取设置的配置信息
                int ori = configuration.orientation; //获取屏幕方向
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                    m.setDialogWidth((int) (screenWidth * 0.5));
                }
                try {
                    m.show();
                }catch (WindowManager.BadTokenException e){
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    // If neither the host package nor the saved value exists, an empty package is
                    // looked up.
                    String pkg = !TextUtils.isEmpty(hostPkg) ? hostPkg : SharedPrefsHelper.open(context, "last_app_and_count").getString("lastLaunch", "");
                    AppExtraBean bean = AppRepository.getInstance(context).getAppExtra(pkg);
                    // With no extra record, flow drops to the default dialog.
                    if (bean != null) {
                        List<String> blackListIp = bean.getBlackListIp();
                        HashSet<String> finalBlackIdSet = new HashSet<>();
                        AppAreaBean appAreaBean = JsonUtil.parseAppAreaBean(bean.getProxyArea());
                        String cityJson = SharedPrefsHelper.open(context, "sp_city_config").getString("sp_city_config", "");
                        List<CityBean> cityBeans = JsonUtil.parseCityBeans(cityJson, true);
                        Map<String, List<ReginBean>> map = ProxyConfig.getInstance().getLoadTargets();
                        List<String> selectIds = new ArrayList<>();
                        // The allowed ids are gathered from the s1 and s2 lists of both the common
                        // and the vip config, each taken only when non-empty.
                        if(appAreaBean.commonConfig != null) {
                            if(!ListUtil.isEmpty(appAreaBean.commonConfig.s1)) {
                                selectIds.addAll(appAreaBean.commonConfig.s1);
                            }
                            if(!ListUtil.isEmpty(appAreaBean.commonConfig.s2)) {
                                selectIds.addAll(appAreaBean.commonConfig.s2);
                            }
                        }
                        if(appAreaBean.vipConfig != null) {
                            if(!ListUtil.isEmpty(appAreaBean.vipConfig.s1)) {
                                selectIds.addAll(appAreaBean.vipConfig.s1);
                            }
                            if(!ListUtil.isEmpty(appAreaBean.vipConfig.s2)) {
                                selectIds.addAll(appAreaBean.vipConfig.s2);
                            }
                        }
                        // When any allowed ids exist, each configured city outside them is
                        // excluded: with allowed ids A and B and cities A, B and C, only C is
                        // excluded. An empty list excludes nothing at this step.
                        if (!ListUtil.isEmpty(selectIds)) {
                            HashSet<String> selectQ = new HashSet<>(selectIds);
                            for (CityBean cityBean : cityBeans) {
                                if (!selectQ.contains(cityBean.getId())) {
                                    finalBlackIdSet.add(cityBean.getId());
                                }
                            }
                        }
                        // A city is also excluded when any region listed for it in the proxy load
                        // targets has an ip in the app's blacklist. Cities with no region entry
                        // are not affected.
                        if (blackListIp != null && blackListIp.size() > 0) {
                            HashSet<String> blackSet = new HashSet<>(blackListIp);
                            if (map != null && !map.isEmpty()) {
                                for (CityBean cityBean : cityBeans) {
                                    List<ReginBean> reginBeans = map.get(cityBean.getId());
                                    if (!ListUtil.isEmpty(reginBeans)) {
                                        for (ReginBean reginBean : reginBeans) {
                                            if (blackSet.contains(reginBean.ip)) {
                                                finalBlackIdSet.add(cityBean.getId());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (finalBlackIdSet.size() > 0) {
                            showProxyDialog(finalBlackIdSet);
                            // Returning here skips the default dialog once the exclusion dialog
                            // has been queued.
                            return;
                        }
                    }
                    // Reached when there is no extra record or when neither step excluded any
                    // city.
                    showDefaultDialog();
                }
            });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
