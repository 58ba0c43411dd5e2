/*
 * Shows a centered dialog with a transparent background that invites the user to open a game mall
 * VIP, choosing one of two layouts from A/B test state. onViewCreated binds the views, picks the
 * first layout or the second (with start or end wording), and uploads a dialog-show event. onStart
 * then applies the width that showFf2Layout asked for through fullWidth. Taps on the buttons and
 * the close icon go through onClick, which uploads click events, may open the VIP page and
 * dismisses the dialog. A callback stored with setOnDestroyCallback runs when the view is
 * destroyed, and show also notifies ShowHelper.
 */
package com.galtenor.kxqp.gs.ab

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.util.VipUtil
import com.galtenor.kxqp.gs.util.DensityUtil as DimenUtils
import com.mibelor.ab_builder.config.AbTestConfig as VipStatus
import com.mibelor.bytedancebi.upload.BiEventUploader as BiTracker

class ABFFDialog : DialogFragment() , View.OnClickListener {

    lateinit var rootView: View
    lateinit var frameFf1: FrameLayout
    lateinit var frameFf2: LinearLayout
    lateinit var llFf2Bg:LinearLayout
    lateinit var closeButton: View
    lateinit var btnFf1Confirm: Button
    lateinit var titleFf2: TextView
    lateinit var contentFf2: TextView
    lateinit var logoView: ImageView
    lateinit var btnFf2Confirm: Button
    /**
     * Only showFf2Layout sets this; onStart reads it to narrow the window.
     */
    var fullWidth = false
    /**
     * Runs right after super.onDestroyView; when null, nothing runs.
     */
    private var onDestroyCallback: Runnable? = null

    override fun onClick(v: View?) {
        // Tracker.onClick is called before the null check, so it sees every tap, and ClickGuard
        // then drops rapid repeats before any event is uploaded.
        Tracker.onClick(v)
        v ?: return
        if (ClickGuard.isFastClick(v)) return
        val event = BiEventClick()
        event.dialog_name = "首次启动白名单游戏会员红包弹窗"
        event.button_name = "首次启动白名单游戏会员红包弹窗_获取按钮"
        // Both confirm buttons upload this fixed click event in addition to the per-button event
        // from trackDialogClick, while the close icon uploads only the trackDialogClick event.
        if (v.id != R.id.iv_close) BiTracker.getInstance().uploadClickEvent(event)
        when (v.id) {
            R.id.iv_close -> {
                // Closing is tracked only when the dialog was still showing, so a tap on a dialog
                // that is already dismissed records nothing.
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                    trackDialogClick("关闭")
                }
            }

            R.id.btn_ab_ff2 -> {
                // The VIP page opens even when the dialog is no longer showing; only the dismiss
                // and the button-name event depend on isShowing.
                VipUtil.openGameMallVip(activity)
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                    // The event uses the button's current text, which showFf2Layout set according
                    // to isFf2Start.
                    trackDialogClick(btnFf2Confirm.text.toString())
                }
            }

