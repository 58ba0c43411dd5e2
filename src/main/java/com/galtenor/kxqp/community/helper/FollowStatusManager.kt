/*
 * Broadcasts follow-state changes for users through one shared LiveData and applies such a change
 * to a screen's own LiveData, which holds either a single item or a list. updateState posts a
 * fresh FollowStatus. Observers pass it to syncFollowState with their LiveData, which swaps
 * matching items for modified Parcelable copies, so the old objects stay unchanged.
 */
package com.galtenor.kxqp.community.helper

import android.os.Parcelable
import androidx.lifecycle.MutableLiveData
import com.galtenor.kxqp.community.model.entity.FollowStatus
import com.galtenor.kxqp.community.model.entity.IFollowState
import com.galtenor.kxqp.repository.AppRepository

object FollowStatusManager {

    /**
     * Default instance; each update posts its own new object, so a posted object is never
     * overwritten.
     */
    private val defaultStatus = FollowStatus()

    @JvmField
    val followStatusLiveData = ZmLiveData<FollowStatus>()

    /**
     * 更新关注状态
     */
    @JvmStatic
    fun updateState(userId: Int, stateIndex: Int) {
        // Id 0 and any state outside 0..2 are dropped without posting.
        if (userId == 0 || stateIndex !in 0..2) {
            return
        }
        val newStatus = FollowStatus()
        newStatus.id = userId
        newStatus.state = stateIndex
        // postValue may be called from any thread. Observers get the value later on the main
        // thread, and several posts before delivery collapse into the last one.
        followStatusLiveData.postValue(newStatus)
    }

    /**
     * 同步更新关注状态
     */
    @JvmStatic
    fun syncFollowState(followStatus: FollowStatus?, liveData: MutableLiveData<out Any>?) {
        val oldData = liveData?.value ?: return
        if (followStatus == null || liveData == null) {
            return
        }
        // A single item is copied only when its rid equals the status id. Otherwise the LiveData
        // is left as it is.
        if (oldData is IFollowState) {
            if (followStatus.id == oldData.rid) {
                // 拷贝出一个新对象再通知
                val newData: IFollowState = AppRepository.copyParcelable(oldData as Parcelable) as IFollowState
                newData.followState = followStatus.state
                (liveData as MutableLiveData<Any>).value = newData
            }
        } else if (oldData is List<*>) {
            var hasChanged = false
            // Builds a new list of the same size in which non-matching entries are reused as they
            // are. The value is set only if at least one entry matched, so unrelated ids notify no
            // one. Setting value requires the main thread.
            val newData = oldData.mapTo(ArrayList(oldData.size)) {
                if (it is IFollowState && followStatus.id == it.rid) {
                    // 拷贝出一个新对象再通知
                    val newItem: IFollowState = AppRepository.copyParcelable(it as Parcelable) as IFollowState
                    newItem.followState = followStatus.state
                    hasChanged = true
                    newItem
                } else {
                    it
                }
            }
            if (hasChanged) {
                (liveData as MutableLiveData<Any>).value = newData
            }
        }
    }
}
