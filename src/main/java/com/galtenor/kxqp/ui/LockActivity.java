/*
 * Shows each app found for every user index from 0 through PlatSdk.getUserCount as a list, locked
 * apps grouped first under their own header, and lets the user toggle an app's lock by tapping its
 * row. Layouts, views and drawables are all looked up by name at run time, each through the shared
 * resId field. refreshApps loads the apps and the comma-separated lock keys on a background
 * thread, merges them into apps, then sends message 0 so handler builds or refreshes the adapter
 * on the UI thread. onCreate first prunes stale lock keys, then loads; onResume and every lock
 * toggle load again.
 */
package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.LockAppManager;

import java.util.ArrayList;
import java.util.List;

public class LockActivity extends Activity{

    private ListView appListView;
    private LinearLayout loadingLayout;
    private LockAppAdapter adapter;
    private LinearLayout emptyLayout;
    private Context context;

    /**
     * Only read in refreshApps; while true, the loading layout is made visible at the start of
     * every refresh, including refreshes that are skipped.
     */
    private boolean showLoading = true;

    /** 用于判断是否正在刷新 */
    private boolean refreshing = false;

    /**
     * Scratch value for every getIdentifier lookup, reused by onCreate, the back button, the click
     * listener and the adapter; getIdentifier gives 0 for an unknown name, which is why several
     * steps test resId > 0.
     */
    private int resId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resId = getResources().getIdentifier("tools_lockapp", "layout", getPackageName());
        if(resId > 0){
            setContentView(resId);
        }
        context = this;
        // Below API 11 plain private mode is used; from API 11, multi-process mode makes reads
        // pick up lock keys written by another process.
        lockPrefs = getSharedPreferences(LOCKAPP_FILELOCK_PREFNAME, Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? MODE_PRIVATE : MODE_MULTI_PROCESS);
        lockedKeys = new ArrayList<String>();

        resId = getResources().getIdentifier("app_listview_app","id",getPackageName());
        appListView = (ListView) findViewById(resId);

        resId = getResources().getIdentifier("ll_loading_all","id",getPackageName());
        loadingLayout = (LinearLayout) findViewById(resId);

        resId = getResources().getIdentifier("add_no_app_layout","id",getPackageName());
        emptyLayout = (LinearLayout) findViewById(resId);

        // Runs synchronously on the UI thread before the first load, so keys for apps that no
        // longer exist are removed before refreshApps reads them.
        verifyLockEntries();

        // apps must exist before refreshApps starts, since its thread reads and rewrites this
        // list.
        apps = new ArrayList<GaltenorAppInfo>();

        // 获取数据
        refreshApps();

        setupItemClick();

