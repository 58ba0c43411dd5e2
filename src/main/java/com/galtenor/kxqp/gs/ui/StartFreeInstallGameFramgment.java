/*
 * Runs the waiting page shown while a game that needs no install is fetched and launched. onAttach
 * registers a receiver for progress and installed broadcasts and writes the game's image to its
 * info file. Then, on an IO thread, it requests download info and handles each returned entry in
 * one of three ways: it starts an already-installed app, reuses a valid cached package by
 * broadcasting success, or starts a download. The receiver moves the progress bar; on the
 * installed broadcast it checks the record, starts the app and sets the installed flag that
 * onResume uses to close the page. Failures go through showLaunchFailure, which shows a toast and
 * finishes the activity on the main thread.
 */
package com.galtenor.kxqp.gs.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.app.network.multi.down.MultiDownloader;
import com.android.app.network.multi.down.model.DownloadInfo;
import com.android.app.util.resource.ViewUtils;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.multi.down.decorate.FreeInstallGameDecorate;
import com.galtenor.kxqp.gs.multi.down.store.FreeInstallInfo;
import com.galtenor.kxqp.gs.multi.down.store.GameDao;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空中启动免安装游戏的等待页
 */
public class StartFreeInstallGameFramgment extends BaseLazyFragment{

    private static final String TAG = "StartFreeInstallGameFra";

