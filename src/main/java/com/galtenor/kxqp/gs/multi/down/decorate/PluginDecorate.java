/*
 * Turns plugin download events into broadcasts and a service notification. Each progress callback
 * sends a per-plugin bundle broadcast when that plugin's integer percent moves. It also averages
 * the fractional progress of every plugin seen so far into one overall percent and passes it to
 * DownService. Additions are reported to StatisticsManager2, and completion broadcasts the
 * record's state and index. progressByPkg and lastPercent are shared by all plugin downloads and
 * are reset together when the overall percent reaches 100.
 */
package com.galtenor.kxqp.gs.multi.down.decorate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.app.network.multi.down.DownloadManager2;
import com.android.app.network.multi.down.core.DownloadDecorate;
import com.android.app.network.multi.down.core.DownloadInfo;
import com.android.app.network.multi.down.core.DownloadRecord;
import com.galtenor.kxqp.gs.multi.down.DownService;
import com.galtenor.kxqp.gs.util.StatisticsManager2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PluginDecorate extends DownloadDecorate {

    Context context;
    /**
     * Holds the latest fraction done for each package name, from 0.0 to 1.0; these are the inputs
     * to the overall average.
     */
    private Map<String, Float> progressByPkg = new HashMap<>();
    /**
     * The last overall percent handed to DownService; 0 means nothing has been sent since the last
     * reset.
     */
    private int lastPercent;

    @Override
    public void whenDownLoadChanged(DownloadInfo downloadInfo, DownloadInfo downloadInfo1) {
        super.whenDownLoadChanged(downloadInfo, downloadInfo1);
    }

    @Override
    public void whenDownLoadStart(DownloadInfo downloadInfo) {
        super.whenDownLoadStart(downloadInfo);
    }

    @Override
    public void whenDownLoadAdded(DownloadManager2 downloadManager2, DownloadInfo downloadInfo) {
        super.whenDownLoadAdded(downloadManager2, downloadInfo);
        StatisticsManager2.getInstance().reportPluginDownload(context);
    }

    @Override
    public void notifyProgressChange(DownloadInfo downloadInfo, long l) {
        super.notifyProgressChange(downloadInfo, l);
        Bundle bundle = new Bundle();
        bundle.putLong("currentPro", l);
        PluginRecord record = new PluginRecord(downloadInfo.record);
        bundle.putLong("size", record.size);
        bundle.putInt("index", record.index);
        Log.d("DownDecorate", "notifyProgressChange: " + l);
        Intent intent = new Intent(context.getPackageName() + ".action.plugin.progress");
        intent.putExtra("bundle", bundle);
        int percent = computeTotalPercent(record.pkgName, record.size, l, progressByPkg);
        reportProgress(percent, 5);
        sendProgressIfChanged(intent, record.pkgName, record.size, l);
    }

    /**
     * The last per-plugin percent broadcast, keyed by package name.
     */
    private Map<String, Integer> lastSentPercent = new HashMap<>();

    private void sendProgressIfChanged( Intent intent,String pkgName,long total,long current){
        //多任务更新进度,只有进度有改变才发送广播
        Integer sendPercent = lastSentPercent.get(pkgName);
        // Uses float division, so 300 of 1000 bytes gives 30.
        int currentPercent = (int) (current * 1f / total * 100);
        // The first sighting of a package always broadcasts. After that, a broadcast goes out on a
        // rise of at least one point or on any fall, and the entry is removed at 100 so a later
        // download of the same package starts fresh.
        if (sendPercent==null){
            lastSentPercent.put(pkgName,currentPercent);
            //直接发送
            context.sendBroadcast(intent);
        }else{
            //进度有变化发送广播
            if (currentPercent-sendPercent>=1||currentPercent<sendPercent){
                lastSentPercent.put(pkgName,currentPercent);
                //发送广播
                context.sendBroadcast(intent);
            }
            if (currentPercent>=100){
                //移除
                lastSentPercent.remove(pkgName);
            }
        }
    }
    /**
     * Stores this plugin's fraction and returns the mean over all stored plugins: one at 0.5 and
     * another at 0.2 give (0.7 / 2) * 100 = 35. Plugins that finished earlier keep their stored
     * fraction until the map is cleared at 100.
     */
    private int computeTotalPercent(String pkgName, long totalSize, long curSize, Map<String, Float> progressByPkg) {
        float percentFloat = (float) (curSize * 1f / totalSize);
        progressByPkg.put(pkgName, percentFloat);
        float totalPercent = 0f;
        Collection<Float> percentCollection = progressByPkg.values();
        for (Float aPercent : percentCollection) {
            totalPercent += aPercent;
        }
        return (int) (totalPercent / progressByPkg.size() * 100);
    }

    /**
     * Passes the overall percent and a type code to DownService with the action
     * "action.updateProgress".
     */
    private void startProgressService(int percent, int type) {
        Intent serviceIntent = new Intent(context, DownService.class);
        serviceIntent.setAction("action.updateProgress");
        serviceIntent.putExtra("type", type);
        serviceIntent.putExtra("progress", percent);
        context.startService(serviceIntent);
    }

    /**
     * When lastPercent is 0, any value is forwarded; otherwise only a rise of at least one point
     * is, so drops are ignored. Reaching exactly 100 clears the averaged map and lastPercent, so
     * the next batch starts its average from scratch.
     */
    private void reportProgress(int percent, int type) {
        if (lastPercent == 0) {
            lastPercent = percent;
            startProgressService(percent, type);
        } else if (percent - lastPercent >= 1) {
            lastPercent = percent;
            startProgressService(percent, type);
        }
        if (percent == 100) {
            progressByPkg.clear();
            lastPercent = 0;
        }
    }

    @Override
    public void whenDownLoadPause(DownloadInfo downloadInfo) {
        super.whenDownLoadPause(downloadInfo);
    }

    /**
     * Reads state and index through PluginRecord and broadcasts them in a bundle.
     */
    @Override
    public void whenDownLoadCompleted(DownloadInfo downloadInfo) {
        super.whenDownLoadCompleted(downloadInfo);
        PluginRecord pluginInfo = new PluginRecord(downloadInfo.record);
        Bundle bundle = new Bundle();
        bundle.putInt("state", pluginInfo.state);
        bundle.putInt("index", pluginInfo.index);
        Intent intent = new Intent(context.getPackageName() + ".action.plugin.state");
        intent.putExtra("bundle", bundle);
        context.sendBroadcast(intent);
    }

    @Override
    protected String getType() {
        return "plugin";
    }

    /**
     * Parses the same way as GameRecord but is tagged with type "plugin".
     */
    public static class PluginRecord extends GameDecorate.GameRecord {
        public PluginRecord() {
            this(null);
        }

        public PluginRecord(DownloadRecord info) {
            super(info);
            type = "plugin";
            mode = 1;
        }
    }
}