        setupBackButton();

    }

    private void setupBackButton() {
        resId = getResources().getIdentifier("back", "id", getPackageName());
        if(resId > 0){
            ImageView backButton = (ImageView)findViewById(resId);
            resId = getResources().getIdentifier("button_back", "drawable", getPackageName());
            if(resId > 0){
                backButton.setImageDrawable(getResources().getDrawable(resId));
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is reported to the AppLog tracker before the screen closes.
                    Tracker.onClick(v);
                    finish();
                }
            });

        }
    }

    private void setupItemClick() {
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);

                // The tapped row's holder is kept in a field so the listener can change its lock
                // button.
                selectedHolder = (ViewHolder2) view.getTag();

                if (apps.size() > 0) {

                    GaltenorAppInfo app = apps.get(position);
                    String applockName = LockAppManager.getInstance().getLockKey(app);
                    // An app with no lock key cannot be locked, so the tap is ignored without
                    // changing anything.
                    if(TextUtils.isEmpty(applockName)){
                        return;
                    }

                    // The button drawable is switched at once for feedback; the refresh below then
                    // re-sorts the list and rebinds every row.
                    if (lockedKeys.contains(applockName)) {
                        // 取消锁定
                        resId = getResources().getIdentifier("lockapp_off", "drawable", getPackageName());
                        selectedHolder.lockButton.setBackgroundResource(resId);

                        LockAppManager.getInstance().unlockApp(context,app);
                    } else {
                        // 锁定
                        resId = getResources().getIdentifier("lockapp_on", "drawable", getPackageName());
                        selectedHolder.lockButton.setBackgroundResource(resId);

                        LockAppManager.getInstance().lockApp(context,app);
                    }

                    // Reloading moves the app between the locked and unlocked groups and updates
                    // both header counts.
                    refreshApps();
                }

            }

        });
    }

    private void showEmptyState() {
        // Both views come from name lookups and may be null, so the list is hidden only when both
        // were found.
        if (appListView != null && emptyLayout != null) {
            appListView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /** handler实现异步调用 */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 0 is the only message, sent when the refresh thread has finished rewriting
            // apps.
            if (msg.what == 0) {
                // Clearing the flag here lets the next refreshApps call start a new load.
                refreshing = false;
                // The adapter is created on the first result and only notified afterwards, so the
                // ListView keeps one adapter.
                if (adapter == null) {
                    adapter = new LockAppAdapter();
                    appListView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }

                loadingLayout.setVisibility(View.INVISIBLE);

                if (adapter.getCount() == 0) {
                    showEmptyState();
                }
            }
        }
    };

    /**
     * Name of the preferences file holding the comma-separated lock keys under "lock_app_package".
     */
    private final static String LOCKAPP_FILELOCK_PREFNAME = "lock_app";

    /**
     * Rows shown by the adapter, locked apps first; the refresh thread rewrites it in place rather
     * than replacing it.
     */
    private List<GaltenorAppInfo> apps;

    /** 本地安装的所有应用锁定数据保存的SharedPreference对象 */
    private SharedPreferences lockPrefs;
    /** 已经锁定的应用的key集合 */
    private List<String> lockedKeys;

    /**
     * Binds each app to a row with its icon, name and lock state, and shows a section header on
     * the first locked row and the first unlocked row.
     */
    private class LockAppAdapter extends BaseAdapter {

        /**
         * Reused by every getView call as working variables rather than locals.
         */
        ViewHolder2 holder;
        View itemView;

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the app; callers read apps directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {



            /** 重用view对象 */
            if (convertView != null) {
                itemView = convertView;
                // Recycled rows carry their holder as the tag set when they were first inflated.
                holder = (ViewHolder2) convertView.getTag();
            } else {

                resId = getResources().getIdentifier("listview_lockapp", "layout", getPackageName());
                if(resId > 0){
                    itemView = View.inflate(getApplicationContext(), resId, null);
                    holder = new ViewHolder2();

                    resId = getResources().getIdentifier("lock_game_item_root","id",getPackageName());
                    holder.rootView = itemView.findViewById(resId);

                    resId = getResources().getIdentifier("app_list_item_selector","drawable",getPackageName());
                    // Gives each new row its selector background by resource id.
                    Versioning.setBackgroundDrawable(resId,holder.rootView,LockActivity.this);

                    resId = getResources().getIdentifier("lock_rl_list_item","id",getPackageName());
                    holder.itemLayout = (View) itemView.findViewById(resId);

                    resId = getResources().getIdentifier("tv_app_name","id",getPackageName());
                    holder.nameText = (TextView) itemView.findViewById(resId);

                    resId = getResources().getIdentifier("iv_app_icon","id",getPackageName());
                    holder.iconView = (ImageView) itemView.findViewById(resId);

                    resId = getResources().getIdentifier("but_lockapp","id",getPackageName());
                    holder.lockButton = (Button) itemView.findViewById(resId);

                    resId = getResources().getIdentifier("lock_game_item_header_layout","id",getPackageName());
                    holder.headerLayout = itemView.findViewById(resId);

                    resId = getResources().getIdentifier("lock_game_item_header","id",getPackageName());
                    holder.headerText = (TextView)itemView.findViewById(resId);
                }

                // Stores the holder so recycled rows skip the lookups above.
                itemView.setTag(holder);
            }


            // 应用的最新信息
            GaltenorAppInfo app = apps.get(position);

            holder.iconView.setImageDrawable(new BitmapDrawable(app.getAppIcon()));


            // uid 0 gets no suffix, other uids are shown one higher: uid 1 shows as "Name2", uid 2
            // as "Name3".
            String index = app.getUid() == 0 ? "" : (app.getUid()+1) + "";
            holder.nameText.setText(app.getAppName() + index);

            String key = LockAppManager.getInstance().getLockKey(app);
            // Locked apps come first, so the first unlocked row sits at index lockedKeys.size();
            // with 5 apps and 2 locked, row 0 shows the locked header "(2)" and row 2 the unlocked
            // header "(3)".
            if (lockedKeys.size() <=0 || !lockedKeys.contains(key)) {

                resId = getResources().getIdentifier("lockapp_off", "drawable", getPackageName());
                holder.lockButton.setBackgroundResource(resId);
                if(position==lockedKeys.size()){
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    resId = getResources().getIdentifier("lockapp_unlock","string",getPackageName());
                    String str = getResources().getString(resId);
                    holder.headerText.setText(str +"("+(apps.size() - lockedKeys.size()) +")");
                }else{
                    holder.headerLayout.setVisibility(View.GONE);
                }
            } else {

                resId = getResources().getIdentifier("lockapp_on", "drawable", getPackageName());
                holder.lockButton.setBackgroundResource(resId);
                if(position==0){
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    resId = getResources().getIdentifier("lockapp_lock","string",getPackageName());
                    String str = getResources().getString(resId);
                    holder.headerText.setText(str +"("+  lockedKeys.size() +")");
                }else{
                    holder.headerLayout.setVisibility(View.GONE);
                }
            }

            return itemView;
        }
    }
    /**
     * Loads apps for all user indexes off the UI thread, orders locked ones first, merges the
     * result into apps and signals handler.
     */
    private void refreshApps() {
        if (showLoading){
            loadingLayout.setVisibility(View.VISIBLE);  // 显示加载中的图片
        }

        // A load already running is not restarted; its result will reach the UI through handler.
        if (refreshing){
            return;
        }

        refreshing = true;

        new Thread() {
            @Override
            public void run() {
                // Lists for user index 0 through numbers are collected, numbers + 1 lists in all.
                int numbers = PlatSdk.getUserCount(context);
                List<GaltenorAppInfo> infosTmp = new ArrayList<GaltenorAppInfo>();

                for (int i = 0; i < numbers + 1; i++) {
                    List<GaltenorAppInfo> infoList = InitialData.getInstance(LockActivity.this).getAppList(-1, i);
                    if (infoList.size() != 0) {
                        infosTmp.addAll(infoList);
                    }
                }

                // 将已经锁定的应用按顺序先添加
                String lockedAppFileName = lockPrefs.getString("lock_app_package", "");
                String[] lockedArray = lockedAppFileName.split(",");
                if (lockedArray != null && lockedArray.length > 0) {
                    lockedKeys.clear();
                    // Reading stops at the first empty entry; an empty preference splits to one
                    // empty string and so yields no keys.
                    for (int j = 0; j < lockedArray.length && lockedArray[j].length() > 0; j++) {
                        lockedKeys.add(lockedArray[j]);
                    }
                } else{
                    lockedKeys.clear();
                }

                // Each app whose package_uid string is a stored key is moved to the front, so
                // locked apps end up ahead of unlocked ones.
                for(int i=0;i<infosTmp.size();i++){
                    GaltenorAppInfo temp = infosTmp.get(i);
                    String name =temp.getAppPackageName()+"_"+temp.getUid();

                    if(lockedKeys.contains(name)){
                        infosTmp.remove(temp);
                        infosTmp.add(0,temp);
                    }
                }


                // 刷新数据
                int previousCount = apps.size();
                int updatedCount = infosTmp.size();
                int totalCount = Math.max(previousCount, updatedCount);
                for (int i = 0; i < totalCount; i++) {
                    GaltenorAppInfo info = null;

                    if (i < updatedCount) {
                        info = infosTmp.get(i);
                    } else if (updatedCount < apps.size()) {
                        // 删除多余的旧条目
                        apps.remove(updatedCount);
                    }

                    if (info != null) {
                        if (i < previousCount) {
                            apps.set(i, info);
                        } else {
                            apps.add(info);
                        }
                    }
                }

                // Hands the result to the UI thread, where refreshing is cleared and the list
                // redrawn.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Holder of the last tapped row, set by the item click listener.
     */
    ViewHolder2 selectedHolder;

    /**
     * Caches one row's views so binding needs no repeated lookups.
     */
    static class ViewHolder2 {
        View rootView;
        View headerLayout;
        TextView headerText;
        View itemLayout;
        /** 应用/游戏名称 */
        TextView nameText;
        /** 应用/游戏图标 */
        ImageView iconView;
        /** 锁定按钮 */
        Button lockButton;
    }

    /**
     * Reloads each time the screen returns; right after onCreate this call usually finds the first
     * load still running and returns early.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 重新加载
        refreshApps();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /** 检查原来的锁定信息是否正确 */
    private void verifyLockEntries() {
        // The checkFileRight flag lives in LockAppManager's preferences rather than lockPrefs;
        // once set, this check is skipped on every later creation.
        SharedPreferences sharedPreferences = LockAppManager.getInstance().getPreferences(context);
        boolean fileRightChecked = sharedPreferences.getBoolean("checkFileRight", false);
        if(fileRightChecked){
            return;
        }

        int numbers = PlatSdk.getUserCount(context);

        List<GaltenorAppInfo> infosTmp = new ArrayList<GaltenorAppInfo>();

        for (int i = 0; i < numbers + 1; i++) {
            List<GaltenorAppInfo> infoList = InitialData.getInstance(LockActivity.this).getAppList(-1, i);
            if (infoList.size() != 0) {
                infosTmp.addAll(infoList);
            }
        }

        String lockedAppFileName = lockPrefs.getString("lock_app_package", "");
        String[] lockedArray = lockedAppFileName.split(",");
        if (lockedArray == null || lockedArray.length == 0) {
            return;
        }

        // With no apps found, no key can be judged stale, so the method returns before the flag is
        // set and the check runs again next time.
        if(infosTmp.size() == 0){
            return;
        }


        // A stored key is kept only if some app's package_uid string equals it; otherwise
        // LockAppManager removes it.
        for(int i=0;i<lockedArray.length;i++){
            String lockName = lockedArray[i];
            boolean isMatch = false;

            for(int j=0;j<infosTmp.size();j++){
                GaltenorAppInfo temp = infosTmp.get(j);
                int uid = temp.getUid();
                String name =temp.getAppPackageName()+"_"+uid;
                Log.d("LockCheck","name:"+name+"  lockName:"+lockName);
                if(lockName.equals(name)){
                    isMatch = true;
                }
            }
            Log.d("LockCheck","isMatch:"+isMatch);
            if(!isMatch){
                LockAppManager.getInstance().removeLockedPackage(context,lockName);
            }

        }

        // commit writes synchronously, so the flag is stored before the activity goes on.
        sharedPreferences.edit().putBoolean("checkFileRight",true).commit();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the AppLog tracker first and are then dispatched normally.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
