package com.galtenor.kxqp.task.listener;

/**
 * Told when the task data changes: the payload is the whole TaskDataManager after a refresh, or
 * the TaskDetail that a claim or sign answer brought.
 */
public interface MoneyListener {
    void onMoneyChanged(Object payload);
}
