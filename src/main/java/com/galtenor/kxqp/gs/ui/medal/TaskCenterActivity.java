/*
 * Shows the task center: the user's avatar and frame, a meo task list with a countdown, a daily
 * task list with its date range, and a button to the coin shop. DailyTaskManager's info decides
 * which cards may show, and it triggers the load of task data. The countdown and task-data
 * observers then fill or hide the cards. The fields meoTaskHidden and dailyTaskExpired carry those
 * decisions between observers, so task data that arrives later does not re-show a hidden card. The
 * countdown runs only between onResume and onPause, and a local broadcast receiver, registered in
 * onCreate and removed in onDestroy, reloads tasks or hides the meo card.
 */
package com.galtenor.kxqp.gs.ui.medal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.BiEventClick;
import com.mibelor.bytedancebi.bean.BiEventPageOpen;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.ui.PersonalHomeActivity;
import com.galtenor.kxqp.community.widgets.AvatarView;
import com.galtenor.kxqp.gs.base.BaseActivity;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarStore;
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager;
import com.galtenor.kxqp.gs.ui.medal.helper.DailyTaskManager;
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.ui.medal.adapter.TaskAdapter;
import com.galtenor.kxqp.gs.ui.medal.model.TaskData;
import com.galtenor.kxqp.gs.ui.medal.vm.TaskCenterViewModel;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

/**
 * 任务中心
 */
public class TaskCenterActivity extends BaseActivity {
    private ImageView backButton;
    private AvatarView avatarView;
    private TextView countTimeView;
    private TextView dayCountTimeView;
    private CardView meoTaskCard;
    private RecyclerView meoTaskRecycler;
    private CardView dailyTaskCard;
    private RecyclerView dailyTaskRecycler;
    private Button goCoinShopButton;

