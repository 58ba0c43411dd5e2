/*
 * Builds and shows the action menu for one voice-room seat. Which actions appear depends on
 * whether the current user is an admin, whether the seat is taken, whether it is the user's own
 * seat, whether it is the host seat, and whether it is closed or muted. showOperates stores the
 * tapped seat, asks buildOperates for items, and passes them to SeatOperateDialog. Each item comes
 * from the inner SeatOperateItems cache, and its handler forwards to VoiceRoomViewModel. Handlers
 * read the helper's seat field when clicked, so they act on the seat most recently passed to
 * showOperates.
 */
package com.galtenor.kxqp.im

import android.Manifest
import android.graphics.Color
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.mibelor.ggspace.main.R
import com.mibelor.permissions.core.PermissionRequest
import com.mibelor.permissions.core.PermissionCallback
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.community.ui.PersonalHomeActivity
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog
import com.galtenor.kxqp.im.entity.VoiceRoomSeatEntity
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel
import com.galtenor.kxqp.im.widgets.dialog.SeatOperateDialog
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.util.NumberHelper
import com.tencent.qcloud.tuicore.util.ToastUtil

/**
 * One helper serves one activity: it owns a single reused dialog and gets the activity-scoped
 * VoiceRoomViewModel, so the activity must be a FragmentActivity.
 */
class SeatOperateHelper(act: FragmentActivity) {
     companion object {
         private const val TAG = "SeatOperateHelper"
     }

    /**
     * Created once with the helper, so the same OperateItem objects and their runnables are reused
     * for every menu shown.
     */
    private val operates: SeatOperateItems = SeatOperateItems()
    private val activity : FragmentActivity = act
    private val dialog = SeatOperateDialog(activity)
    /**
     * Activity scope means this helper shares the view model instance with other code in the same
     * activity.
     */
    private val viewModel: VoiceRoomViewModel =
        ViewModelProviders.of(activity).get(VoiceRoomViewModel::class.java)
    /**
     * Seat of the current menu; it is set before items are built and read again by every click
     * handler.
     */
    private var seat : VoiceRoomSeatEntity? = null
    /**
     * Single result list that buildOperates clears and refills on each call instead of allocating
     * a new one.
     */
    private var operateItems : MutableList<CommonOperateDialog.OperateItem>? = null

    fun getActivity() : FragmentActivity {
        return activity
    }

    /**
     * 显示操作列表
     */
    fun showOperates(seat: VoiceRoomSeatEntity) {
        // Stored first because item handlers read it later, at click time.
        this.seat = seat
        val operates = buildOperates(seat)
        // An empty list is the normal result for a non-admin on an empty seat, because
        // buildOperates has already shown a toast or started seat entry.
        if (operates.isEmpty()) {
            Log.e(TAG, "show: no operates.")
            return
        }
        // The headline is the seat index followed by a fixed suffix.
        dialog.setHeadline("${seat.index}\u53F7\u9EA6")
                .setOperates(operates)
                .setDialogName("麦位更多操作弹窗")
                .show()
    }

