/*
 * Delivers transfer beans to observers on the main thread and merges rapid posts per bean id. Each
 * post stores the newest bean in valuesById and queues at most one RefreshTask per id, which later
 * dispatches whatever bean is then stored for that id. Posts for different ids each get
 * dispatched, so an observer sees the latest value of every id, not just the last post overall.
 * Observers added through observe skip beans whose packageName is "NOT_SET".
 */
package com.galtenor.kxqp.pc.transferring

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.galtenor.kxqp.pc.bean.Trans2PCGameBean
import java.util.concurrent.ConcurrentHashMap

class UploadProgressLiveData : LiveData<Trans2PCGameBean>() {
    private val placeholder = Trans2PCGameBean("NOT_SET")

    val valuesById = ConcurrentHashMap<Long, Trans2PCGameBean>()

    val pendingTasks = ConcurrentHashMap<Long, RefreshTask>()

    /**
     * Records the bean and dispatches it at once, without queuing a task.
     */
    public override fun setValue(value: Trans2PCGameBean?) {
        if (value != null) valuesById[value.id] = value
        dispatchValue(value)
    }

    public override fun postValue(value: Trans2PCGameBean?) {
        postBean(value)
    }

    protected fun dispatchValue(bean: Trans2PCGameBean?) {
        val real = if (bean != null) valuesById[bean.id] else null
        super.setValue(real ?: bean)
    }

    fun postBean(bean: Trans2PCGameBean?) {
        if (bean == null) return

        valuesById[bean.id] = bean

        val task = RefreshTask(bean.id)
        // a refresh for this id is already queued; it will pick up the latest value
        synchronized(valuesById) {
            if (pendingTasks.containsKey(bean.id)) {
                return
            }
            pendingTasks[bean.id] = task
        }

        ArchTaskExecutor.getInstance().postToMainThread(task)
    }

    fun resetToPlaceholder() {
        postBean(placeholder)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in Trans2PCGameBean>) {
        super.observe(owner, Observer<Trans2PCGameBean> {
            if (it.packageName == "NOT_SET") return@Observer
            observer.onChanged(it)
        })
    }

    /**
     * Removes its pending entry before reading the value. A post that arrives after the removal
     * queues a new task, so its bean is still delivered.
     */
    inner class RefreshTask(private val validateGroup: Long) : Runnable {
        override fun run() {
            synchronized(valuesById) {
                pendingTasks.remove(validateGroup)
            }
            dispatchValue(valuesById[validateGroup])
        }
    }
}