            R.id.btn_ab_ff1 -> {
                VipUtil.openGameMallVip(activity)
                if (dialog?.isShowing == true) {
                    dialog?.dismiss()
                    trackDialogClick(btnFf1Confirm.text.toString())
                }
            }
        }
    }

    /**
     * Configures the window before any view exists: animation style, a transparent background so
     * the layout's own background shows, centered, full width and content height. onStart may
     * later narrow the width.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val window = dialog.window
        window?.run {
            setWindowAnimations(R.style.pop_window_translate_animation)
        }
        // 设置背景为透明
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val windowAttributes = window?.attributes
        windowAttributes?.gravity = Gravity.CENTER
        windowAttributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        windowAttributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        // The attributes are assigned back so the window applies the changed values.
        window?.attributes = windowAttributes
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.dialog_ab_ff_buy_vip, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyCallback?.run()
    }

    override fun onStart() {
        super.onStart()
        val attributes = dialog?.window?.attributes
        // fullWidth is set by showFf2Layout during onViewCreated, which runs before onStart, so
        // only the second layout gets screen width minus DimenUtils.dip2px(72f).
        if (fullWidth && attributes != null) {
            // For example, if dip2px(72f) returns 216, a 1080 px wide screen gives a width of 864
            // px.
            attributes.width =
                (resources.displayMetrics.widthPixels - DimenUtils.dip2px(72f))
        }
        attributes?.let {
            dialog?.window?.attributes = attributes
        }
        // Cancelling by back press and by touching outside is enabled again on every start.
        setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view
        frameFf1 = view.findViewById(R.id.fl_ab_ff_1)
        frameFf2 = view.findViewById(R.id.fl_ab_ff2)
        llFf2Bg = view.findViewById(R.id.ll_ff2_bg)
        closeButton = view.findViewById(R.id.iv_close)
        btnFf1Confirm = view.findViewById(R.id.btn_ab_ff1)
        titleFf2 = view.findViewById(R.id.tv_ab_ff2_title)
        contentFf2 = view.findViewById(R.id.tv_ab_ff2_content)
        btnFf2Confirm = view.findViewById(R.id.btn_ab_ff2)
        logoView = view.findViewById(R.id.iv_ab_ff_vip_logo)
        btnFf1Confirm.setOnClickListener(this)
        btnFf2Confirm.setOnClickListener(this)
        closeButton.setOnClickListener(this)

        //判断当前的A/B测试类型
        if (VipStatus.isFf1Eligible()) {
            showFf1Layout()
        } else if (VipStatus.isFf2Start()) {
            showFf2Layout()
            // Html.fromHtml lets the string resources carry markup; with no activity the text
            // comes from an empty string.
            contentFf2.text =
                Html.fromHtml(activity?.resources?.getString(R.string.open_member_get_fast_speed) ?: "")
            titleFf2.text =
                Html.fromHtml(activity?.resources?.getString(R.string.open_ourplay_member) ?: "")
        } else if (VipStatus.isFf2End()) {
            showFf2Layout()
            contentFf2.text =
                Html.fromHtml(activity?.resources?.getString(R.string.fast_speed_end_get_member) ?: "")
            titleFf2.text =
                Html.fromHtml(activity?.resources?.getString(R.string.experience_fast_speed_end) ?: "")
        }

        //弹窗曝光
        val event = BiEventDialogShow.build("启动页",
            "高速线路体验结束弹窗",
            contentFf2.text.toString(),
            null
        )
        BiTracker.getInstance().uploadDialogShowEvent(event)
    }

    fun setOnDestroyCallback(callback: Runnable?) {
        onDestroyCallback = callback
    }

    /**
     * Leaves fullWidth untouched, so the window keeps the MATCH_PARENT width set in
     * onCreateDialog.
     */
    fun showFf1Layout() {
        frameFf1.visibility = View.VISIBLE
        frameFf2.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
        logoView.visibility = View.GONE
    }

    fun showFf2Layout() {
        // This must run before onStart reads fullWidth; a later call changes visibility but not
        // the window width until the next onStart.
        fullWidth = true
        frameFf1.visibility = View.GONE
        frameFf2.visibility = View.VISIBLE
        // With the close icon hidden, this layout is left through its button, by back press or by
        // touching outside.
        closeButton.visibility = View.GONE
        logoView.visibility = View.VISIBLE
        // The button text is chosen again from isFf2Start, whichever branch of onViewCreated
        // called this.
        btnFf2Confirm.text = if (VipStatus.isFf2Start())
            activity?.resources?.getString(R.string.click_and_get) else
            activity?.resources?.getString(R.string.click_and_get_member)
    }

    /**
     * Builds a click event with the same page and dialog names as the show event, so only the
     * button name varies.
     */
    fun trackDialogClick(buttonName: String) {
        val event = BiEventClick.build(
            "启动页",
            "高速线路体验结束弹窗",
            buttonName,
            null
        )
        BiTracker.getInstance().uploadClickEvent(event)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
        // ShowHelper.onDialogShown is called after super.show has committed the fragment
        // transaction.
        ShowHelper.onDialogShown()
    }
}
