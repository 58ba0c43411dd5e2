/*
 * Shows the apps whose space updates were ignored, and lets the user cancel ignoring for one entry
 * or for all of them, or start, pause and resume their downloads from each row. A
 * SpaceUpdatePresenter built by createPresenter is asked to load data when the activity is created
 * and on every resume. updateList, called directly or through uiHandler message 0, replaces the
 * shared ignoredApps field that the adapter reads. Two receivers are registered in onViewCreated
 * and removed in onDestroyView; they patch status, progress and game type on matching entries as
 * download and package broadcasts arrive. New downloads go through startDownload, which updates
 * stored records and hands DownBeans to the DownloadHelper in updatePresenter.
 */
package com.galtenor.kxqp.gs.ui.update.space;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.bitmap.bean.RankingItem;
import com.galtenor.kxqp.bitmap.ui.download.DataFlowInterceptor;
import com.galtenor.kxqp.bitmap.ui.googleplay.GooglePlayInterceptor;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.bean.AppDownLoadInfoBean;
import com.galtenor.kxqp.gs.db.AppDownLoadInfoDbUtil;
import com.galtenor.kxqp.gs.download.info.YAppInfo;
import com.galtenor.kxqp.util.DownBeanFactory;
import com.galtenor.kxqp.gs.download.db.DownloadDbQuery;
import com.galtenor.kxqp.gs.multi.down.ViewVisibilityUtil;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.ui.home.DownloadHelper;
import com.galtenor.kxqp.gs.ui.update.UpdateAppActivity;
import com.galtenor.kxqp.gs.ui.update.UpdateManager;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.DialogUtil2;
import com.galtenor.kxqp.gs.util.FileSizeUtil;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.gs.view.other.DownProgress;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.util.TextViewUtils;
import com.galtenor.kxqp.ui.view.TouchHelper;
import com.galtenor.kxqp.util.master.MainHelper;
import com.galtenor.kxqp.util.split.SplitApkHelper;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IgnoredSpaceUpdateFragment extends BaseLazyFragment{


    /**
     * The single adapter bound to listView in onViewCreated. It reads ignoredApps directly, so the
     * list changes by replacing or editing that field and then calling notifyDataSetChanged.
     */
    private SpaceUpdateAdapter listAdapter = new SpaceUpdateAdapter();
    public boolean refreshPending = false;

    /**
     * Attached to the touchLiner view in onViewCreated when that view implements
     * TouchHelper.TouchListener. The adapter asks isTouching() to hold back redraws while a touch
     * is in progress.
     */
    private TouchHelper touchHelper = new TouchHelper();

    /**
     * Shared by the adapter, both receivers and the cancel buttons. It is null until updateList
     * first runs, which is why every reader checks it. updateList stores an empty list rather than
     * null.
     */
    private ArrayList<GaltenorAppInfo> ignoredApps;

    /**
     * These views are looked up by resource name in setupView, except listView, which is found in
     * onViewCreated. updateList toggles headerLayout, listView and emptyLayout.
     */
    private TextView tipView;
    private TextView cancelAllButton;
    private ViewGroup headerLayout;
    private ViewGroup emptyLayout;
    private TextView emptyText;
    private ListView listView;

    /**
     * Builds the SpaceUpdatePresenter tied to this fragment and its context. createPresenter
     * returns it, and every later cast of presenter to SpaceUpdatePresenter relies on that type.
     */
    public SpaceUpdatePresenter createAdapter(){
        return new SpaceUpdatePresenter(this, context);
    }

    /**
     * Supplies the base-class presenter. initData, markAsGame, cancelIgnore and clearState are all
     * reached by casting the field back to SpaceUpdatePresenter.
     */
    @Override
    public BasePresenter createPresenter() {
        return createAdapter();
    }
    /**
     * Local-broadcast receiver for the package-prefixed download state and progress actions. Each
     * event carries a "bundle" extra keyed by package name. Events for packages not in
     * ignoredApps, or that arrive with no bundle or an empty package, are dropped without touching
     * the list.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
            {
                return;
            }
            String action = intent.getAction();
            if((context.getPackageName()+".download.notify.state").equals(action)){
                Bundle loadBundle = intent.getBundleExtra("bundle");
                if(loadBundle == null)
                {
                    return;
                }
                int index = loadBundle.getInt("index");
                int state = loadBundle.getInt("state");
                int errorCount = loadBundle.getInt("errorCount");
                String pkg = loadBundle.getString("pkg");
                long currnetPos = loadBundle.getLong("currnetPos");
                if(StringUtils.isEmpty(pkg))
                {
                    return;
                }
                // Linear search by package name. The first match wins, so a later entry with the
                // same package is not updated by state events.
                GaltenorAppInfo info = null;
                if (ignoredApps != null) {
                    for (GaltenorAppInfo appInfo : ignoredApps) {
                        if(appInfo.getAppPackageName().equals(pkg))
                        {
                            info = appInfo;
                            break;
                        }
                    }
                }
                if(info == null || listAdapter == null)
                {
                    return;
                }
                // Maps the broadcast state onto the entry's download status. States not listed
                // here leave the entry and the list untouched.
                int mainState = state;
                switch (mainState)
                {
                    // State 0 resets the entry to status 0 and redraws unconditionally.
                    case 0:
                        info.setDownloadStatus(0);
                        listAdapter.notifyDataSetChanged();
                        break;
                    // States 8 and 5 copy game type and progress from the stored record first,
                    // then set status 5 only when two tests pass. First, progress must be at least
                    // 100 or the game type must be "5". Second, a stored record must exist and its
                    // version code must equal the entry's. For example, progress 60 with game type
                    // "7" returns early, and so do version codes 12 versus 13. The copied fields
                    // stay changed but the list is not redrawn.
                    case 8:
                    case 5:
                        GaltenorAppInfo compeletedInfo = InitialData.getInstance(IgnoredSpaceUpdateFragment.this.context).findAppInfo(-1, 0, pkg);
                        if(compeletedInfo != null)
                        {
                            info.setGameType(compeletedInfo.getGameType());
                            info.setDownloadProgress(compeletedInfo.getDownloadProgress());
                        }
                        if(info.getDownloadProgress() < 100 && !TextUtils.equals(info.getGameType(), "5")){
                            return;
                        }

                        if(compeletedInfo == null || info.getVersionCode() != compeletedInfo.getVersionCode())
                        {
                            return;
                        }

                        info.setDownloadStatus(5);
                        listAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        GaltenorAppInfo target = info;
                        // State 1 posts its work to uiHandler with zero delay, so the lookup and
                        // the update run on the main looper after this receive returns. target
                        // exists because info is reassigned above and so cannot be captured by the
                        // runnable.
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GaltenorAppInfo appInfo = InitialData.getInstance(IgnoredSpaceUpdateFragment.this.context).findAppInfo(-1, 0, pkg);
                                if(appInfo != null){
                                    target.setGameType(appInfo.getGameType());
                                    target.setDownloadProgress(appInfo.getDownloadProgress());
                                }
                                // Only a finished download changes status: game type "7" gives
                                // status 1, and any other type gives 5. Below 100 the copied
                                // progress is kept but nothing is redrawn.
                                if(target.getDownloadProgress() >= 100){
                                    if("7".equals(target.getGameType())){
                                        target.setDownloadStatus(1);
                                    }else{
                                        target.setDownloadStatus(5);
                                    }
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }, 0);
                        break;
                    case 2:
                        // Redraws only when the status really changes to 2, so repeated state-2
                        // broadcasts cause no extra refreshes.
                        if(info.getDownloadStatus() != 2)
                        {
                            info.setDownloadStatus(2);
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    // States 4 and 16 both become status 4, again redrawing only on an actual
                    // change.
                    case 4:
                    case 16:
                    {
                        if(info.getDownloadStatus() != 4)
                        {
                            info.setDownloadStatus(4);
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    case 11:
                        LogUtil2.d("UpdateListFragment", "onReceive: STATE_GENERATE   "+info.getDownloadStatus());
                        // Delta fields are copied from the stored record only when yalp is enabled
                        // and the record exists. The entry is moved to status 11 only if
                        // loseYalpDelta() then returns true.
                        boolean yalpEnabled = AppConfig.isYalpEnabled(IgnoredSpaceUpdateFragment.this.context);
                        GaltenorAppInfo info1 = InitialData.getInstance(IgnoredSpaceUpdateFragment.this.context).findAppInfo(-1, info.getUid(), info.getAppPackageName());
                        if(yalpEnabled && info1!= null){
                            info.copyDeltaInfoFrom(info1);
                        }
                        if(yalpEnabled && info.loseYalpDelta()){
                            info.setDownloadStatus(11);
                            listAdapter.notifyDataSetChanged();
                        }
                        break;
                }
            }else if((context.getPackageName()+".download.notify.progress").equals(action)){
                Bundle loadBundle = intent.getBundleExtra("bundle");
                // Progress events need the adapter, a bundle and a loaded list. Otherwise they are
                // dropped.
                if(listAdapter == null || loadBundle == null)
                {
                    return;
                }
                if(ignoredApps == null){
                    return;
                }
                int index = loadBundle.getInt("index");
                long size = loadBundle.getLong("size");
                String pkg = loadBundle.getString("pkg");
                long currnetPos = loadBundle.getLong("currnetPos");
                String main = loadBundle.getString("main");
                String patch = loadBundle.getString("patch");
                int type = loadBundle.getInt("type");
                Log.i("UpdateListFragment", "s:" + size+"pkg:"+pkg);
                // A zero size or an empty package skips the update. This also keeps the division
                // below from dividing by zero.
                if(size != 0 && !StringUtils.isEmpty(pkg))
                {
                    // Percent from bytes, for example currnetPos 30,000,000 of size 120,000,000
                    // gives 30,000,000 * 100f / 120,000,000 = 25. The float multiply avoids the
                    // long overflow that currnetPos * 100 could hit on very large files.
                    int progress = (int) (currnetPos * 100f / size);
                    for (GaltenorAppInfo appInfo : ignoredApps) {
                        if(appInfo.getAppPackageName().equals(pkg))
                        {
                            // Stores the percent, the raw byte position and the total size.
                            // DownloadHolder.bindProgress uses currnetPos as a floor for the bytes
                            // it shows.
                            appInfo.setDownloadProgress(progress);
                            appInfo.currnetPos = currnetPos;
                            appInfo.setAppSize(size);

                            listAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                }
            }
        }
    };

    /**
     * Registered on the context with the package-action suffix and refresh_updatedata_yalp
     * actions. It does nothing until ignoredApps has been loaded.
     */
    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null)
            {
                return;
            }
            String action = intent.getAction();
            if (ignoredApps != null && TextUtils.equals(action, context.getPackageName() + VersionManager.packageActionSuffix)) {
                String installingPackageName = intent.getStringExtra("installingPackageName");
                String uninstallPkg = intent.getStringExtra("uninstallPackageName");
                // An event that carries neither an install nor an uninstall package name is
                // ignored.
                if(TextUtils.isEmpty(installingPackageName) && StringUtils.isEmpty(uninstallPkg))
                {
                    return;
                }

                // An empty uninstall name means an install event. If both names are present, the
                // uninstall name wins and the event is treated as an uninstall.
                boolean installed = StringUtils.isEmpty(uninstallPkg);
                String targetPkg = installed ? installingPackageName : uninstallPkg;
                for (GaltenorAppInfo galtenorAppInfo : ignoredApps) {
                    if(galtenorAppInfo.getAppPackageName().equals(targetPkg))
                    {
                        if(installed)//安装
                        {
                            // Install: game type and progress are copied from the stored record.
                            // Status 5 is set, and the presenter's markAsGame is called, only when
                            // the stored version code equals the entry's. The method returns after
                            // the first matching entry and does not call notifyDataSetChanged.
                            GaltenorAppInfo systemApp = InitialData.getInstance(IgnoredSpaceUpdateFragment.this.context).findAppInfo(-1, 0, installingPackageName);
                            if(systemApp != null)
                            {
                                galtenorAppInfo.setGameType(systemApp.getGameType());
                                galtenorAppInfo.setDownloadProgress(systemApp.getDownloadProgress());
                            }
                            if(systemApp != null && galtenorAppInfo.getVersionCode() == systemApp.getVersionCode())
                            {
                                galtenorAppInfo.setDownloadStatus(5);
                                ((SpaceUpdatePresenter) presenter).markAsGame(galtenorAppInfo);
                            }
                            return;

                        }else{//卸载
                            // Uninstall: progress and status go back to 0 and game type becomes
                            // "7". The loop keeps going, so every entry with that package is
                            // reset.
                            galtenorAppInfo.setDownloadProgress(0);
                            galtenorAppInfo.setDownloadStatus(0);
                            galtenorAppInfo.setGameType("7");

                            listAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }else if (ignoredApps != null && TextUtils.equals(action, context.getPackageName() + "refresh_updatedata_yalp")) {
                // Reload request. It can only act while presenter is set, and onDestroyView nulls
                // it.
                if(presenter != null)
                {
                    ((SpaceUpdatePresenter) presenter).initData();
                }
            }

        }
    };


    /**
     * Main-looper handler. Message 0 carries the new list in obj for updateList, and message 1 is
     * the deferred redraw that the adapter schedules during a touch. It also runs the zero-delay
     * runnable posted for state 1. onDestroyView clears everything still queued here.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    ArrayList<GaltenorAppInfo> data = (ArrayList<GaltenorAppInfo>) msg.obj;
                    updateList(data);
                    break;
                case 1:
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // Whenever the fragment becomes visible with a view in place, it calls
        // markPrompted(context, 1) on the UpdateManager singleton.
        if (rootView != null) {
            UpdateManager manager = UpdateManager.getInstance(context);
            manager.markPrompted(context, 1);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // First data request. onResume requests data again, so the list is refreshed each time the
        // fragment comes back.
        super.onActivityCreated(savedInstanceState);
        ((SpaceUpdatePresenter) presenter).initData();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the list to the adapter, hooks up the touch helper and registers both receivers.
        // onDestroyView undoes each of these registrations.
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            listView = (ListView) TextViewUtils.findView("lv_update", view);
            View lay =  TextViewUtils.findView("touchLiner", view);
            // Only a touchLiner that implements TouchListener receives the helper. Otherwise no
            // touch events reach touchHelper.
            if (lay != null && lay instanceof TouchHelper.TouchListener) {
                ((TouchHelper.TouchListener) lay).setTouchListener(touchHelper);
            }
            //控件初始化完成
            Bundle arguments = getArguments();

            listView.setAdapter(listAdapter);

            receiverMarker = "ddd";
            // Package events are registered on the context because they are sent with
            // context.sendBroadcast, as startDownload does after marking an app.
            IntentFilter packageFilter = new IntentFilter();
            packageFilter.addAction(context.getPackageName() + VersionManager.packageActionSuffix);
            packageFilter.addAction(context.getPackageName() + "refresh_updatedata_yalp");
            context.registerReceiver(packageReceiver, packageFilter);

            // Download events must be registered through LocalBroadcastManager, because that is
            // where they are delivered. A context registration would not receive them.
            IntentFilter downIntentFilter = new IntentFilter();
            downIntentFilter.addAction(context.getPackageName()+".download.notify.state");
            downIntentFilter.addAction(context.getPackageName()+".download.notify.progress");
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver, downIntentFilter);
        }

        // The DownloadHelper is created once, with a null first argument. startDownload and
        // operateGame call it without a null check, so they rely on it being set here.
        if (updatePresenter == null) {
            updatePresenter = new DownloadHelper(null, context);
        }
    }



    @Override
    public void singleClick(View v) {

    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroyView() {
        // Teardown order matters. Pending handler work is dropped first, so no queued runnable or
        // deferred redraw runs against a dead view. Next both receivers are unregistered, so no
        // broadcast edits the list afterwards. Last, the presenter clears its state and the field
        // is nulled, which the refresh branch of packageReceiver checks for.
        super.onDestroyView();
        uiHandler.removeCallbacksAndMessages(null);
        if(receiverMarker != null)
        {
            context.unregisterReceiver(packageReceiver);
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);

        ((SpaceUpdatePresenter)presenter).clearState();
        presenter = null;
    }

    @Override
    protected void setupView() {
        // The tip starts with a count of 0 and is rewritten with the real count by updateList.
        tipView = (TextView) TextViewUtils.findView("tv_update_tip", rootView);
        TextViewUtils.setText(tipView, String.format(SwipeResourceUtil.getString(context, "update_prop2"), 0), "update_prop");

        cancelAllButton = (TextView) TextViewUtils.findView("tv_cancel_all_ignore", rootView);
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Cancel-all does nothing on an empty list. It refuses with a toast while any
                // entry is at status 2. Otherwise it asks for confirmation, with the entry count
                // formatted into the message.
                if(ignoredApps == null || ignoredApps.size() == 0){
                    return;
                }
                for (GaltenorAppInfo info : ignoredApps) {
                    if(info.getDownloadStatus() == 2)
                    {
                        Toast.makeText(context, ResourceUtil2.getString(context, "please_stop_downloading"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                DialogUtil2.createConfirmDialog(getActivity(),
                        String.format(SwipeResourceUtil.getString(context, "update_cancel_ignore_num"), ignoredApps.size()),
                        false,
                        SwipeResourceUtil.getString(context, "cancel"),
                        SwipeResourceUtil.getString(context, "confirm"),
                        new DialogUtil2.ConfirmCallback() {

                            @Override
                            public void onCancel(Dialog dialog) {//取消

                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(Dialog dialog) {//确定
                                // The list is checked again because it may have been replaced
                                // while the dialog was open. A HashSet copy is passed on, so the
                                // presenter gets its own set rather than the live list.
                                if(ignoredApps != null && ignoredApps.size() != 0)
                                {
                                    Set<GaltenorAppInfo> appInfoSet = new HashSet<>(ignoredApps);
                                    cancelIgnored(appInfoSet);
                                }
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        headerLayout = (ViewGroup) TextViewUtils.findView("layout_update_header", rootView);

        emptyLayout = (ViewGroup) TextViewUtils.findView("layout_empty", rootView);
        emptyText = (TextView) TextViewUtils.findView("tv_update_empty", rootView);
        emptyText.setText(ResourceUtil2.getString(context, "update_no_ignored_update"));

        // With the new store theme, the cancel-all text uses the theme color.
        if(ThemeColors.isNewStoreTheme(context)){
            cancelAllButton.setTextColor(ThemeColors.themeColor);
        }
    }

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getLayoutId(context, "fragment_update_space_ignored");
    }

    /**
     * Adapter over the fragment's ignoredApps field. It has one view type and constant item ids,
     * and swiping is disabled on every row.
     */
    public class SpaceUpdateAdapter extends BaseAdapter{

        /**
         * Per-row cache of child views, stored as the swipe layout's tag. infoHolder and
         * progressHolder are rebuilt on every getView call, not only when the row is first
         * inflated.
         */
        public class ItemHolder{
            public SwipeMenuLayout swipeLayout;
            public View contentView;
            public View dividerView;
            public ImageView iconView;
            public ImageView fastDownloadView;
            public InfoHolder infoHolder;
            public DownloadHolder progressHolder;
            public Button switchButton;
            public Button ignoreButton;
            public Button deleteButton;
        }

        /**
         * Row content for statuses other than 2 and 4: name, description, and total size formatted
         * in English units.
         */
        public class InfoHolder{
            final View contentView;
            final TextView nameView;
            final TextView descView;
            final TextView sizeView;

            public InfoHolder(View view){
                contentView = TextViewUtils.findView("ranking_item_content1", view);
                nameView = (TextView) TextViewUtils.findView("tv_name", contentView);
                descView = (TextView) TextViewUtils.findView("tv_desc", contentView);
                sizeView = (TextView) TextViewUtils.findView("tv_size", contentView);
            }

            public void bind(GaltenorAppInfo info){
                TextViewUtils.setText(nameView, info.getAppName(), "");
                TextViewUtils.setText(descView, info.getDesc(), "");
                TextViewUtils.setText(sizeView, FileSizeUtil.formatSizeInEnglish(context, info.getAppSize()), "");
            }
        }

        /**
         * Row content for statuses 2 and 4: name, bytes done over total, state label and progress
         * bar.
         */
        public class DownloadHolder{
            final View contentView;
            final TextView nameView;
            final DownProgress progressView;
            private TextView stateView;
            private TextView sizeView;

            public DownloadHolder(View view){
                contentView = TextViewUtils.findView("ranking_item_content2", view);
                nameView = (TextView) TextViewUtils.findView("tv_name", contentView);
                sizeView = (TextView) TextViewUtils.findView("tv_size", contentView);
                stateView = (TextView) TextViewUtils.findView("tv_state", contentView);
                progressView = (DownProgress) TextViewUtils.findView("downPrg", contentView);
            }

            public void bind(GaltenorAppInfo info){
                TextViewUtils.setText(nameView, info.getAppName(), "");
                bindProgress(info);
            }

            /**
             * Only statuses 4 and 2 get a label. For status 2 the resource key ends in "2" when
             * loseObb() is true and "1" otherwise. Every other status shows empty text.
             */
            public String getStateText(GaltenorAppInfo info){
                switch (info.getDownloadStatus()){
                    case 4:
                            return SwipeResourceUtil.getString(context, "state_pause1");
                    case 2:
                        return SwipeResourceUtil.getString(context, "state_downing" + (info.loseObb() ? "2" : "1"));
                    default:
                        return "";
                }
            }

            public void bindProgress(GaltenorAppInfo info){
                // Downloaded bytes come from the percent, with the raw position as a floor. Size
                // 1,000,000,050 and progress 40 give sizePart 10,000,000 and sizeDown 400,000,000.
                // If currnetPos is 412,345,678, that larger value is shown instead. Integer
                // division drops the remainder of size / 100, up to 99 bytes per percent.
                long sizePart = info.getAppSize() / 100;
                long sizeDown = sizePart * info.getDownloadProgress();
                sizeDown = sizeDown < info.currnetPos ? info.currnetPos : sizeDown;

                String downPercentage = FileSizeUtil.formatSizeInEnglish(context, sizeDown) + "/" + FileSizeUtil.formatSizeInEnglish(context, info.getAppSize());
                TextViewUtils.setText(sizeView, downPercentage, "");

                String stateText = getStateText(info);
                TextViewUtils.setText(stateView, stateText, "");

                // The bar's maximum is fixed at 100, so progress is drawn as a percentage.
                progressView.setProgress(100, info.getDownloadProgress());
            }
        }

        @Override
        public int getCount() {
            // Null-safe so the list can render as empty before updateList has run.
            return ignoredApps == null ? 0 : ignoredApps.size();
        }

        @Override
        public Object getItem(int position) {
            return ignoredApps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Reuses the tagged holder from convertView when there is one; otherwise it inflates
         * update_list_item and caches its children. Click listeners are attached again on every
         * call because each captures this position's info.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                holder = new ItemHolder();
                holder.swipeLayout = (SwipeMenuLayout) SwipeResourceUtil.getLayout(context, "update_list_item");
                holder.swipeLayout.setTag(holder);

                holder.contentView = TextViewUtils.findView("contentView", holder.swipeLayout);
                holder.dividerView = TextViewUtils.findView("list_header_divider", holder.swipeLayout);
                holder.iconView = (ImageView) TextViewUtils.findView("iv_icon", holder.swipeLayout);
                holder.fastDownloadView = (ImageView) TextViewUtils.findView("iv_fast_download", holder.swipeLayout);

                holder.switchButton = (Button) TextViewUtils.findView("bt_switch", holder.swipeLayout);
                holder.ignoreButton = (Button) TextViewUtils.findView("bt_ignore", holder.swipeLayout);
                holder.deleteButton = (Button) TextViewUtils.findView("btnDel", holder.swipeLayout);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            SwipeMenuLayout swipeLayout = holder.swipeLayout;
            final GaltenorAppInfo info = ignoredApps.get(position);

            // Rows with no icon path skip loading. Otherwise the icon is loaded from the local
            // file through ImageLoader, scoped to this fragment.
            if (!TextUtils.isEmpty(info.getIconPath())) {
                ImageLoader.with(IgnoredSpaceUpdateFragment.this).load(new File(info.getIconPath())).into(
                        holder.iconView);
            }
            //快速下载
            holder.fastDownloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // If the fragment's context is an UpdateAppActivity, that activity is finished
                    // before the VIP mall is opened.
                    if(context instanceof UpdateAppActivity)
                    {
                        ((UpdateAppActivity)context).finish();
                    }
                    //跳转高速下载
                    VipUtil.openGameMallVip(context);
                }
            });
            //信息的holder
            holder.infoHolder = new InfoHolder(holder.swipeLayout);
            //下载状态下的holder
            holder.progressHolder = new DownloadHolder(holder.swipeLayout);
            // The first row hides its divider, so the list does not begin with a line.
            holder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

            // Statuses 2 and 4 show the progress layout and pass the fast-download icon and
            // package name to ViewVisibilityUtil.hide. Every other status shows the info layout
            // and hides the icon.
            switch (info.getDownloadStatus()){
                case 2:
                case 4:
                    holder.progressHolder.contentView.setVisibility(View.VISIBLE);
                    holder.infoHolder.contentView.setVisibility(View.GONE);
                    holder.progressHolder.bind(info);
                    ViewVisibilityUtil.hide(context, holder.fastDownloadView, info.getAppPackageName());
                    break;
                default:
                    holder.infoHolder.contentView.setVisibility(View.VISIBLE);
                    holder.progressHolder.contentView.setVisibility(View.GONE);
                    holder.infoHolder.bind(info);
                    holder.fastDownloadView.setVisibility(View.GONE);
            }
            holder.swipeLayout.setSwipeEnable(false);

            // The ignore button is relabelled as cancel-ignore. It refuses with a toast while this
            // entry is at status 2, and otherwise passes a one-element set to cancelIgnored.
            holder.ignoreButton.setText(ResourceUtil2.getString(context, "update_cancel_ignore"));
            holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    if(info.getDownloadStatus() == 2)
                    {
                        Toast.makeText(context, ResourceUtil2.getString(context, "please_stop_downloading"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The double-brace set is an anonymous HashSet subclass that holds just this
                    // entry.
                    cancelIgnored(new HashSet<GaltenorAppInfo>(){
                        {
                            add(info);
                        }
                    });
                }
            });

            // A final copy of holder so the delete listener can reach the swipe layout.
            final ItemHolder currentHolder = holder;
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // An entry still at status 0 gets a not-installed toast instead of an
                    // operateGame call. In either case the swipe layout's c() runs afterwards.
                    if(info.getDownloadStatus() != 0){
                        operateGame(2, info);
                    }
                    else
                    {
                        Toast.makeText(context, SwipeResourceUtil.getString(context, "update_not_installed"), Toast.LENGTH_SHORT).show();
                    }

                    currentHolder.swipeLayout.c();
                }
            });

            // The button label comes from RankingItem.getStateName for this entry. With the new
            // store theme it also gets the themed background and text color.
            TextViewUtils.setText(holder.switchButton, RankingItem.getStateName(context, info), "");
            if(ThemeColors.isNewStoreTheme(context)){
                ThemeColors.setBackground(holder.switchButton,
                        ResourceUtil2.getDrawable(context, "ranking_bt_switch_bg_new_store"));
                holder.switchButton.setTextColor(ThemeColors.themeColor);
            }
            holder.switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // Status 2 sends action 4 and status 4 sends action 3 to operateGame. Status 1
                    // with game type "7" only shows a toast; other status-1 entries, and statuses
                    // 5 and 8, send action 1. Statuses 0 and 9 start a download, and 11 shows the
                    // generating_obb toast. Other statuses do nothing.
                    switch (info.getDownloadStatus()){
                        case 1:
                            if ("7".equals(info.getGameType())) {
                                Toast.makeText(context, SwipeResourceUtil.getString(context, "installing_now"), Toast.LENGTH_SHORT).show();
                            } else {
                                operateGame(1, info);
                            }
                            break;
                        case 2:
                            operateGame(4, info);
                            break;
                        case 4:
                            operateGame(3, info);
                            break;
                        case 5:
                        case 8:
                            operateGame(1, info);
                            break;
                        case 0://未下载安装
                        case 9:
                            // Inside this case the status is 0 or 9, so the first test is true.
                            // Any entry with online value 3 is therefore sent to the store page,
                            // and the break skips the download.
                            if(info.getOnline() == 3){
                                int status = info.getDownloadStatus();
                                if((status != 1 && status != 8) || !TextUtils.equals("1", info.getGameType())){
                                    GooglePlayInterceptor.jumpToGooglePlaySimple(context, info,
                                            GSUtil.hasAppToKill(context));
                                    break;
                                }
                            }
                            // The download and redraw are handed to DataFlowInterceptor as a
                            // runnable instead of being called directly. Only the interceptor
                            // holds that runnable, so it decides whether and when they run.
                            Runnable realDownload = new Runnable() {
                                @Override
                                public void run() {
                                    startDownload(info);
                                    SpaceUpdateAdapter.this.notifyDataSetChanged();
                                }
                            };
                            DataFlowInterceptor interceptor = new DataFlowInterceptor(context, realDownload);
                            interceptor.run();
                            break;
                        case 11:
                            Toast.makeText(context, SwipeResourceUtil.getString(context, "generating_obb"), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });

            return swipeLayout;
        }

        /**
         * Redraws at once when no touch is in progress. During a touch it removes any queued
         * message 1 and queues a new one 100 ms out, which calls back here. Redraws therefore keep
         * slipping in 100 ms steps until the touch ends, and at most one is ever pending.
         */
        @Override
        public void notifyDataSetChanged() {
            if(!touchHelper.isTouching()) {
                uiHandler.removeMessages(1);
                super.notifyDataSetChanged();
            }else {
                uiHandler.removeMessages(1);
                uiHandler.sendEmptyMessageDelayed(1, 100);
            }
        }
    }


    /**
     * Null or empty sets are ignored. Otherwise the presenter un-ignores the set and a local
     * ACTION_CANCEL_IGNORE_UPDATE_SPACE broadcast is sent. The fragment's own list is not edited
     * here.
     */
    private void cancelIgnored(Set<GaltenorAppInfo> appInfoSet){

        if(appInfoSet != null && appInfoSet.size() != 0){
            ((SpaceUpdatePresenter) presenter).cancelIgnore(appInfoSet);
            Intent intent = new Intent("ACTION_CANCEL_IGNORE_UPDATE_SPACE");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Set in onViewCreated when packageReceiver is registered. onDestroyView unregisters that
     * receiver only when this field is non-null.
     */
    private String receiverMarker;

    /**
     * Guards run in order: already installed (toast and stop), status other than 0 (silent stop),
     * no network (toast and stop). Then it marks the app, clears the old APK directory, syncs the
     * yalp fields of the stored app, clears the download cache, queues the DownBeans and finally
     * moves the entry off status 0.
     */
    private void startDownload(final GaltenorAppInfo appInfo) {
        //如果已经安装，则不允许重复下载
        if (MainHelper.installedApps.containsKey(appInfo.getAppPackageName())) {
            ToastUtil.showToast(context, appInfo.getAppName() + SwipeResourceUtil.getString(context, "install_b64_notice"), Toast.LENGTH_SHORT);
            return;
        }
        // Only entries at status 0 go on to download.
        if (appInfo.getDownloadStatus() != 0) {
            return;
        }

        if (!GameUtil.getIntance().isNetworkConnected(context)) {
            Toast.makeText(context, "" + SwipeResourceUtil.getString(context, "network_unavailable"), Toast.LENGTH_SHORT).show();
            return;
        }

        if (appInfo.getDownloadStatus() == 0) {
            //标记该app为最新游戏
            VersionManager.markAsGame(context, appInfo);

            //发射已安装游戏的广播。
            Intent packageIntent = new Intent(context.getPackageName() + VersionManager.packageActionSuffix);
            context.sendBroadcast(packageIntent);
        }

        // The stored record for this package. When it exists, its APK directory is emptied before
        // downloading, and its game type, progress and OBB versions are copied onto appInfo at the
        // end.
        GaltenorAppInfo galtenorAppInfo = InitialData.getInstance(context).findAppInfo(
                -1,
                0,
                appInfo.getAppPackageName());

        //删除原来下载地址里的内容
        if (galtenorAppInfo != null) {
            String pathParent = PathUtil.getApkPathParent(context, galtenorAppInfo);
            LogUtil2.d("UpdateListFragment", "update pathParent:" + pathParent);
            // An empty parent path skips deletion.
            if (!StringUtils.isEmpty(pathParent)) {
                FileUtil.deleteFiles(pathParent);
            }
        }

        LogUtil2.d("UpdateListFragment", "update galtenorAppInfo:" + galtenorAppInfo);

        YAppInfo yAppInfo = null;
        DownBean downBean = null;

        // With yalp enabled and a nonzero appId, the yalp record decides. If it is found, a
        // DownBean is built from it, and its yalp_type, plus "has" for type 3, is written to
        // appInfo and the stored app. If it is not found, or appId is 0, the stored appId and yalp
        // fields are reset. With yalp disabled the stored app is left alone.
        boolean yalpEnabled = AppConfig.isYalpEnabled(context);
        if (yalpEnabled && appInfo.appId != 0) {//yapl
            yAppInfo = DownloadDbQuery.getInstance().queryBy(context, "appId", appInfo.appId + "");

            if (yAppInfo != null) {
                Map<String, String> addMap = new HashMap<>();
                addMap.put("appId", yAppInfo.appId + "");
                downBean = DownBeanFactory.create(yAppInfo, context);
                LogUtil2.d("UpdateListFragment", "downloadApk downBean: " + downBean);
                addMap.put("yalpType", downBean.yalp_type + "");

                //下载增量
                appInfo.yalp_type = downBean.yalp_type;
                if (downBean.yalp_type == 3) {
                    addMap.put("yalpDelta", "has");
                    appInfo.yalpDelta = "has";
                }
                // The stored app is read and updated inside one database transaction, so the
                // read-modify-write is applied as a unit.
                AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        info.appId = appInfo.appId;
                        info.yalp_type = appInfo.yalp_type;
                        info.yalpDelta = appInfo.yalpDelta;
                        AppRepository.getInstance(context).updateApp(info);
                    }
                });

            } else {
                Map<String, String> removeMap = new HashMap<>();
                removeMap.put("appId", "");
                removeMap.put("yalpType", "");
                removeMap.put("yalpDelta", "");
                removeMap.put("yalpSplit", "");
                //移除yalp
                AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        info.appId = 0;
                        info.yalp_type = 0;
                        info.yalpDelta = "";
                        info.yalpSplit = "";
                        AppRepository.getInstance(context).updateApp(info);
                    }
                });
            }
        } else {
            if (yalpEnabled) {
                Map<String, String> removeMap = new HashMap<>();
                removeMap.put("appId", "");
                removeMap.put("yalpType", "");
                removeMap.put("yalpDelta", "");
                removeMap.put("yalpSplit", "");
                //移除yalp
                AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                    @Override
                    public void run() {
                        GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                        info.appId = 0;
                        info.yalp_type = 0;
                        info.yalpDelta = "";
                        info.yalpSplit = "";
                        AppRepository.getInstance(context).updateApp(info);
                    }
                });
            }
        }

        // The package's download cache is cleared through launchDownload before the new beans are
        // queued.
        launchDownload(yAppInfo, appInfo);

        // On the yalp path only the bean built from the yalp record is queued, and none if the
        // record was missing. Otherwise DownloadHelper builds one with createDownBean(name,
        // package, 3). An empty split map is passed in both cases.
        ArrayList<DownBean> downBeanList = new ArrayList<>();
        if (yalpEnabled && appInfo.appId != 0) {
            if (downBean != null) {
                downBeanList.add(downBean);
            }
        } else {
            downBean = updatePresenter.createDownBean(appInfo.getAppName(), appInfo.getAppPackageName(), 3);
            downBeanList.add(downBean);
        }
        HashMap<String, List<DownBean>> splitBeanMap = new HashMap<>();
        updatePresenter.startDownloads(downBeanList, splitBeanMap);

        // Copies game type, progress and both OBB versions from the stored record, so the row
        // matches what the download system holds.
        if (galtenorAppInfo != null) {
            appInfo.setGameType(galtenorAppInfo.getGameType());
            appInfo.setDownloadProgress(galtenorAppInfo.getDownloadProgress());

            if (galtenorAppInfo.mainObbVer != appInfo.mainObbVer) {
                appInfo.mainObbVer = galtenorAppInfo.mainObbVer;
            }
            if (galtenorAppInfo.patchObbVer != appInfo.patchObbVer) {
                appInfo.patchObbVer = galtenorAppInfo.patchObbVer;
            }
        }

        // The single hard-coded package gets status 5 and all others get 9. Either way the entry
        // leaves status 0, so a second tap stops at the status check near the top of
        // startDownload.
        if (TextUtils.equals("com.google.android.play.games", appInfo.getAppPackageName())) {
            appInfo.setDownloadStatus(5);
        } else {
            appInfo.setDownloadStatus(9);
        }


    }

    // Only resume (3) and pause (4) reach the download helper; other actions are only logged.
    private void operateGame(int action, GaltenorAppInfo info) {
        switch (action) {
            case 3:
            case 4:
                // Both actions make the same switchDownloadState call. The action number is not
                // passed on, so the direction depends only on DownloadHelper and info.
                updatePresenter.switchDownloadState(info);
                break;
        }

        LogUtil2.d("UpdateListFragment", "operateTouristGame: " + action + "\t" + info.getAppPackageName());
    }

    /**
     * Null is replaced with an empty list, so afterwards ignoredApps is never null and the empty
     * layout shows. With 3 entries the tip is formatted from update_prop2 with 3. It must run
     * after setupView and onViewCreated, because it touches the views found there.
     */
    public void updateList(ArrayList<GaltenorAppInfo> ignoredApps){
        if(ignoredApps == null)
        {
            ignoredApps = new ArrayList<>();
        }

        this.ignoredApps = ignoredApps;
        TextViewUtils.setText(tipView, String.format(SwipeResourceUtil.getString(context, "update_prop2"), ignoredApps == null ? 0 : ignoredApps.size()), "update_prop");

        if(listAdapter != null)
            listAdapter.notifyDataSetChanged();
        if(ignoredApps.size() == 0)
        {
            headerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else
        {
            headerLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created in onViewCreated and null before then. startDownload and operateGame use it without
     * checking.
     */
    public DownloadHelper updatePresenter;

    @Override
    public boolean isDataReloadable() {
        // Returns false. Reloads here go through initData in onResume and the refresh broadcast.
        return false;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so changes to the ignored set made elsewhere show up when the
        // user returns.
        super.onResume();
        ((SpaceUpdatePresenter) presenter).initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A download-info record is looked up only when SplitApkHelper.fromServer is set and the app
     * has no appId; otherwise null is passed. That record, the yalp record (null off the yalp
     * path) and the package name all go to GSUtil.clearDownloadCache.
     */
    public void launchDownload(YAppInfo yAppInfo, GaltenorAppInfo galtenorAppInfo) {
        AppDownLoadInfoBean appDownLoadInfoBean = null;
        if (SplitApkHelper.fromServer && galtenorAppInfo.appId == 0) {
            appDownLoadInfoBean = AppDownLoadInfoDbUtil.getInstance().queryItem(context, galtenorAppInfo.getAppPackageName());
        }
        GSUtil.clearDownloadCache(context, galtenorAppInfo.getAppPackageName(), yAppInfo, appDownLoadInfoBean);
    }
}
