package com.zero.support.core.task;

import com.zero.support.core.observable.Observable;

/**
 * 任务数据源接口
 *
 * @param <T> 结果数据类型
 *
 */
public interface TaskSource<T>
{
    /**
     * 获取状态
     *
     * @return 状态监听者
     */
    public Observable<TaskState> getStates();

    /**
     * 获取结果
     *
     * @return 结果监听者
     */
    public Observable<Response<T>> getResults();
}