    private DownProgress downProgress;
    /**
     * Taken from the pkg argument; the receiver ignores broadcasts for any other package.
     */
    private String targetPackageName;
    /**
     * Prefix of both broadcast actions, so actions from another host package do not match.
     */
    private String hostPackageName;
    private GameDao installChecker;
    private MultiDownloader downloader;

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getResourceId(context,"fragment_start_free_install");
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void setupView() {
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        downProgress = (DownProgress)ViewUtils.findView("downPrg",rootView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        installChecker = GameDao.getInstance(context.getApplicationContext());
        downloader = MultiDownloader.getDefault();
        hostPackageName = context.getPackageName();
        // Registering before the work starts means a broadcast from a fast download or a cached
        // package is not missed; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(hostPackageName + ".free.install.act.progress");
        filter.addAction(hostPackageName + ".free.install.act.installed");
        context.registerReceiver(installReceiver, filter);
        Bundle arguments = getArguments();
        // getArguments must be non-null and carry pkg. An empty pkg shows a toast and finishes the
        // activity instead.
        targetPackageName = arguments.getString("pkg");
        String image = arguments.getString("image");
        if(!TextUtils.isEmpty(targetPackageName)) {
            try {
                JSONObject object = new JSONObject();
                object.put("image", image);
                // A failure to write the info file is only printed, and the launch still goes
                // ahead.
                FileUtil.writeToFile(new File(FreeInstallInfo.getInfoPath(context,targetPackageName)),object.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            ThreadPool.io(new Runnable() {
                @Override
                public void run() {
                    JSONArray array = new JSONArray();
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("pkg", targetPackageName);
                        // The request asks for a single entry for this package, with fixed ver,
                        // stream and cpu values.
                        obj.put("ver", 0);
                        obj.put("stream", 1);
                        obj.put("cpu", 0);
                        array.put(obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String downloadInfo = GSUtil.fetchTouristPlayAppInfoDownload(context, targetPackageName, array, false, new AppDownLoadInfoBean(), false);

                    List<DownBean> downBeans = new ArrayList<>();
                    DownBean downBean = new DownBean();
                    downBean.name = targetPackageName;
                    downBean.packageName = targetPackageName;
                    // Only one bean is created, keyed by the target package and holding the local
                    // path where the apk will be stored. fillDownBeans fills it from the fetched
                    // text.
                    downBean.filePath = PathUtil.getFreeInstallApkPath(context,targetPackageName);
                    downBeans.add(downBean);
                    int index = 0;
                    try {
                        JsonUtil.fillDownBeans(downloadInfo, downBeans);
                        for (DownBean success:downBeans) {
                            DownloadInfo downBean1 = success.getDownBean();
                            FreeInstallGameDecorate.FreeInstallGameRecord record = new FreeInstallGameDecorate.FreeInstallGameRecord(downBean1.data);
                            final GaltenorAppInfo info = InitialData.getInstance(context).findAppInfo(-1, 0, record.getPkgName());
                            // An app that InitialData already lists as installed is started
                            // directly, and no download runs for it. A failed start shows the
                            // failure.
                            if (info != null && info.haveApkInstalled()) {
                                final String path = info.getPath();
                                boolean ok = PlatSdk.getInstance().startApp(context, path,
                                        info.getAppPackageName());
                                if (!ok){
                                    showLaunchFailure(context);
                                }
                                continue;
                            }

                            //先判断是否存在可用的缓存，如果有，则不再下载
                            FreeInstallInfo ii = buildDownInfo(targetPackageName);
                            // The cache is used only if the store has a record, that record is
                            // marked installed, and it is still valid for this record. In that
                            // case the installed broadcast below drives the same launch path as a
                            // finished download.
                            boolean cache = installChecker.hasRecord(ii)&&ii.isInstalled()&&ii.isCacheValid(record);
                            if(cache){
                                //发送install成功的广播
                                FreeInstallGameDecorate.sendInstalledBroadcast(context,true,targetPackageName,targetPackageName);
                            }else{
                                DownloadInfo gameDownInfo = new DownloadInfo(record);
                                LogUtil2.d(TAG,"run: "+gameDownInfo+"\t"+index);
                                downloader.start(gameDownInfo);
                                // index counts started downloads and is used only in the log line.
                                index++;
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or download error is logged, then the failure is shown and the page finishes.
                        Log.e(TAG, "" + e);
                        showLaunchFailure(context);
                    }
                }
            });
        }else {
            Toast.makeText(context,"info error",Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(installed){
            getActivity().finish();
        }
    }

    @Override
    public void singleClick(View v) {
        super.singleClick(v);
        String tag = String.valueOf(v.getTag(ViewUtils.getOnClickTagKey()));

    }

    @Override
    public void onDestroy() {
        context.unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String pkg = intent.getStringExtra("pkg");
            if(!TextUtils.isEmpty(action) && TextUtils.equals(pkg,targetPackageName)) {
                // The host prefix is stripped so the suffix can be compared. For example, host a.b
                // and action a.b.free.install.act.progress give .free.install.act.progress.
                String end = action.replaceAll("^"+hostPackageName, "");
                if (TextUtils.equals(end,".free.install.act.progress")) {
                    int progress = intent.getIntExtra("progress", 0);
                    // Only values up to 99 move the bar; it reaches 100 only on the installed
                    // broadcast.
                    if(downProgress!=null&&progress<=99){
                        downProgress.setProgress(100,progress);
                    }
                }else if (TextUtils.equals(end,".free.install.act.installed")) {
                    if(downProgress!=null){
                        downProgress.setProgress(100,100);
                    }
                    // This local shadows the field; the field is set explicitly below, and only
                    // after a successful start.
                    boolean installed = intent.getBooleanExtra("installed", false);
                    String apkPkg = intent.getStringExtra("apk_pkg");
                    if(installed){
                        // The record is looked up by the apk_pkg extra rather than the target
                        // package, and its file path is what gets started.
                        FreeInstallInfo ii = buildDownInfo(apkPkg);
                        installed = installChecker.hasRecord(ii);
                        Log.d(TAG, "onReceive: "+ii+"\t"+installed);
                        if (installed){
                            installed = PlatSdk.getInstance().startApp(context, ii.getFilePath(), ii.pkg);
                        }
                    }
                    if(!installed){
                        showLaunchFailure(context);
                    }else{
                        StartFreeInstallGameFramgment.this.installed =true;
                    }
                }
            }else{
                LogUtil2.d(TAG, "onReceive: "+action+"\t"+pkg+"\t"+targetPackageName);
            }
        }
    };

    private FreeInstallInfo buildDownInfo(String apkPkg) {
        return new FreeInstallInfo(apkPkg, "0");
    }

    /**
     * Read by onResume, so the page closes the next time it resumes after a successful start; only
     * the receiver sets it.
     */
    boolean installed =false;

    /**
     * Posts to the handler so the toast and finish happen on the main thread even when called from
     * the IO task. getActivity is checked because the fragment may already be detached.
     */
    private void showLaunchFailure(final Context context){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context,"启动失败",Toast.LENGTH_SHORT).show();
                if(getActivity()!=null){
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Created on the thread that builds the fragment, so posted work runs there; it handles no
     * message codes itself.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){

            }
        }
    };


}
