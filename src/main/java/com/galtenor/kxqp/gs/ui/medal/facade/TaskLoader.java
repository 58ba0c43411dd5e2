/*
 * Gives task screens the locally built task data from TaskHelper and a fast timer stream for
 * refreshing countdowns.
 */
package com.galtenor.kxqp.gs.ui.medal.facade;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.medal.helper.TaskHelper;
import com.galtenor.kxqp.gs.ui.medal.model.TaskData;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class TaskLoader {
    public static TaskData getTaskData(Context context) {
        return TaskHelper.getTaskData(context);
    }

    public static Observable<Long> millisecondTicks() {
        // Emits 0 at once and then the next count every millisecond, on RxJava's default
        // computation scheduler, until disposed.
        return Observable.interval(0L, 1L, TimeUnit.MILLISECONDS);
    }
}
