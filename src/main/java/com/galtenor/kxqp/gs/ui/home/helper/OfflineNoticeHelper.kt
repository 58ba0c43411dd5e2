/*
 * Handles a forced-offline event by wiping the stored login state and telling the user with a
 * modal prompt. The single method clears the OFFLINE_NOTICE flag and local user info in the
 * USERINFO preferences and notifies the money and flow managers. It then replaces any notice still
 * open with a new one whose right button starts login, switches the region helper to the common
 * line, and refreshes the city dialog's adapters.
 */
package com.galtenor.kxqp.gs.ui.home.helper

import android.app.Activity
import android.app.Dialog
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.gs.router.service.RouterServices
import com.galtenor.kxqp.gs.util.FlowManager
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.gs.util.UserUtil
import com.galtenor.kxqp.task.share.MoneyUtil
import com.galtenor.kxqp.util.CustomNoticeDialogUtil

class OfflineNoticeHelper(private val mContext: Activity, private val reginSwitchHelper: RegionSwitchHelper, private val optimalCitiesDialogHelper: OptimalCitiesDialogHelper) {
    /**
     * Kept so the next call can dismiss the earlier notice before building a new one; it is
     * reassigned on every call.
     */
    private var noticeDialog: Dialog? = null

    fun showOfflineNoticeDialog() {
        val sp = UserPreferenceHelper.getPreferences(mContext, "USERINFO")
        sp.edit().putBoolean("OFFLINE_NOTICE", false).apply()
        // Dismisses a notice left open by an earlier call, so only the newly built one stays on
        // screen.
        noticeDialog?.takeIf { it.isShowing }?.dismiss()
        val offline = ResourceUtil2.getString(mContext, "force_off_line")
        val cancel = ResourceUtil2.getString(mContext, "dialog_cancel")
        val login = ResourceUtil2.getString(mContext, "user_login")
        UserUtil.getInstance().clearLocalUserInfo(sp, mContext)
        // USER_P002 is written as null separately from clearLocalUserInfo, in the same USERINFO
        // preferences.
        sp.edit().putString("USER_P002", null).apply()
        MoneyUtil.getInstance().updateMoneyOnDiffLine(mContext)
        FlowManager.getInstance().broadcastUserDiffLine(mContext)

        noticeDialog = CustomNoticeDialogUtil.createNoticeDialog(mContext, offline, false, cancel, login, object : CustomNoticeDialogUtil.DialogClickListener {
            override fun onLeftClick(dialog: Dialog) {
                if (dialog.isShowing) dialog.dismiss()
            }

            override fun onRightClick(dialog: Dialog) {
                if (dialog.isShowing) dialog.dismiss()
                RouterServices.accountRouter.invokeLogin(mContext)
            }
        })

        // Not cancelable, so back presses and outside taps do not close it; the two buttons
        // dismiss it.
        noticeDialog?.setCancelable(false)
        if (noticeDialog?.isShowing == false) noticeDialog?.show()
        // These run after the dialog is shown; refreshDialogData does nothing if the city dialog
        // was never created.
        reginSwitchHelper.switchCommonLine()
        optimalCitiesDialogHelper.refreshDialogData()
    }
}
