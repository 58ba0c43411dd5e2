/*
 * Lists coin-earning tasks, each with one action button whose label comes from the task. A button
 * click branches on task.state: 3 does nothing, 2 claims the prize through
 * MedalSource.receivePrize for verified users or opens login otherwise, and 1 runs the task's
 * action and then calls finishContext. The holder is the claim callback: success plays a prize
 * animation from the row's prize text to anchorView and shows a toast, and both success and
 * already-received record the prize through TaskHelper. The claim callbacks take their context
 * from anchorView rather than from the row.
 */
package com.galtenor.kxqp.gs.ui.medal.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.router.service.RouterServices;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.datasource.MedalSource;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.ui.medal.model.Task;
import com.galtenor.kxqp.gs.ui.medal.ui.TaskAnimationHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.gs.util.UserInfoHelper;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskViewHolder> {
    private final List<Task> taskList = new ArrayList<>();
    /**
     * Target of the prize animation and the context source for the claim callbacks.
     */
    private final View anchorView;

    public TaskAdapter(View anchorView) {
        this.anchorView = anchorView;
    }

    @NonNull
    @Override
    public TaskViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_o_coin_task, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskViewHolder holder, int position) {
        holder.bind(taskList.get(position));
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, TaskReceiveCallback {
        private final ImageView iconView;
        private final TextView nameView;
        private final TextView prizeView;
        private final Button actionButton;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.nameView = itemView.findViewById(R.id.tv_task_name);
            this.prizeView = itemView.findViewById(R.id.tv_task_ob);
            this.actionButton = itemView.findViewById(R.id.bt_sate);
            this.actionButton.setOnClickListener(this);
        }

        public void bind(Task task) {
            // task.icon is a drawable resource id applied as the background, not as the image
            // source.
            this.iconView.setBackgroundResource(task.icon);
            this.nameView.setText(task.name);
            this.prizeView.setText(task.prize);
            this.actionButton.setText(task.getBtnStateDesc());
        }

        @Override
        public void onReceiveSuccess(int taskId) {
            Context context = anchorView.getContext();
            // The activity check guards only the animation and toast; the prize is recorded as
            // received below in every case.
            if (ActivityUtils.isActivityValid(context)) {
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        TaskAnimationHelper.playAnimation(prizeView, anchorView);
                    }
                });
                ToastUtil.show(context, context.getString(R.string.receive_flow_suc));
            }
            TaskHelper.setPrizeReceived(context, taskId, true);
        }

        @Override
        public void onAlreadyReceived(int taskId) {
            Context context = anchorView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                ToastUtil.show(context, context.getString(R.string.currency_received));
            }
            // Already-received is recorded the same way as a fresh success, so the stored state
            // ends up identical.
            TaskHelper.setPrizeReceived(context, taskId, true);
        }

        @Override
        public void onReceiveFailed(String msg) {
            Context context = anchorView.getContext();
            if (ActivityUtils.isActivityValid(context)) {
                // Null or empty msg falls back to the receive_flow_fail text.
                ToastUtil.show(context, TextUtils.isEmpty(msg) ? context.getString(R.string.receive_flow_fail) : msg);
            }
        }

        @Override
        public void onExpired() {
            // Unlike the claim callbacks, this uses the row's context and shows the toast without
            // checking the activity.
            Context context = itemView.getContext();
            TaskHelper.TaskPrefs.expireMeoTask(context);
            ToastUtil.show(context, context.getString(R.string.meo_task_expired));
        }

        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            final int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                Log.e("TaskAdapter", "onClick: adapterPosition == -1");
                return;
            }
            Task task = taskList.get(adapterPosition);

            // State 3 returns here; any state other than 1, 2 or 3 also falls through every branch
            // and does nothing.
            if (task.state == 3) {
                return;
            }

            if (task.state == 2) { // 已完成
                Context context = v.getContext();
                boolean isRealNameVerified = UserInfoHelper.getInstance().isRealNameVerified(context);
                if (isRealNameVerified) {
                    // The claim result arrives through this holder's TaskReceiveCallback methods.
                    MedalSource.receivePrize(v.getContext(), task.id, this);
                } else {
                    RouterServices.accountRouter.invokeLogin(context);
                }
            } else if (task.state == 1) { // 未完成
                task.action.doTask();
                // The task action runs first, then finishContext is called with the click's
                // context.
                ActivityUtils.finishContext(v.getContext());
            }
        }
    }

    /**
     * Entries are copied into the adapter's own list; null or empty input leaves it empty before
     * the full refresh.
     */
    public void setTasks(List<Task> taskList) {
        this.taskList.clear();
        if (taskList != null && !taskList.isEmpty()) {
            this.taskList.addAll(taskList);
        }
        notifyDataSetChanged();
    }

    /**
     * A claim callback must also handle onExpired, since this interface extends the expiry one.
     */
    public interface TaskReceiveCallback extends TaskExpiryCallback {
        // 成功领取了奖励
        void onReceiveSuccess(int taskId);

        // 已领取过奖励
        void onAlreadyReceived(int taskId);

        // 领取失败
        void onReceiveFailed(String msg);
    }

    public interface TaskExpiryCallback {
        // 任务过期
        void onExpired();
    }
}
