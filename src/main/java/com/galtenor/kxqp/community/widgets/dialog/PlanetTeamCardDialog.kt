/*
 * Shows a top-aligned, full-width team card invitation with join and close buttons on top of
 * BaseLayoutDialog. The base class takes the layout id and hands the inflated view to
 * onContentReady. Every show also calls PlanetTeamCardViewModel.markDismissed. Join requires
 * login, then opens a web page with the current user id and inviteType and dismisses; close only
 * dismisses.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.content.Context
import android.graphics.Matrix
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.vm.PlanetTeamCardViewModel
import com.galtenor.kxqp.gs.base.BaseLayoutDialog

class PlanetTeamCardDialog(context: Context) :
        BaseLayoutDialog(context), View.OnClickListener {
    private var closeView: View? = null
    private var joinView: View? = null
    /**
     * Passed unchanged to openIdentifyGod on join; it is 0 unless the caller sets it before the
     * tap.
     */
    @JvmField
    var inviteType = 0

    override fun getLayoutId(): Int {
        return R.layout.dialog_planet_team_card_invitation
    }

    override fun onContentReady(contentView: View) {
        window?.setGravity(Gravity.TOP)
        joinView = contentView.findViewById<View>(R.id.v_join)
                .apply { setOnClickListener(this@PlanetTeamCardDialog) }
        closeView = contentView.findViewById<View>(R.id.v_close)
                .apply { setOnClickListener(this@PlanetTeamCardDialog) }
        val background = contentView.findViewById<ImageView>(R.id.v_background)
        // Deferred with post so it runs after layout, when view.width is known rather than 0.
        background.post { scaleToWidth(background) }
    }

    private fun scaleToWidth(view: ImageView) {
        val drawable = view.drawable ?: return
        val imgWidth = drawable.intrinsicWidth
        val screenWidth = view.width
        // A view 1080 px wide with a 720 px drawable gives scale 1.5, applied to both axes from
        // the top-left. A scale of 1 or less keeps the layout's own scale type, and a drawable
        // without an intrinsic width reports -1, which gives a negative scale that is also
        // skipped.
        val scale = screenWidth / imgWidth.toFloat()
        if (scale > 1) {
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            view.imageMatrix = matrix
            view.scaleType = ImageView.ScaleType.MATRIX
        }
    }

    override fun getDialogWidth(manager: WindowManager): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun show() {
        super.show()
        // Runs after super.show, so the mark is recorded on every show call.
        PlanetTeamCardViewModel.markDismissed(context)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        if (v == joinView) {
            // If ensureLoggedIn returns false, the tap ends here and the dialog stays open.
            if (!UserPreferenceHelper.ensureLoggedIn(context)) return
            CommunityWebHelper.openIdentifyGod(
                    context,
                    CommunityWebHelper.getUserId(context),
                    inviteType
            )
            dismiss()
        } else if (v == closeView) {
            dismiss()
        }
    }
}
