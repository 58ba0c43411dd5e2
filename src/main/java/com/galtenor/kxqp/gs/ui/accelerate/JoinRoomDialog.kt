/*
 * Shows a join-room prompt whose only active control is its background image. Tapping the image
 * loads the room list, enters the target room and closes the dialog. On dismissal the result goes
 * to the activity-scoped DnfJoinRoomViewModel, which enables a pending join only if the image was
 * tapped.
 */
package com.galtenor.kxqp.gs.ui.accelerate

import android.content.Context
import android.graphics.Matrix
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.base.BaseLayoutDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.im.VoiceRoomHelper2

/**
 * 加入房间提示对话框
 */
@Suppress("SameParameterValue")
class JoinRoomDialog(context: Context)
    : BaseLayoutDialog(context)
    , View.OnClickListener {
    private val viewModel by lazy {
        // The view model is scoped to the host activity, so the dialog shares state with the
        // activity's other users of it. The !! throws if the context does not resolve to a
        // FragmentActivity.
        val activity: FragmentActivity = ActivityUtils.toFragmentActivity(this.context)!!
        ViewModelProviders.of(activity).get(DnfJoinRoomViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.dialog_accelerate_join_room

    override fun getDialogWidth(wm: WindowManager?): Int = WindowManager.LayoutParams.WRAP_CONTENT

    private var backgroundView: ImageView? = null

    override fun onContentReady(contentView: View) {
        //背景不变暗
        window?.setDimAmount(0f)
        backgroundView = contentView.findViewById<ImageView>(R.id.v_background).apply {
            setOnClickListener(this@JoinRoomDialog)
            // Posted so the view has its laid-out width. The image is only ever scaled up: a 900px
            // view and a 600px drawable give a 1.5 scale, while a wider drawable keeps its own
            // scale type.
            post {
                drawable?.let {
                    val ratio = width.toFloat() / it.intrinsicWidth
                    if (ratio > 1f) {
                        val matrix = Matrix()
                        matrix.setScale(ratio, ratio)
                        imageMatrix = matrix
                        scaleType = ImageView.ScaleType.MATRIX
                    }
                }
            }
        }
        setOnDismissListener {
            // onClick sets joinRequested before calling dismiss(), so the listener sees true after
            // a tap and false after any other close.
            viewModel.setJoinEnabled(joinRequested)
        }
    }

    private var joinRequested = false
    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Taps that arrive too soon after the previous one are dropped before any join attempt.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        when (v) {
            backgroundView -> {
                joinRequested = true
                VoiceRoomHelper2.loadRoomListAndEnter(context, DnfJoinRoomViewModel.targetCode, from = "backToAccelerate")
                dismiss()
            }
        }
    }
}
