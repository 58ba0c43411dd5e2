package com.galtenor.kxqp.task.utils;

/**
 * The money-task configuration shared links carry: the app link prefix and the task-info id of the share
 * task. The task center is not available in this build (see task.center.TaskUtil), so both stay unset.
 */
public class MoneyConfigHeleper {

    public static final MoneyConfigHeleper INSTANCE = new MoneyConfigHeleper();

    /** Link prefix of the app in shared links; null when unset. */
    public String apk;
    /** Id of the share task; null when unset. */
    public String taskinfoid;

    private MoneyConfigHeleper() {
    }
}
