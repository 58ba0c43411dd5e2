/*
 * Shows the apps running in every clone user space with their memory use, plus a memory bar split
 * into three shares. onResume loads at once if GameUtil.isPlatformReady(); otherwise handler
 * message 3 keeps polling until it is. loadRunningApps gathers per-user process data on a
 * background thread, merges duplicates, copies the result into the shared runningApps list,
 * computes the memory totals and posts message 2. Message 2 refreshes the texts and the adapter,
 * then animates the bar through messages 1 and 0. Tapping a row's button collapses the row, kills
 * that app, removes it and reloads; isCleaning blocks a second kill until message 2 arrives.
 */
package com.galtenor.kxqp.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.clone.AppCloneManager;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.AppIconLoader;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 类名：TaskManagerActivity
 * 功能描述：任务管理界面
 */
public class TaskManagerActivity extends BaseActivity {

    private TaskManagerProgress progressBar; //进度条
    /**
     * Only listViews[0] receives the adapter; initViews looks up the other two from the layout.
     */
    private ListView[] listViews = new ListView[3]; //存放任务的列表
    private View[] dividerViews = new View[3]; //存放分割线
    /**
     * Megabytes: the kilobyte value from the MemTotal line divided by 1024; osMemory and myMemory
     * use the same unit.
     */
    private float totalMemory; //存放总内存数
    private float myMemory; //存放我的内存数
    private float osMemory; //存放系统内存数
    private DecimalFormat decimalFormat; //存放字符串格式
    /**
     * Both percentages are on a 0–100 scale of totalMemory, set in updateMemoryViews; the handler
     * animates the bar up to them.
     */
    private float myMemoryPercent; //存放我的内存百分比
    private float appMemoryPercent; //存放系统内存百分比
    private TaskAdapter adapter; //存放适配器
    private ArrayList<RunningAppInfo> runningApps; //存放正在运行的应用数组
    private TaskManagerRelativeLayout osTaskLayout; //存放显示系统数据的相关控件
    private TaskManagerRelativeLayout myTaskLayout; //存放显示我的内存数据的相关控件
    private TaskManagerRelativeLayout lastTaskLayout; //存放显示可用内存的相关控件
    private ImageButton backButton; //存放返回的按钮
    /**
     * Also overwritten as a side effect of every getResourceId call.
     */
    private int tempResId = 0; //存放临时变量
    /**
     * Locale.US keeps '.' as the decimal separator, which matters because getDalvikMemory's
     * formatted string is parsed back with Float.parseFloat; at most two fraction digits, so 7.0
     * prints as "7".
     */
    private DecimalFormat memoryFormat = new DecimalFormat("#0.##", new DecimalFormatSymbols(Locale.US));
    private Context context; //存放上下文
    private String packageName; //存放包名
    private String dalvikMemory; //存放正在使用的内存数
    private PackageManager packageManager; //存放应用包管理者
    private RelativeLayout progressLayout; //存放进度条布局
    private RelativeLayout contentLayout; //存放内容布局
    private AppCloneManager processManager; //存放AppCloneManager
    /**
     * Set when a kill starts and cleared only by message 2, after the reload that follows the
     * kill.
     */
    private boolean isCleaning = false;

