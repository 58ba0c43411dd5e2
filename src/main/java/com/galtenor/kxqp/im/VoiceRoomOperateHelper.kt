/*
 * Shows the "more" menu of a voice room screen and runs the chosen action. Each call to show11
 * rebuilds one reused item list based on whether the current user owns the room. The list is then
 * handed to a single SeatOperateDialog. Menu items come from an inner factory that builds each
 * item once and caches it. Its click handlers act through the activity-scoped VoiceRoomViewModel
 * and finish the activity for fold and exit.
 */
package com.galtenor.kxqp.im

import android.content.Intent
import android.graphics.Color
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.mibelor.ggspace.main.R
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.floating.core.SingleFloatingManager
import com.galtenor.kxqp.im.floating.ui.ShipEntranceView
import com.galtenor.kxqp.im.ui.VoiceRoomActivity
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel
import com.galtenor.kxqp.im.widgets.dialog.SeatOperateDialog

class VoiceRoomOperateHelper(val activity: FragmentActivity) {

    /**
     * One dialog per helper, reused on every show.
     */
    private val operateDialog: SeatOperateDialog = SeatOperateDialog(activity)

    private val menuItems = MenuItemFactory()
    /**
     * Scoped to the activity, so the menu actions share the ViewModel that the room screen itself
     * uses.
     */
    private val viewModel: VoiceRoomViewModel = ViewModelProviders.of(activity).get(VoiceRoomViewModel::class.java)

    /**
     * Created on first build and cleared and refilled on later builds. The dialog is handed this
     * same list instance each time.
     */
    private var operateItems: MutableList<CommonOperateDialog.OperateItem>? = null
    private var currentRoom: VoiceRoomInfo? = null

    fun show11(room: VoiceRoomInfo) {
        currentRoom = room
        val items = buildOperateItems()
        // An empty list logs an error and shows no dialog.
        if (items.isEmpty()) {
            Log.e("VoiceRoomOperateHelper", "show: no operates.")
            return
        }
        operateDialog.setOperates(items).setDialogName("语音房更多操作弹窗").show()
    }

    private fun buildOperateItems(): MutableList<CommonOperateDialog.OperateItem> {
        if (operateItems == null) {
            operateItems = mutableListOf()
        }
        operateItems?.run {
            clear()
            // Owners get manager, fold, exit and lock, in that order. Everyone else gets only fold
            // and exit.
            if (VoiceRoomManager.getInstance().isSelfOwner()) {
                add(menuItems.getManagerItem())
                add(menuItems.getFoldItem())
                add(menuItems.getExitItem())
                add(menuItems.getLockItem())
            } else {
                add(menuItems.getFoldItem())
                add(menuItems.getExitItem())
            }
        }
        return operateItems ?: emptyList<CommonOperateDialog.OperateItem>().toMutableList()
    }


    /**
     * Inner class so the click handlers can reach activity and viewModel. Each item is created on
     * first request and then reused, so its handler keeps the references it captured.
     */
    private inner class MenuItemFactory {

        private val themeColor = Color.parseColor("#10B8A1")

        private var foldItem: CommonOperateDialog.OperateItem? = null
        private var exitItem: CommonOperateDialog.OperateItem? = null
        private var managerItem: CommonOperateDialog.OperateItem? = null
        private var lockItem: CommonOperateDialog.OperateItem? = null

        fun getFoldItem(): CommonOperateDialog.OperateItem {
            if (foldItem == null) {
                foldItem = CommonOperateDialog.OperateItem(
                        "收起飞船", themeColor,
                        {
                            // The floating entrance is shown only from VoiceRoomActivity. It gets
                            // the room id and the avatar from the current room info, which may be
                            // null before that data loads. The activity is finished in every case.
                            if (activity is VoiceRoomActivity) {
                                // The room stays as the floating entrance, which leads back to it.
                                SingleFloatingManager.manager.showPage(activity, ShipEntranceView::class.java.name,
                                    Intent().putExtra("id", VoiceRoomActivity.getRoomId(activity))
                                        .putExtra("icon", viewModel.roomInfoLiveData().value?.avatar))
                                VoiceRoomBackHelper.navigateBack(activity, activity.getBackInfo())
                            }
                            ActivityUtils.finishActivity(activity)
                        }
                ).setButtonName("收起飞船").setExtraValue(R.drawable.ic_voice_room_fold).setViewType(32)
            }
            return foldItem!!
        }

        fun getExitItem(): CommonOperateDialog.OperateItem {
            if (exitItem == null) {
                exitItem = CommonOperateDialog.OperateItem(
                        "退出飞船", themeColor,
                        {
                            // Leaves the room before navigating back and finishing, so the exit
                            // call is made while the activity is still alive.
                            viewModel.exitRoom()
                            if (activity is VoiceRoomActivity) {
                                VoiceRoomBackHelper.navigateBack(activity, activity.getBackInfo())
                            }
                            ActivityUtils.finishActivity(activity)
                        }
                ).setButtonName("退出飞船").setExtraValue(R.drawable.ic_voice_room_exit).setViewType(32)
            }
            return exitItem!!
        }

        fun getManagerItem(): CommonOperateDialog.OperateItem {
            if (managerItem == null) {
                managerItem = CommonOperateDialog.OperateItem(
                        "管理飞船", themeColor,
                        {
                            // Managing opens game selection through the ViewModel. The dialog
                            // itself does not close the activity.
                            viewModel.openGameSelect()
                        }
                ).setButtonName("管理飞船").setExtraValue(R.drawable.ic_voice_room_manager).setViewType(32)
            }
            return managerItem!!
        }

        fun getLockItem(): CommonOperateDialog.OperateItem {
            if (lockItem === null) {
                lockItem = CommonOperateDialog.OperateItem(
                        "飞船上锁", themeColor,
                        {
                            // Locking opens the room edit flow through the ViewModel.
                            viewModel.openRoomEdit()
                        }
                ).setButtonName("飞船上锁").setExtraValue(R.drawable.ic_voice_room_lock).setViewType(32)
            }
            return lockItem!!
        }

    }

}
