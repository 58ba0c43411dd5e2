/*
 * Turns download-progress intents into metered usage reports. For each package it compares the
 * latest byte position with a stored baseline. Once the difference reaches a threshold in
 * megabytes, or the download completes, it posts the usage to a server and deducts it from the
 * locally stored flow quota. onCreate and onStartCommand both post work to one background
 * HandlerThread, so the threshold load queued in onCreate runs before any report and reports run
 * one at a time. The static lastFlowByPkg baseline map is shared by every instance of the service
 * in the process.
 */
package com.galtenor.kxqp.gs.ui.flow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.util.Log;

import com.galtenor.kxqp.gs.util.CommonUtils;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.gs.ui.ipc.FlowConfigHelper;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.AccountUtil2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowReportService extends Service {
    /**
     * Maps each package to the byte position last reported for it, which is the baseline for the
     * next difference; a missing "pkg" extra is stored under the null key.
     */
    private static Map<String, Long> lastFlowByPkg = new HashMap<String,Long>();
    /**
     * Running total of bytes successfully reported in this process, used only for the log line
     * after a successful report.
     */
    private static int test = 0;

    private Handler handler;
    /**
     * Reporting threshold in megabytes, loaded on the handler thread in onCreate; it is 10 when
     * the stored value is 0 or absent.
     */
    private int flowValve;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("FlowReportService", "onCreate: ");
        // A single background thread serialises every reportFlow call, so lastFlowByPkg is read
        // and written from one thread only.
        HandlerThread handlerThread = new HandlerThread("FlowReportService", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // From API 11 on, MODE_MULTI_PROCESS is used so values written by other processes
                // into the same preferences file are re-read.
                SharedPreferences sp= getApplicationContext().getSharedPreferences("sp_flow_info",Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB?Context.MODE_PRIVATE:Context.MODE_MULTI_PROCESS);
                flowValve = UserInfoHelper.getInstance().getInt(sp, "markFlowReportValve");
                if (flowValve == 0) {
                    flowValve = 10;
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely lets messages already due, such as queued reports, finish before the
            // looper stops, while quit drops every pending message.
            handler.getLooper().quitSafely();
        } else {
            handler.getLooper().quit();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                reportFlow(intent);
            }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads one progress event. The first event for a package only records a baseline. Later
     * events compute the bytes since the baseline and report them once the threshold or completion
     * is reached. The baseline moves only after the server answers with code 1.
     */
    protected void reportFlow(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getStringExtra("action");
        if ("com.mibelor.gspace.flowMonitor.report_flow".equals(action)) {
            String pkg = intent.getStringExtra("pkg");
            // The extra key is spelled "currnetPos" and must match the sender exactly, or the
            // position reads as 0.
            long currentPos = intent.getLongExtra("currnetPos", 0);
            long totalSize = intent.getLongExtra("size", 0);
            LogUtil.d("FlowReportService", "pkg:" + pkg + " currnetPos:" + currentPos + " size:" + totalSize);


            //是否下载完成
            if (currentPos == totalSize && totalSize != 0) {
                // The completion flag is written whenever the position equals a non-zero size,
                // even when reporting is disabled below.
                SharedPrefsHelper.getInstance(getApplicationContext(), "sp_flow_info").putBoolean("download_game_complete", true);
            }


            // When reporting is disabled or skipped, the baseline is neither created nor advanced.
            if( !UserInfoHelper.getInstance().isFlowReportDisabled(getApplicationContext()) && !CommonUtils.isFlowReportSkipped()) {
                String flowStr = FileSizeUtil.formatSizeInEnglish(getApplicationContext(), totalSize);
                LogUtil.d("FlowReport", "reportFlow flowStr:" + flowStr + "size:" + totalSize);

                Long flow = lastFlowByPkg.get(pkg);
                LogUtil.d("FlowReport: flow " + flow);

                // First event for a package: store its position and report nothing. For example,
                // the first event at 20 MB sets the baseline to 20 MB.
                if (flow == null) {
                    lastFlowByPkg.put(pkg, currentPos);
                    return;
                }

                // A baseline at or past the total size means the package's download has started
                // again, so counting restarts from 0.
                if (totalSize > 0 && flow >= totalSize) {
                    flow = 0L;
                    lastFlowByPkg.put(pkg, 0L);
                }

                // Example: a baseline of 20 MB and currentPos of 35 MB give a diff of 15 MB, so
                // flowM is 15.0, which reaches the default threshold of 10.
                long diff = currentPos - flow; //需要上报的流量
                float flowM = 1.0f * diff / 1024 / 1024;//转成M
                long end = 0;
                LogUtil.d("FlowReport", "reportFlow flowStr:" + flowStr);
                LogUtil.d("FlowReport", "valve:" + flowValve);
                int type = 1;

                //如果使用完不可切换快速流量：自动暂停下载
                if (FlowConfigHelper.INSTANCE.getFlow("markTotalCommonFlow") <= 0
                        && FlowConfigHelper.INSTANCE.getFlow("markTotalFastFlow") <= 0) {
                    // While both quotas are at or below zero, this pause broadcast goes out on
                    // every progress event, and the report below still proceeds.
                    Intent intent1 = new Intent(getApplicationContext().getPackageName() + ".pause.notify.state");
                    sendBroadcast(intent1);
                    LogUtil.d("FlowReport", "普通流量使用完，自动暂停下载");
                }

                // Completion forces a report even when the remaining difference is below the
                // threshold.
                if (flowM >= flowValve || currentPos == totalSize) {
                    LogUtil.d("FlowReport", "reportFlow: 流量使用大于" + flowValve + "M，上报" + flowM);
                    JSONObject jsonObject = CommonUtils.getRequestParams(getApplicationContext());
                    try {
                        jsonObject.put("rid", UserInfoHelper.getInstance().getRid(getApplicationContext()));
                        jsonObject.put("account", UserInfoHelper.getInstance().getAccount(getApplicationContext()));
                        jsonObject.put("pkg", pkg);
                        jsonObject.put("flow", diff);
                        //type:1普通流量，2为快速流量
                        if (FlowConfigHelper.INSTANCE.getFlow("markTotalCommonFlow") > 0
                                || FlowConfigHelper.INSTANCE.getFlow("markTotalFastFlow") <= 0) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                        jsonObject.put("type", type);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.d("FlowReport", "reportFlow requestParams:" + jsonObject.toString());
                    LogUtil.d("FlowReportService", "enrequest:" + AccountUtil2.encrypt(jsonObject.toString()));
                    String entry = NetUtils.post("https://sdk.appservice.example/flow/flowClientRealUse.php", jsonObject.toString());
                    LogUtil.d("FlowReport", "流量上报！entry" + entry);
                    // The response body is decrypted before parsing, while the request was sent as
                    // plain JSON text.
                    entry = AccountUtil2.decrypt(entry);

                    LogUtil.d("FlowReport", "流量上报！" + entry);
                    try {
                        // A parse failure or a missing code is caught below and leaves the
                        // baseline unchanged, so the next event reports a larger difference.
                        JSONObject entryjson = new JSONObject(entry);
                        int code = entryjson.getInt("code");
                        if (code == 1) {
                            // On completion end stays 0, so the next download of the package
                            // counts from zero; otherwise the baseline moves to the reported
                            // position.
                            if (totalSize > 0 && currentPos >= totalSize) { //已经下载完成
                                LogUtil.d("FlowReport", "sTotalUseFlow（byte）:" + currentPos);
                            } else {
                                end = currentPos;
                            }

                            if (type == 1) {
                                // One save deducts diff from the charged quota and adds it to the
                                // total used. For example, 100 MB common minus 15 MB leaves 85 MB,
                                // and used grows by 15 MB.
                                FlowConfigHelper.INSTANCE.saveFlow(getApplicationContext(), "markTotalCommonFlow",
                                        String.valueOf(FlowConfigHelper.INSTANCE.getFlow("markTotalCommonFlow") - diff),
                                        "markTotalUseFlow", String.valueOf(FlowConfigHelper.INSTANCE.getFlow("markTotalUseFlow") + diff));
                            } else {
                                FlowConfigHelper.INSTANCE.saveFlow(getApplicationContext(), "markTotalFastFlow",
                                        String.valueOf(FlowConfigHelper.INSTANCE.getFlow("markTotalFastFlow") - diff),
                                        "markTotalUseFlow", String.valueOf(FlowConfigHelper.INSTANCE.getFlow("markTotalUseFlow") + diff));
                            }
                            FlowConfigHelper.INSTANCE.addUseRecord(pkg, diff, type);
                            test += diff;
                            LogUtil.d("FlowReport", "上报成功！sTotalUseFlow:" + CommonUtils.formatSize(test));
                            // The baseline is advanced only on code 1, so after a failed report
                            // the unreported bytes are included in the next difference.
                            lastFlowByPkg.put(pkg, end);
                        } else {
                            LogUtil.d("FlowReport", "上报失败！");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
