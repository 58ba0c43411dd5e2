package com.galtenor.kxqp.community.adapter.base

import androidx.lifecycle.LifecycleOwner

/**
 * 可与 LifecycleOwner 进行生命周期绑定的组件。
 */
public interface LifecycleBindable {

    /**
     * 生命周期绑定。
     *
     */
    fun bindLifecycle(owner: LifecycleOwner)
}