    private fun buildOperates(seat: VoiceRoomSeatEntity): MutableList<CommonOperateDialog.OperateItem>{
        if (operateItems == null) {
            operateItems = mutableListOf()
        }
        operateItems?.clear()

        // isAdmin is a room-wide role of the current user, while isHost below comes from the seat
        // itself, not from who is viewing.
        val isAdmin = VoiceRoomManager.getInstance().isAdmin()
        val isSelf: Boolean = TUILogin.getUserId() == seat.userId
        val isHost = seat.isHostSeat
        val isUsed = seat.isUsed
        Log.e(TAG, "getOperates: $isAdmin $isSelf $isHost $isUsed")
        // Admin cases: someone else's occupied seat yields three items (mute toggle, profile,
        // kick). The admin's own seat yields only the mute toggle. An empty closed host seat
        // yields unlock, unlock-and-enter, then the toggle. An empty open non-host seat yields
        // lock, then the toggle.
        if (isAdmin) {
            //房主和管理员的操作
            if (isUsed) {
                //麦位有用户
                if (isSelf) {
                    //是自己
                    operateItems?.add(if (seat.isMute) { operates.getCancelCloseMicItem() } else { operates.getCloseMicItem() })
                } else {
                    //不是自己
                    operateItems?.add(if (seat.isMute) {
                        operates.getCancelCloseMicItem()
                    } else {
                        operates.getCloseMicItem()
                    })
                    operateItems?.add(operates.getViewProfileItem())
                    operateItems?.add(operates.getKickItem())
                }
            } else {
                //麦位无用户
                if (seat.isClose) {
                    //麦位关闭
                    operateItems?.add(operates.getUnlockItem())
                    // Only the host seat also offers unlocking and entering in one step.
                    if (isHost) {
                        //房主
                        operateItems?.add(operates.getUnlockAndOnMicItem())
                    }
                } else {
                    //普通麦位
                    if (isHost) {
                        //房主
                        operateItems?.add(operates.getOnMicItem())
                    }
                    // This branch and the one above are exclusive, so an open empty seat gets
                    // exactly one of enter or lock.
                    if (!isHost) {
                        //不是房主
                        operateItems?.add(operates.getLockMicItem())
                    }
                }
                //关闭麦克风／打开麦克风
                operateItems?.add(if (seat.isMute)  {
                    // The toggle follows the current state: a muted seat offers unmute, otherwise
                    // it offers mute.
                    operates.getCancelCloseMicItem()
                } else {
                    operates.getCloseMicItem()
                })
            }
        } else {
            //非管理员的操作
            if (isUsed) {
                //麦位有用户
                if (!isSelf) {
                    // A non-admin's own occupied seat gets no items, so showOperates logs and
                    // returns without a dialog.
                    operateItems?.add(operates.getViewProfileItem())
                }
            } else {
                //麦位无用户
                if (seat.isHostSeat) {
                    //房主
                    ToastUtil.toastShortMessage("只有房主才能使用该麦位哦~")
                } else if (seat.isClose) {
                    //麦位关闭
                    ToastUtil.toastShortMessage("该麦位已经关闭啦~")
                } else {
                    //普通麦位
                    PermissionRequest.create(activity)
                            .addPermission(activity.getString(R.string.zm_permission_microphone),
                                    activity.getString(R.string.trtcvoiceroom_permission_mic_reason),
                                    Manifest.permission.RECORD_AUDIO)
                            .request(object : PermissionCallback{
                                // On an open empty seat a non-admin skips the menu and enters the
                                // seat directly once the microphone request returns.
                                override fun onGranted() {
                                    viewModel.enterOrMoveSeat(seat)
                                }

                                override fun onDenied() {
                                    viewModel.enterOrMoveSeat(seat)
                                }
                            })
                }
            }
        }
        // This is non-null because the list was created at the top of this method, and the same
        // instance is returned on every call.
        return operateItems!!
    }

