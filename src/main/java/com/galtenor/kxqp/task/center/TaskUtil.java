package com.galtenor.kxqp.task.center;

import android.content.Context;

/**
 * The money-task center's switch. The task center (rewards for sharing and reading) is not available in
 * this build: every check answers false, so pages show no task entry and request no task info.
 */
public class TaskUtil {

    public static boolean isTaskEnabled(Context context) {
        return false;
    }
}
