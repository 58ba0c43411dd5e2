/*
 * Builds and shows the action menu for one audience member in the voice room. Anyone can view the
 * profile. When the current user owns the room and the tapped audience is someone else, the menu
 * also offers inviting them to a seat or kicking them. showMenu records the tapped audience in
 * selectedAudience, rebuilds the item list and opens the SeatOperateDialog. The item actions run
 * later and read selectedAudience at that time, so they act on the audience last shown. Items are
 * created lazily once and reused. The VoiceRoomViewModel comes from the activity scope and is
 * shared with others using that activity.
 */
package com.galtenor.kxqp.im

import android.graphics.Color
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.community.ui.PersonalHomeActivity
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog
import com.galtenor.kxqp.im.entity.AudienceEntity
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel
import com.galtenor.kxqp.im.widgets.dialog.SeatOperateDialog
import com.tencent.qcloud.tuicore.TUILogin
import com.tencent.qcloud.tuicore.util.NumberHelper

class VoiceRoomAudienceMenu(private val activity: FragmentActivity) {
    private val dialog: SeatOperateDialog = SeatOperateDialog(activity)
    private val menuItems: MenuItems = MenuItems()
    /**
     * One list is reused and cleared on every build, so the dialog receives the same list object
     * each time.
     */
    private var operations: MutableList<CommonOperateDialog.OperateItem>? = null
    private var selectedAudience: AudienceEntity? = null
    private val viewModel: VoiceRoomViewModel = ViewModelProviders.of(activity).get(VoiceRoomViewModel::class.java)

    fun showMenu(audience: AudienceEntity?) {
        if (audience == null) {
            return
        }
        // Stored before the dialog opens, so a tapped item acts on this audience.
        selectedAudience = audience
        val ops = buildOperations(audience)
        if (ops.isEmpty()) {
            Log.e("ClickAudience", "show: no operates.")
            return
        }
        dialog.setHeadline(audience.username.toString())
            .setOperates(ops)
            .setDialogName("听众更多操作弹窗")
            .show()
    }

    private fun buildOperations(audience: AudienceEntity): MutableList<CommonOperateDialog.OperateItem> {
        if (operations == null) {
            operations = ArrayList()
        }
        val ops = operations!!
        ops.clear()
        val isOwner: Boolean = VoiceRoomManager.getInstance().isOwner()
        // An owner tapping their own entry gets self = true and sees only the profile item. An
        // owner tapping someone else sees invite, kick and profile, in that order.
        val self: Boolean = audience.id == TUILogin.getUserId()
        if (isOwner && !self) {
            ops.add(menuItems.getInviteItem())
            ops.add(menuItems.getKickItem())
        }
        // The profile item is added in every case, so the list always has at least one entry.
        ops.add(menuItems.getProfileItem())
        return ops
    }

    fun getActivity(): FragmentActivity = activity

    private inner class MenuItems {
        private var profileItem: CommonOperateDialog.OperateItem? = null
        private var inviteItem: CommonOperateDialog.OperateItem? = null
        private var kickItem: CommonOperateDialog.OperateItem? = null

        private val highlightColor: Int = Color.parseColor("#10B8A1")

        fun getProfileItem(): CommonOperateDialog.OperateItem {
            if (profileItem == null) {
                // Each item is built on first request and cached. Its Runnable keeps a reference
                // to the outer menu rather than to an audience, so the target is resolved only
                // when the item is tapped.
                profileItem = CommonOperateDialog.OperateItem("查看资料", highlightColor,
                    Runnable { openProfile(this@VoiceRoomAudienceMenu) }).setButtonName("查看资料")
            }
            return profileItem!!
        }

        fun getInviteItem(): CommonOperateDialog.OperateItem {
            if (inviteItem == null) {
                inviteItem = CommonOperateDialog.OperateItem("抱ta上麦", highlightColor,
                    Runnable { inviteToMic(this@VoiceRoomAudienceMenu) }).setButtonName("抱ta上麦")
            }
            return inviteItem!!
        }

        fun getKickItem(): CommonOperateDialog.OperateItem {
            if (kickItem == null) {
                kickItem = CommonOperateDialog.OperateItem("踢出飞船", highlightColor,
                    Runnable { kickUser(this@VoiceRoomAudienceMenu) }).setButtonName("踢出飞船")
            }
            return kickItem!!
        }

        private fun openProfile(menu: VoiceRoomAudienceMenu) {
            val context = menu.getActivity()
            val audience = menu.selectedAudience
            // The audience id is stored as text and converted with NumberHelper.parseInt for the
            // profile screen.
            PersonalHomeActivity.start(context, NumberHelper.parseInt(audience?.id))
        }

        private fun inviteToMic(menu: VoiceRoomAudienceMenu) {
            val viewModel: VoiceRoomViewModel = menu.viewModel
            val audience = menu.selectedAudience
            // Acts on whichever audience showMenu stored most recently.
            viewModel.pickUserToSeat(audience?.id)
        }

        /**
         * 踢走
         * @param menu VoiceRoomAudienceMenu
         */
        private fun kickUser(menu: VoiceRoomAudienceMenu) {
            val viewModel: VoiceRoomViewModel = menu.viewModel
            val audience = menu.selectedAudience
            // Like inviteToMic, this reads selectedAudience at tap time and passes its id to the
            // view model.
            viewModel.kickUser(audience?.id)
        }
    }
}
