/*
 * Loads task data on the ThreadPool IO executor and runs a countdown whose formatted text is
 * published through countdownText. startCountdown subscribes to TaskLoader.millisecondTicks and
 * keeps the subscription's Disposable. Each tick reads the remaining time from TaskHelper and
 * either posts it as text or, once it reaches zero, stops the timer and clears the tasks. The
 * subscription is disposed when a new countdown starts, when cancelCountdown is called and when
 * the view model is cleared.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.medal.facade.TaskLoader;
import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.ui.medal.model.TaskData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 任务信息
 */
public class TaskCenterViewModel extends AndroidViewModel {
    MutableLiveData<String> countdownText;
    MutableLiveData<TaskData> taskData;
    /**
     * Set in onSubscribe and kept after disposal; it is the only handle for stopping the current
     * tick stream.
     */
    private Disposable timerDisposable;

    public TaskCenterViewModel(@NonNull Application application) {
        super(application);
        countdownText = new MutableLiveData<>();
        taskData = new MutableLiveData<>();
    }

    public LiveData<String> getCountdownText() {
        return countdownText;
    }

    public LiveData<TaskData> getTaskData() {
        return taskData;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Stops the ticks so they no longer post into a cleared view model.
        cancelCountdown();
    }

    public void cancelCountdown() {
        // Null until the first countdown subscribes, so cancelling before startCountdown does
        // nothing.
        if (timerDisposable != null) {
            timerDisposable.dispose();
        }
    }

    public void startCountdown() {
        // Disposes any earlier subscription first, so repeated calls leave only one tick stream
        // running.
        cancelCountdown();
        TaskLoader.millisecondTicks()
            .subscribe(new Observer<Long>() {
                @Override
                public void onSubscribe(Disposable d) {
                    // The Observer contract delivers this before any onNext, so cancelCountdown
                    // can stop the stream even from inside a tick.
                    timerDisposable = d;
                }

                @Override
                public void onNext(Long aLong) {
                    updateCountdown(aLong);
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onComplete() {
                }
            });
    }

    private void updateCountdown(Long aLong) {
        Application app = getApplication();
        // Each tick reads the remaining milliseconds from TaskHelper afresh instead of counting
        // down locally.
        long remainingTime = TaskHelper.getMeoRemainingTime(app);
        // At zero or below the timer stops and the tasks are cleared. No final text is posted, so
        // countdownText keeps the last value shown.
        if (remainingTime <= 0) {
            cancelCountdown();
            TaskHelper.clearMeoTasks(app);
            return;
        }
        // 根据获得的时间差距生成对应的格式
        SimpleDateFormat dateFormat = new SimpleDateFormat(" HH:  mm:  ss", Locale.getDefault());
        // Formatting in GMT makes the Date of remainingTime read as a plain duration from zero.
        // For 3723000 ms the text is " 01:  02:  03", keeping the spaces from the pattern.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        String timeStr = dateFormat.format(new Date(remainingTime));
        // 更新数据
        countdownText.postValue(timeStr);
    }


    /**
     * 任务信息
     */
    public void loadTaskData(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // The passed Context is held by the task until the load finishes, and whatever
                // TaskLoader returns is posted without checks.
                taskData.postValue(TaskLoader.getTaskData(context));
            }
        });
    }

}