    private TaskAdapter meoTaskAdapter;
    private TaskAdapter dailyTaskAdapter;
    private TaskCenterViewModel taskCenterViewModel;
    /**
     * Set when the meo card is hidden by expiry, by TaskHelper, by a countdown of "-1" or by the
     * completion broadcast; the task-data observer then keeps the card hidden even when meo tasks
     * exist. It is cleared only when daily info is not expired and TaskHelper allows the meo task.
     */
    private boolean meoTaskHidden;
    /**
     * Mirrors the last DailyTaskInfo.expired value; while true, the daily card stays hidden
     * whatever the task data holds.
     */
    private boolean dailyTaskExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        taskCenterViewModel = ViewModelProviders.of(this).get(TaskCenterViewModel.class);
        setContentView(R.layout.activity_task_center);
        StatusBarHelper.setup(this);
        bindViews();
        bindClickListeners();
        observeViewModels();
        registerTaskReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Started on each resume and cancelled in onPause, so the countdown does not tick while
        // the page is not in the foreground.
        taskCenterViewModel.startCountdown();
        reportPageOpen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        taskCenterViewModel.cancelCountdown();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate, so the
        // receiver does not keep referring to a destroyed activity.
        unregisterTaskReceiver();
        super.onDestroy();
    }

    /**
     * 注册任务刷新的广播
     */
    private void registerTaskReceiver() {
        // Actions are prefixed with the package name, and onReceive rebuilds the same strings to
        // match them; for a package p, the actions are p.refresh_task and p.meo_task_completed.
        String refreshTaskAction = getPackageName() + ".refresh_task";
        IntentFilter intentFilter = new IntentFilter(refreshTaskAction);
        String meoTaskCompletedAction = getPackageName() + ".meo_task_completed";
        intentFilter.addAction(meoTaskCompletedAction);
        // LocalBroadcastManager delivers only broadcasts sent within this app's own process.
        LocalBroadcastManager.getInstance(this).registerReceiver(taskReceiver, intentFilter);
    }

    /**
     * 取消注册任务刷新的广播
     */
    private void unregisterTaskReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(taskReceiver);
    }

    /**
     * 绑定布局文件中的控件
     */
    private void bindViews() {
        backButton = findViewById(R.id.iv_back);
        avatarView = findViewById(R.id.v_avatar);
        countTimeView = findViewById(R.id.tv_count_time);
        dayCountTimeView = findViewById(R.id.tv_day_count_time);

        meoTaskCard = findViewById(R.id.cv_meo_task);
        dailyTaskCard = findViewById(R.id.cv_task_day);
        meoTaskRecycler = findViewById(R.id.rv_meo_task);
        dailyTaskRecycler = findViewById(R.id.rv_day_task);
        goCoinShopButton = findViewById(R.id.bt_go_o_coin_shop);

        // 设置 RecyclerView 的布局管理器为垂直布局
        meoTaskRecycler.setLayoutManager(new LinearLayoutManager(this));
        dailyTaskRecycler.setLayoutManager(new LinearLayoutManager(this));

        // The two lists get separate adapters that share the same avatarView.
        meoTaskAdapter = new TaskAdapter(avatarView);
        dailyTaskAdapter = new TaskAdapter(avatarView);
        meoTaskRecycler.setAdapter(meoTaskAdapter);
        dailyTaskRecycler.setAdapter(dailyTaskAdapter);
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        goCoinShopButton.setOnClickListener(this);
    }

    /**
     * 监听 ViewModel
     */
    private void observeViewModels() {
        // 监听每日任务信息
        DailyTaskManager.getInstance(this).getInfo().observe(this, new Observer<DailyTaskManager.DailyTaskInfo>() {
            @Override
            public void onChanged(DailyTaskManager.DailyTaskInfo info) {
                // A null info is ignored, and both cards keep their current state.
                if (info == null) {
                    return;
                }
                dailyTaskExpired = info.expired;
                // Expired info hides both cards and stops the countdown, and no task data is
                // loaded in this branch.
                if (info.expired) {
                    meoTaskHidden = true;
                    taskCenterViewModel.cancelCountdown();
                    meoTaskCard.setVisibility(View.GONE);
                    dailyTaskCard.setVisibility(View.GONE);
                } else {
                    // When info is not expired, TaskHelper decides whether the meo card shows; if
                    // it does, the countdown is restarted here as well as in onResume.
                    if (TaskHelper.shouldShowMeoTask(TaskCenterActivity.this)) {
                        // 任务活动
                        taskCenterViewModel.startCountdown();
                        meoTaskHidden = false;
                        meoTaskCard.setVisibility(View.VISIBLE);
                    } else {
                        meoTaskHidden = true;
                        meoTaskCard.setVisibility(View.GONE);
                    }
                    dailyTaskCard.setVisibility(View.VISIBLE);
                    String dateRange = DailyTaskManager.getInstance(TaskCenterActivity.this).getDateRange();
                    dayCountTimeView.setText(dateRange);

                    // Task data is loaded only for non-expired info; the result arrives through
                    // the task-data observer below.
                    taskCenterViewModel.loadTaskData(TaskCenterActivity.this);

                }
            }
        });

        // 监听任务倒计时变化
        taskCenterViewModel.getCountdownText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String countdown) {
                // "-1" is the value that hides the meo card; any other text is shown as it is.
                if ("-1".equals(countdown)) {
                    meoTaskHidden = true;
                    meoTaskCard.setVisibility(View.GONE);
                } else {
                    countTimeView.setText(countdown);
                }
            }
        });

        // 监听任务数据变化
        taskCenterViewModel.getTaskData().observe(this, new Observer<TaskData>() {
            @Override
            public void onChanged(TaskData data) {
                // An empty meo list always hides the card. A non-empty one shows the card only
                // when meoTaskHidden is false, but the adapter is updated either way.
                if (data.meoTasks == null || data.meoTasks.isEmpty()) {
                    meoTaskCard.setVisibility(View.GONE);
                } else {
                    if (!meoTaskHidden) {
                        meoTaskCard.setVisibility(View.VISIBLE);
                    }
                    if (meoTaskAdapter != null) {
                        meoTaskAdapter.setTasks(data.meoTasks);
                    }
                }

                // The daily card is hidden when expired or empty; for example, expired info with
                // five daily tasks still hides the card and leaves the adapter unchanged.
                if (dailyTaskExpired || data.dailyTasks == null || data.dailyTasks.isEmpty()) {
                    dailyTaskCard.setVisibility(View.GONE);
                } else {
                    dailyTaskCard.setVisibility(View.VISIBLE);
                    if (dailyTaskAdapter != null) {
                        dailyTaskAdapter.setTasks(data.dailyTasks);
                    }
                }
            }
        });

        // 监听头像变化
        AvatarManager.getInstance(this).getAvatar().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String avatar) {
                // The avatar and the frame come from two separate stores and are applied
                // independently of each other.
                avatarView.setAvatar(avatar);
            }
        });

        // 监听头像框变化
        AvatarStore.getInstance(this).getAvatar().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String avatarFrame) {
                avatarView.setAvatarFrame(avatarFrame);
            }
        });
    }

    @Override
    public void singleClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == avatarView) {
            // 个人信息页面跳转
            BiEventClick event = new BiEventClick();
            event.current_page = "任务页";
            event.page_type = "主页";
            event.button_name = "任务页头像";
            // Real-name verification picks the branch: verified users open their personal home
            // with the stored id parsed to an int, and everyone else is sent to login. The click
            // event records which path was taken.
            if (UserInfoHelper.getInstance().isRealNameVerified(activity)) {
                // 登录账号：进入个人主页
                PersonalHomeActivity.start(activity, Integer.parseInt(UserInfoHelper.getInstance().getUserId(activity)));
                event.button_function = "进入个人主页";
            } else {
                // 未登录账号：跳转登录
                RouterServices.accountRouter.invokeLogin(activity);
                event.button_function = "去登录";
            }
            // The click is reported after navigation starts, in both branches.
            BiUploadHelper.getInstance().reportClick(event);

        } else if (v == goCoinShopButton) {
            // The arguments give the current page, the tab and the button name for the mall's own
            // tracking.
            GameCurrencyMallActivity.start(this, "任务页", "主页", "任务页游戏币商城");
        }
    }

    /**
     * 页面打开 BI 事件上报
     */
    private void reportPageOpen() {
        BiEventPageOpen event = new BiEventPageOpen();
        event.current_page = "任务页";
        // This page always belongs to the viewer, so is_elses_page is fixed to "否" and no target
        // id is sent.
        event.is_elses_page = "否";
        BiUploadHelper.getInstance().reportPageOpenEvent(event);
    }

    /**
     * 广播接收任务的刷新
     */
    private final BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            String prefix = context.getPackageName();

            // Rebuilt from the receiving context's package name, the same prefix that
            // registerTaskReceiver used.
            String mainBroadCastAction = prefix + ".refresh_task";
            if (mainBroadCastAction.equals(action)) {
                // 刷新任务活动信息
                if (taskCenterViewModel != null) {
                    // A refresh reloads task data even when daily info is expired; the task-data
                    // observer still keeps the daily card hidden through dailyTaskExpired.
                    taskCenterViewModel.loadTaskData(TaskCenterActivity.this);
                }
            } else {
                // meo 任务完成后隐藏其卡片
                String meoTaskCompletedAction = prefix + ".meo_task_completed";
                if (meoTaskCompletedAction.equals(action)) {
                    // Setting the flag keeps the card hidden when later task data arrives; only a
                    // non-expired daily info that allows the meo task clears it again.
                    meoTaskHidden = true;
                    meoTaskCard.setVisibility(View.GONE);
                }
            }
        }
    };
}