    /**
     * Each getter builds its item on first use and keeps it for the helper's lifetime. The stored
     * runnable captures the helper, not a seat, which is why a single item serves every seat.
     */
    private inner class SeatOperateItems {

        /*****************获取空麦位相关操作************************/
        fun getUnlockAndOnMicItem(): CommonOperateDialog.OperateItem {
            if (unlockAndOnMicItem == null) {
                unlockAndOnMicItem = CommonOperateDialog.OperateItem("解锁并上麦", color, Runnable { handleUnlockAndOnMic(this@SeatOperateHelper) })
                        .setButtonName("解锁并上麦")
            }
            return unlockAndOnMicItem!!
        }
        private var unlockAndOnMicItem: CommonOperateDialog.OperateItem? = null
        /**
         * Asks for microphone permission and then has the view model unblock the seat and enter it
         * in one call.
         */
        private fun handleUnlockAndOnMic(helper: SeatOperateHelper) {
            PermissionRequest.create(helper.getActivity())
                    .addPermission(helper.getActivity().getString(R.string.zm_permission_microphone),
                            helper.getActivity().getString(R.string.trtcvoiceroom_permission_mic_reason),
                            Manifest.permission.RECORD_AUDIO)
                    .request(object : PermissionCallback{
                        override fun onGranted() {
                            // helper.seat is read here at click time, so it is the seat from the
                            // latest showOperates call.
                            helper.viewModel.unblockAndEnterSeat(helper.seat)
                        }

                        override fun onDenied() {
                            helper.viewModel.unblockAndEnterSeat(helper.seat)
                        }
                    })
        }

        /** 上麦  */
        fun getOnMicItem(): CommonOperateDialog.OperateItem {
            if (onMicItem == null) {
                onMicItem = CommonOperateDialog.OperateItem("上麦", color, Runnable { handleOnMic(this@SeatOperateHelper) })
                        .setButtonName("上麦")
            }
            return onMicItem!!
        }

        private var onMicItem: CommonOperateDialog.OperateItem? = null
        /**
         * Same permission flow as unlock-and-enter, but enterOrMoveSeat takes or switches to the
         * seat without unblocking it.
         */
        private fun handleOnMic(helper: SeatOperateHelper) {
            PermissionRequest.create(helper.getActivity())
                    .addPermission(helper.getActivity().getString(R.string.zm_permission_microphone),
                            helper.getActivity().getString(R.string.trtcvoiceroom_permission_mic_reason),
                            Manifest.permission.RECORD_AUDIO)
                    .request(object : PermissionCallback{
                        override fun onGranted() {
                            helper.viewModel.enterOrMoveSeat(helper.seat)
                        }

                        override fun onDenied() {
                            helper.viewModel.enterOrMoveSeat(helper.seat)
                        }
                    })
        }

        /** 锁麦位 */
        fun getLockMicItem(): CommonOperateDialog.OperateItem {
            if (lockMicItem == null) {
                lockMicItem = CommonOperateDialog.OperateItem("锁麦", color, Runnable { handleLockMic(this@SeatOperateHelper) })
                        .setButtonName("锁麦")
            }
            return lockMicItem!!
        }

        private var lockMicItem: CommonOperateDialog.OperateItem? = null
        private fun handleLockMic(helper: SeatOperateHelper) {
            // Locking and unlocking need no microphone, so they go straight to the view model.
            helper.viewModel.blockSeat(helper.seat)
        }

        /** 解锁麦位 */
        fun getUnlockItem(): CommonOperateDialog.OperateItem {
            if (unlockItem == null) {
                unlockItem = CommonOperateDialog.OperateItem("解锁", color, Runnable { handleUnlock(this@SeatOperateHelper) })
                        .setButtonName("解锁")
            }
            return unlockItem!!
        }

        private var unlockItem: CommonOperateDialog.OperateItem? = null
        private fun handleUnlock(helper: SeatOperateHelper) {
            helper.viewModel.unblockSeat(helper.seat)
        }

        /*****************闭麦相关操作************************/
        /** 闭麦  */
        fun getCloseMicItem(): CommonOperateDialog.OperateItem {
            if (closeMicItem == null) {
                closeMicItem = CommonOperateDialog.OperateItem("闭麦", color, Runnable { handleCloseMic(this@SeatOperateHelper) })
                        .setButtonName("闭麦")
            }
            return closeMicItem!!
        }

        private var closeMicItem: CommonOperateDialog.OperateItem? = null
        private fun handleCloseMic(helper: SeatOperateHelper) {
            // Mute and unmute act on the stored seat; buildOperates chose between them from
            // seat.isMute when the menu was built.
            helper.viewModel.muteSeat(helper.seat)
        }

        /** 取消闭麦 */
        fun getCancelCloseMicItem(): CommonOperateDialog.OperateItem {
            if (cancelCloseMicItem == null) {
                cancelCloseMicItem = CommonOperateDialog.OperateItem("取消闭麦", color, Runnable { handleCancelCloseMic(this@SeatOperateHelper) })
                        .setButtonName("取消闭麦")
            }
            return cancelCloseMicItem!!
        }

        private var cancelCloseMicItem: CommonOperateDialog.OperateItem? = null
        private fun handleCancelCloseMic(helper: SeatOperateHelper) {
            helper.viewModel.unmuteSeat(helper.seat)
        }

        fun getKickItem(): CommonOperateDialog.OperateItem {
            if (kickItem == null) {
                // Unlike the other items, this one uses a label that differs from its button name.
                kickItem = CommonOperateDialog.OperateItem("踢出房间", color, Runnable { handleKick(this@SeatOperateHelper) })
                        .setButtonName("踢出飞船")
            }
            return kickItem!!
        }

        private var kickItem: CommonOperateDialog.OperateItem? = null
        private fun handleKick(helper: SeatOperateHelper) {
            // Kicks by user id, so it acts on whoever occupied the stored seat when the menu was
            // built.
            helper.viewModel.kickUser(helper.seat?.userId)
        }

        fun getViewProfileItem(): CommonOperateDialog.OperateItem {
            if (viewProfileItem == null) {
                viewProfileItem = CommonOperateDialog.OperateItem("查看资料", color, Runnable { handleViewProfile(this@SeatOperateHelper) })
                        .setButtonName("查看资料")
            }
            return viewProfileItem!!
        }

        private var viewProfileItem: CommonOperateDialog.OperateItem? = null
        private fun handleViewProfile(helper: SeatOperateHelper) {
            // The profile screen is started with the seat's user id parsed as a number by
            // NumberHelper.
            PersonalHomeActivity
                    .start(helper.getActivity(), NumberHelper.parseInt(helper.seat?.userId))
        }

        /**
         * Although it is declared last, this is initialized during construction, before any getter
         * can run, so every item receives the same color value.
         */
        private val color: Int = Color.parseColor("#10B8A1")
    }
}
