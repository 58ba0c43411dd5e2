package com.galtenor.kxqp.task.helper;

import android.content.Context;
import android.util.SparseArray;

import com.galtenor.kxqp.task.listener.MoneyListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The task page's data: the sign strip, one item for each task row and the user's K coins and
 * rank. A task answer (TaskDetail) is applied through applyDetail; listeners hear of each change.
 * Task states: 0 not done, 1 done with a reward to claim, 2 claimed.
 */
public class TaskDataManager {
    public static final TaskDataManager INSTANCE = new TaskDataManager();

    public boolean initialized;
    public String visitId;
    public SignData signData;
    public TaskItem startMask;
    public TaskItem goldMask1;
    public TaskItem goldMask2;
    public TaskItem sharePost1;
    public TaskItem sharePost2;
    public TaskItem viewPost;
    public TaskItem publishPost;
    public TaskItem commendPost;
    public TaskItem evaluateApp;
    public TaskItem enCompleteTask;
    public TaskItem loginGoogle;
    public TaskItem firstInstall;
    public TaskItem firstStart;
    public TaskItem loginGs;

    private TaskDetail detail = new TaskDetail();
    private final List<MoneyListener> listeners = new ArrayList<>();

    public TaskDetail getDetail() {
        return detail;
    }

    /**
     * Takes over the answer's counters, sign days and task states (each task by its id), then
     * tells the listeners with the detail.
     */
    public void applyDetail(Context context, TaskDetail newDetail) {
        if (newDetail == null) {
            return;
        }
        detail = newDetail;
        if (newDetail.visitId != null) {
            visitId = newDetail.visitId;
        }
        if (newDetail.sign != null) {
            SignData data = new SignData();
            data.state = newDetail.sign.state;
            data.currentDay = newDetail.sign.currentDay;
            if (newDetail.sign.days != null) {
                for (int i = 0; i < newDetail.sign.days.size(); i++) {
                    data.items.put(i, newDetail.sign.days.get(i));
                }
            }
            signData = data;
        }
        if (newDetail.tasks != null) {
            for (TaskItem item : newDetail.tasks) {
                setTask(item);
            }
        }
        initialized = true;
        notifyListeners(newDetail);
    }

    private void setTask(TaskItem item) {
        switch (item.id) {
            case 11: startMask = item; break;
            case 13: goldMask1 = item; break;
            case 14: goldMask2 = item; break;
            case 16: sharePost1 = item; break;
            case 17: sharePost2 = item; break;
            case 18: viewPost = item; break;
            case 19: publishPost = item; break;
            case 21: enCompleteTask = item; break;
            case 22: loginGoogle = item; break;
            case 23: firstInstall = item; break;
            case 24: firstStart = item; break;
            case 25: loginGs = item; break;
            case 110: commendPost = item; break;
            case 111: evaluateApp = item; break;
            default: break;
        }
    }

    /**
     * Tells the listeners that the whole data changed.
     */
    public void refresh() {
        notifyListeners(this);
    }

    public void addListener(MoneyListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MoneyListener listener) {
        listeners.remove(listener);
    }

    private void notifyListeners(Object payload) {
        for (MoneyListener listener : new ArrayList<>(listeners)) {
            listener.onMoneyChanged(payload);
        }
    }

    /** One task row: its id, state, reward and progress. */
    public static class TaskItem {
        public int id;
        public int state;
        public int rewardK;
        public String progressText;
        public int progress;
    }

    /** One day of the sign strip. */
    public static class SignItem {
        public int day;
        public int rewardK;
    }

    /** The sign strip: today's state (0 not signed, 1 signed), the day reached and the days. */
    public static class SignData {
        public int state;
        public int currentDay;
        public SparseArray<SignItem> items = new SparseArray<>();
    }

    /** The sign part of an answer, as the server sends it. */
    public static class SignInfo {
        public int state;
        public int currentDay;
        public List<SignItem> days;
    }

    /** A task answer: the user's K coins and rank, the sign strip and the task states. */
    public static class TaskDetail {
        public String rank;
        public String rankNickName;
        public int countK;
        public int extraCount;
        public String visitId;
        public SignInfo sign;
        public List<TaskItem> tasks;
    }
}