    /**
     * Created on the main thread, so every message here runs there; the background loader only
     * posts to it. Codes: 0 and 1 animate the bar, 2 applies loaded data, 3 retries the load.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            // Each tick adds one step every 10 ms. Example: myMemoryPercent 20, appMemoryPercent
            // 35: case 1 climbs from 1 to 21, then hands over to case 0, which stops after setting
            // 56.
            int progressIndex = progressBar.getProgress();
            switch (msg.what) {
                case 0:
                    progressBar.setProgress(++progressIndex);
                    if (progressIndex <= appMemoryPercent + myMemoryPercent) {
                        // Removing pending ticks before posting keeps one chain running, so a
                        // restart does not double the speed.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                case 1:
                    progressBar.setProgress(++progressIndex);
                    if (progressIndex <= myMemoryPercent) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 0);
                    }
                    break;
                // 初始化正在运行的的应用列表
                case 2:
                    // Runs after loadRunningApps has filled runningApps and the memory fields.
                    handler.removeMessages(2);
                    // 更新数据
                    updateMemoryViews();
                    // The adapter is created once; later loads only notify it, since it reads
                    // runningApps on each call.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new TaskAdapter();
                        listViews[0].setAdapter(adapter);
                    }
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    isCleaning = false;
                    break;
                // 尝试初始化数据
                case 3:
                    // Polls every 500 ms until the platform reports ready, then loads once.
                    handler.removeMessages(3);
                    // 当多开已经启动时，可以进一步获取应用列表
                    if (GameUtil.isPlatformReady()) {
                        loadRunningApps();
                    } else {
                        handler.sendEmptyMessageDelayed(3, 500);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the background thread and the click listeners.
        context = this;
        packageName = this.getPackageName();
        tempResId = getResourceId("activity_task_manager", "layout");
        setContentView(tempResId);
        decimalFormat = memoryFormat;
        packageManager = getPackageManager();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (runningApps != null) {
            runningApps.clear();
            runningApps = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shown until message 2 swaps it for the content layout.
        progressLayout.setVisibility(View.VISIBLE);
        if (GameUtil.isPlatformReady()) {
            loadRunningApps();
        } else {
            // The first retry waits 1000 ms; later retries through message 3 wait 500 ms.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    /**
     * 加载正在运行的应用列表
     */
    private void loadRunningApps() {
        // Must be assigned here, before any row can be shown, because killRunningApp uses it.
        processManager = AppCloneManager.getInstance();
        if (runningApps == null) {
            runningApps = new ArrayList<>(); //实例化应用数组
        }

        new Thread() {
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    // Sum of the pss values of the apps kept below, in the strings' own unit
                    // (kilobytes, given the later /1024 to the "M" display).
                    Long totalPss = 0L;
                    int userCount = PlatSdk.getUserCount(context);
                    int userId = 0;
                    List<RunningAppInfo> newRunningApps = new ArrayList<>();
                    // Scans user ids 0 through userCount inclusive, i.e. userCount + 1 spaces.
                    while (userId <= userCount) {
                        // Shadows the field; the shared list is reached only through
                        // TaskManagerActivity.this.
                        List<RunningAppInfo> runningApps = new ArrayList<>();
                        SparseArray<HashMap<String, String>> runningAppMemoryInfos = processManager.getRunningAppMemoryInfos(userId);
                        Log.d("TaskManagerActivity", "runningAppMemoryInfos2.size():" + runningAppMemoryInfos.size() + ", u = " + userId);
                        for (int i = 0; i < runningAppMemoryInfos.size(); i++) {
                            // Each map must carry "pkg" and "pss"; a missing key makes toString
                            // throw, which ends this load in the outer catch without posting
                            // message 2.
                            HashMap<String, String> map = runningAppMemoryInfos.get(runningAppMemoryInfos.keyAt(i));
                            String pkg = map.get("pkg").toString();
                            String pss = map.get("pss").toString();
                            GaltenorAppInfo appInfo = InitialData.getInstance(context).findAppInfo(-1, userId, pkg);
                            BitmapDrawable drawable = null;
                            String name = null;
                            if (appInfo != null) {
                                name = appInfo.getAppName();
                                drawable = new BitmapDrawable(context.getResources(), AppIconLoader.loadIcon(appInfo, context));
                            }
                            // Apps with no matching info are skipped and not added to totalPss, so
                            // their memory stays inside osMemory.
                            if (null != drawable && null != name) {
                                totalPss += Long.parseLong(pss);
                                RunningAppInfo runningAppInfo = new RunningAppInfo();
                                runningAppInfo.setUserId(userId);
                                runningAppInfo.setIcon(drawable);
                                runningAppInfo.setPackageName(pkg);
                                runningAppInfo.setMemory(Float.parseFloat(pss) / 1024);
                                runningAppInfo.setAppName(name);
                                runningApps.add(runningAppInfo);
                            }
                        }
                        // Merging is per user, so the same package in two spaces stays as two
                        // rows.
                        mergeDuplicateApps(runningApps); //合并相同的应用
                        newRunningApps.addAll(runningApps); //添加到数组当中
                        runningApps.clear();
                        userId++;
                    }
                    //设置新的正在运行的APP列表
                    int newSize = newRunningApps.size();
                    int oldSize = TaskManagerActivity.this.runningApps.size();
                    int maxSize = Math.max(newSize, oldSize);
                    // Updates the shared list in place instead of replacing the reference: indexes
                    // that both lists have are overwritten and extra new items are appended.
                    // Example: old size 2, new size 4 sets indexes 0 and 1 and adds 2 and 3.
                    for (int i = 0; i < maxSize; i++) {
                        if (i < newSize) {
                            RunningAppInfo newInfo = newRunningApps.get(i);
                            if (newInfo != null) {
                                if (i < oldSize) {
                                    // 各数组都仍然存在索引时替换老的数据
                                    TaskManagerActivity.this.runningApps.set(i, newInfo);
                                } else {
                                    // 老数组已满，新数据添加到数组尾部
                                    TaskManagerActivity.this.runningApps.add(newInfo);
                                }
                            }
                        } else {
                            // 新数据已无法填补老索引，清除之
                            TaskManagerActivity.this.runningApps.remove(i);
                        }
                    }
                    // getTotalMemory yields kilobytes; dividing by 1024 gives megabytes.
                    totalMemory = getTotalMemory() / 1024.0F;
                    dalvikMemory = getDalvikMemory(); //赋值,打包app占用的内存
                    // Clone app pss in MB plus this app's own dalvik private dirty MB, parsed back
                    // from its formatted string.
                    myMemory = totalPss / 1024.0F + Float.parseFloat(dalvikMemory); //我的内存占用为：APP占用内存+打包APP占用内存
                    // Used kB minus clone app kB, in MB. Example: 3,000,000 kB used and 500,000 kB
                    // pss give about 2441.4 MB.
                    osMemory = (getUsedMemory() - totalPss) / 1024.0F; //系统内存占用为：总内存-可用内存-应用占用内存
                    // The view updates are left to the main-thread handler.
                    handler.sendEmptyMessage(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 合并相同的应用
     * @param runningApps
     */
    private void mergeDuplicateApps(List<RunningAppInfo> runningApps) {
        // Folds entries with the same package and userId into the first one, summing their memory.
        // Example: [A 10, B 5, A 3] becomes [A 13, B 5]. A later duplicate can also fold the ones
        // after it, but removeAll drops it as well, so only the first total remains.
        List<RunningAppInfo> removeList = new ArrayList<RunningAppInfo>();
        try {
            int i = 0;
            while (i < runningApps.size()) {
                String pkg = runningApps.get(i).getPackageName();
                int userId = runningApps.get(i).getUserId();
                int next = i + 1;
                for (int j = i + 1; j < runningApps.size(); j++) {
                    if (pkg.equals( runningApps.get(j).getPackageName()) && userId == runningApps.get(j).getUserId()) {
                        runningApps.get(i).setMemory(runningApps.get(i).getMemory() + runningApps.get(j).getMemory());
                        removeList.add(runningApps.get(j));
                    }
                }
                i = next;
            }
        } catch (Exception e) {
            //忽略异常信息
        }
        // Removal waits until the scan is over, so the indexes in both loops stay stable.
        runningApps.removeAll(removeList);
    }

    /**
     * 描述：更新布局中的剩余内存/我在使用/内存信息区域的数据
     */
    protected void updateMemoryViews() {
        // Reset to 0 so the animation started below always begins from the left.
        progressBar.setProgress(0);
        //系统任务
        osTaskLayout.setMemoryText(decimalFormat.format(osMemory) + "");
        //我的
        myTaskLayout.setMemoryText(decimalFormat.format(myMemory) + "");
        //最近任务
        lastTaskLayout.setMemoryText(decimalFormat.format(totalMemory - osMemory - myMemory) + "");
        //占比百分比
        appMemoryPercent = ((osMemory / totalMemory) * 100);
        myMemoryPercent = (myMemory / totalMemory) * 100;
        //传递百分比
        progressBar.setMyMemory(myMemoryPercent);
        handler.sendEmptyMessage(1);
    }

    /**
     * 负责清除runningApps中指定条目对应的进程
     * @param position
     */
    private void killRunningApp(int position) {
        // position is an index into runningApps, i.e. the adapter position minus one.
        processManager.killApp( runningApps.get(position).getUserId(), runningApps.get(position).getPackageName());
    }

    /**
     * Shared by all getView calls; it holds whichever row was bound last.
     */
    ViewHolder2 holder;

    class TaskAdapter extends BaseAdapter {
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 当view不存在、为首项或已被移除时才新建view
            if ((convertView == null) || (position == 0) || (((ViewHolder2) convertView.getTag()).removed)) {
                tempResId = getResourceId("task_list_item", "layout");
                convertView = LayoutInflater.from(TaskManagerActivity.this).inflate(tempResId, null);
                holder = new ViewHolder2();
                tempResId = getResourceId("task_game_iv", "id");
                holder.icon = (ImageView) convertView.findViewById(tempResId);
                tempResId = getResourceId("task_game_btn", "id");
                holder.button = (Button) convertView.findViewById(tempResId);
                tempResId = getResourceId("task_game_tv", "id");
                holder.nameView = (TextView) convertView.findViewById(tempResId);
                tempResId = getResourceId("task_memory_tv", "id");
                holder.memoryView = (TextView) convertView.findViewById(tempResId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            // Row 0 is this app itself: own dalvik memory, no kill button.
            if (position == 0) {
                holder.icon.setImageDrawable(getAppIcon());
                holder.nameView.setText(getAppName());
                holder.memoryView.setText(dalvikMemory + " M");
                holder.button.setVisibility(View.GONE);
            } else if ((position - 1) < runningApps.size()) {
                holder.icon.setImageDrawable(runningApps.get(position - 1).getIcon());
                holder.button.setVisibility(View.VISIBLE);
                holder.memoryView.setText(decimalFormat.format(runningApps.get(position - 1).getMemory()) + " M");
                int count = runningApps.get(position - 1).getUserId();
                // User 0 shows the plain name; user n > 0 adds n + 1, so userId 1 shows "Name 2".
                holder.nameView.setText(runningApps.get(position - 1).getAppName() + (count > 0 ? " " + (count + 1) : ""));
                final View itemView = convertView;
                holder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        // One kill at a time; a tap during a kill only shows the "loading3"
                        // string, if that resource exists.
                        if (!isCleaning) {
                            isCleaning = true;
                            removeItemWithAnimation(itemView, position - 1);
                        } else {
                            int resId = getResources().getIdentifier("loading3", "string", packageName);
                            if (resId > 0) {
                                ToastUtil.showToast(context, resId, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
            return convertView;
        }
        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public int getCount() {
            // One more than the list size, for this app's own row; 1 when the list is null.
            return (runningApps != null ? runningApps.size() : 0) + 1;
        }
    }

    class ViewHolder2 {
        ImageView icon;
        Button button;
        TextView nameView;
        TextView memoryView;
        /**
         * Set when the row's collapse ends.
         */
        boolean removed = false;
    }

    /**
     * 负责移除指定的条目并清除对应的进程
     * @param convertView
     * @param position
     */
    private void removeItemWithAnimation(View convertView, final int position) {
        final View view = convertView;
        collapseView(convertView, new Animation.AnimationListener() {

            public void onAnimationStart(Animation arg0) {}

            public void onAnimationRepeat(Animation animation) {}

            // Kills before removing because killRunningApp reads the entry at position; the reload
            // then posts message 2, which clears isCleaning and refreshes the list.
            public void onAnimationEnd(Animation animation) {
                killRunningApp(position);
                runningApps.remove(position);
                ((ViewHolder2) view.getTag()).removed = true;
                loadRunningApps(); //回收资源完成后重新载入数据刷新界面
            }
        });
    }

    /**
     * 收回列表条目，关闭结构显示但不关闭进程
     */
    private void collapseView(final View closeView, Animation.AnimationListener listener) {
        // Height is read before the animation so each frame shrinks from the same start.
        final int initialHeight = closeView.getMeasuredHeight();
        Animation animation = new Animation() {
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame hides the view instead of setting its height to 0.
                if (interpolatedTime == 1) {
                    closeView.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = closeView.getLayoutParams();
                    // Linear shrink: 120 px at time 0.25 gives 120 − 30 = 90 px.
                    layoutParams.height = (initialHeight - (int) (initialHeight * interpolatedTime));
                    closeView.requestLayout();
                }
            }
            // Tells the framework the view's bounds change each frame.
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(300L);
        closeView.startAnimation(animation);
    }

    /**
     * 描述：初始化界面上的控件
     */
    private void initViews() {
        // 获取各个视图
        tempResId = getResourceId("task_content_list", "id");
        listViews[0] = (ListView) findViewById(tempResId);
        tempResId = getResourceId("task_line2", "id");
        dividerViews[1] = findViewById(tempResId);
        tempResId = getResourceId("task_content_list2", "id");
        listViews[1] = (ListView) findViewById(tempResId);
        tempResId = getResourceId("task_line3", "id");
        dividerViews[2] = findViewById(tempResId);
        tempResId = getResourceId("task_content_list3", "id");
        listViews[2] = (ListView) findViewById(tempResId);
        tempResId = getResourceId("task_progressbar", "id");
        progressBar = (TaskManagerProgress) findViewById(tempResId);
        tempResId = getResourceId("os_task_layout", "id");
        osTaskLayout = (TaskManagerRelativeLayout) findViewById(tempResId);
        tempResId = getResourceId("my_task_layout", "id");
        myTaskLayout = (TaskManagerRelativeLayout) findViewById(tempResId);
        tempResId = getResourceId("last_task_layout", "id");
        lastTaskLayout = (TaskManagerRelativeLayout) findViewById(tempResId);
        tempResId = getResourceId("ib_back", "id");
        backButton = (ImageButton) findViewById(tempResId);
        tempResId = getResourceId("progerss_layout", "id");
        progressLayout = (RelativeLayout) findViewById(tempResId);
        tempResId = getResourceId("content_layout", "id");
        contentLayout = (RelativeLayout) findViewById(tempResId);
        // Each section gets its dot drawable and label by resource name.
        osTaskLayout.setDrawableName("task_dot_my");
        myTaskLayout.setDrawableName("task_dot_os");
        lastTaskLayout.setDrawableName("task_dot_last");
        osTaskLayout.setNameText("task_os_memory");
        myTaskLayout.setNameText("app_name");
        lastTaskLayout.setNameText("task_last_memory");
        tempResId = getResourceId("button_back", "drawable");
        backButton.setImageDrawable(this.getResources().getDrawable(tempResId));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                closeActivity();
            }
        });
    }

    /**
     * 描述：关闭当前界面
     */
    private void closeActivity() {
        // Used by the back button and by onBackPressed, which runs this after
        // super.onBackPressed().
        this.finish(); //销毁当前的视图步骤
        // No enter animation (0); the exit animation is looked up by name.
        this.overridePendingTransition(0,
                this.getResources().getIdentifier("slide_right_out", "anim", this.getPackageName()));
    }

    /**
     * 描述：通过获取指定名和指定类型得到ID
     */
    private int getResourceId(String name, String type) {
        // getIdentifier returns 0 when no resource matches.
        return tempResId = this.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * 描述：获取当前应用程序的icon
     */
    public Drawable getAppIcon() {
        try {
            // On failure returns null, so row 0 shows no icon.
            return packageManager.getApplicationInfo(packageName, 0).loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 描述：获取当前应用程序的名称
     */
    public String getAppName() {
        try {
            // On failure returns null, and row 0 then shows no name.
            return packageManager.getApplicationInfo(packageName, 0).loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 描述：当前应用程序正在使用的内存数
     */
    public String getDalvikMemory() {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[] { pid }); //传入查询的PID值
        // dalvikPrivateDirty is in kB; /1024 gives MB, formatted as above, e.g. 13312 kB → "13".
        return String.valueOf(decimalFormat.format((float)memoryInfo[0].dalvikPrivateDirty / 1024));
    }

    /**
     * 描述：获取手机总内存
     */
    public long getTotalMemory() {
        try {
            // Reads only the first line and expects MemTotal on it; stripping every non-digit
            // turns "MemTotal: 3882384 kB" into 3882384 (kB). I/O failures return 0.
            FileReader fr = new FileReader("proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 2048);
            String text = br.readLine();
            text = text.substring(text.indexOf("MemTotal:")); //截取信息前的字符
            text = text.replaceAll("\\D+", ""); //截取数字
            return Long.parseLong(text); //输出数字
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 内存占用 = 总内存 – 可用内存
     * 描述：获取手机已使用的内存
     */
    public long getUsedMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // availMem is in bytes; /1024 makes it kB to match getTotalMemory. Example: 3,882,384 −
        // 1,500,000 = 2,382,384 kB used.
        float availMem = memoryInfo.availMem / 1024.0F;
        return (long) (getTotalMemory() - availMem);
    }
}
