/*
 * Sends report data to the server: reportData posts a Report's map to its url and adds app-install
 * flags for type 0, and reportCode turns a response with code 111 into a cancel-order post built
 * from the held view model's default request parameters. One shared instance keeps the application
 * context and a weak reference to the latest StubViewModel passed to getInstance. Each post is
 * sent once, and its response is only logged.
 */
package com.mibelor.lysdk.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mibelor.lysdk.task.ApiResponse;
import com.mibelor.lysdk.base.FinishListener;
import com.mibelor.lysdk.data.Order;
import com.mibelor.lysdk.data.Report;
import com.mibelor.lysdk.engine.StubViewModel;
import com.galtenor.kxqp.gs.util.GSUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * description 主要用于处理各种上报
 */
public class ReportManager {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ReportManager instance;
    private final Context context;
    /**
     * Held weakly so this long-lived instance does not keep a view model alive; once it has been
     * collected, reportCancelPay falls back to an empty map.
     */
    private WeakReference<StubViewModel> viewModelRef;

    private ReportManager(Context context, StubViewModel viewModel) {
        // Prefers the application context, since the shared instance outlives any activity passed
        // in.
        if (context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        if (viewModelRef == null) {
            viewModelRef = new WeakReference<>(viewModel);
        } else {
            if (viewModelRef.get() != viewModel) {
                viewModelRef = new WeakReference<>(viewModel);
            }
        }
    }

    /**
     * Only the first call's context is used. Later calls return the existing instance, and a
     * non-null view model passed to them replaces the one held.
     */
    public static ReportManager getInstance(Context context, StubViewModel viewModel) {
        if (instance == null) {
            synchronized (ReportManager.class) {
                if (instance == null) {
                    instance = new ReportManager(context, viewModel);
                }
            }
        }
        if (viewModel != null && instance.viewModelRef.get() != viewModel) {
            instance.viewModelRef = new WeakReference<>(viewModel);
        }
        return instance;
    }

    /**
     * 具体的上报数据处理.
     *
     * @param report 要上报的数据
     */
    public void reportData(Report report) {
        Log.d("lysdk", "report type :" + report.getType());
        Map<String, String> dataMap = report.getData();
        if (report.getType() == 0) { //处理env.
            // Writes into the Report's own map, which is the builder's map, so these keys are
            // visible to any other holder of it; each value is "1" or "0".
            dataMap.put("installAlipay", String.valueOf(isAlipayInstalled(context)));
            dataMap.put("installWechat", String.valueOf(isWechatInstalled(context)));
        }
        postToServer(report.getUrl(), dataMap);
    }

    /**
     * 主要用于根据相应code取决定是否需要上报（错误信息）
     *
     * @param response api response code.
     */
    public void reportCode(ApiResponse<?> response) {
        Log.d("lysdk", "report code :" + response.getCode());
        // Any other code is only logged.
        if (response.getCode() == 111) {
            reportCancelPay(response);
        }
    }

    private void reportCancelPay(ApiResponse<?> response) {
        Object o = response.getData();
        if (o != null) {
            // The response data must be an Order; anything else throws ClassCastException here.
            Order order = (Order) o;
            Map<String, String> data;
            if (viewModelRef == null || viewModelRef.get() == null) {
                data = new HashMap<>();
                Log.w("lysdk", "reportCancelPay fail mViewModel is null");
            } else {//复用原本的上报参数
                data = viewModelRef.get().getRequest().getDefault();
            }
            // With no view model the post carries only these two keys; otherwise they are added to
            // the view model's default parameters.
            data.put("order", order.orderCode);
            data.put("orderNo", order.orderNo);
            postToServer("order-api/cancel-order", data);
        } else {
            Log.w("lysdk", "reportCancelPay fail response data is null");
        }
    }

    private void postToServer(final String url, Map<String, String> params) {
        ApiRequest<String> request = new ApiRequest<String>(url, params) {
        };
        request.setFinishListener(new FinishListener() {
            @Override
            public void onFinish(ApiResponse<?> response) {
                // The response is only logged; a failed post is neither retried nor passed back to
                // the caller.
                Log.d("lysdk", "reportToServer : " + url + " response : " + response);
            }
        }).executeImmediate();
    }


    private int isAlipayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed activity handles this scheme, which
        // yields 0.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        boolean b = componentName != null;
        return b ? 1 : 0;
    }

    private int isWechatInstalled(Context context) {
        // Returns 1 or 0 so reportData can store the result as the string "1" or "0".
        boolean b = GSUtil.isPackageInstalled(context, "com.tencent.mm");
        return b ? 1 : 0;
    }

}
