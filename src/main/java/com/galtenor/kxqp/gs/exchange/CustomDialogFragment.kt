/*
 * Shows a caller-supplied view as a dialog whose window size, rounded corners, animation and
 * cancelability come from a DialogConfig passed to newInstance. The config is held only in a
 * field. onCreateView returns its contentView, and onStart sizes and styles the window from it.
 * onResume then either fires the show callback or, if the config is missing, dismisses the dialog.
 * The dismiss callback runs from onDismiss.
 */
package com.galtenor.kxqp.gs.exchange

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.content.DialogInterface
import androidx.fragment.app.DialogFragment

class CustomDialogFragment : DialogFragment() {

    /**
     * The default widthDp of -1 means the width is derived from the screen width and
     * widthMarginDp. height goes straight to Window.setLayout, so it is in pixels or a
     * LayoutParams constant, not dp.
     */
    data class DialogConfig(
        val contentView: View,
        val widthMarginDp: Int = 72, // 对话框左右宽度 margin
        val widthDp: Int = -1, // 对话框宽度
        val height: Int = WRAP_CONTENT, // 对话框高度
        val cancelable: Boolean = true, // 是否可以取消，默认为允许
        val roundCornerRadiusDp: Int = 0, // 圆角半径
        val animationStyle: Int? = null
    ) {
        override fun toString(): String {
            return "Config(contentView=$contentView, " +
                    "widthMarginDp=$widthMarginDp, " +
                    "widthDp=$widthDp, " +
                    "height=$height, " +
                    "cancelable=$cancelable, " +
                    "roundCornerRadiusDp=$roundCornerRadiusDp, " +
                    "animationStyle=$animationStyle)"
        }
    }

    companion object {
        /**
         * The config is stored in a field, not in fragment arguments. A fragment rebuilt by the
         * system therefore has no config and dismisses itself in onResume.
         */
        fun newInstance(config: DialogConfig): CustomDialogFragment {
            return CustomDialogFragment().also { it.setConfig(config) }
        }
    }

    private fun setConfig(value: DialogConfig) {
        config = value
    }

    private fun createRoundedBackground(cornerRadiusPx: Int, backgroundColor: Int): Drawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = cornerRadiusPx.toFloat()
            setColor(backgroundColor)
        }
    }

    /**
     * Truncates toward zero: 5dp at density 2.75 gives 13.75, which is returned as 13.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * Reads the full display width in pixels through the hosting activity, so the fragment must be
     * attached when this is called.
     */
    private fun getScreenWidth(): Int {
        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    private var config: DialogConfig? = null
    private var showCallback: ((DialogFragment)->Unit)? = null
    /**
     * Receives the literal string "onDismiss" as its argument.
     */
    private var dismissCallback: ((Any)->Unit)? = null


    fun setShowCallback(callback: (DialogFragment)->Unit) {
        showCallback = callback
    }

    fun setDismissCallback(callback: (Any)->Unit) {
        dismissCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without a config, an empty placeholder View is returned, and onResume then dismisses the
        // dialog.
        return config?.contentView ?: View(requireContext())
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke("onDismiss")
    }

    override fun onResume() {
        super.onResume()
        if (config == null) {
            dismiss()
        } else {
            // This runs on every resume, so the callback can fire more than once for a single
            // dialog.
            showCallback?.invoke(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart runs before onResume, so the window is already sized and styled when the show
        // callback fires.
        applyWindowConfig()
    }

    private fun applyWindowConfig() {
        val config = config ?: return
        dialog?.window?.let { window ->
            // 设置外边距和尺寸
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Example: widthDp -1, a 1080px screen, density 3 and a 72dp margin give 1080 - 216 =
            // 864px. The margin is subtracted once in total, not once per side.
            val width = if (config.widthDp != -1) {
                dpToPx(config.widthDp)
            } else {
                getScreenWidth() - dpToPx(config.widthMarginDp)
            }
            window.setLayout(width, config.height)

            // 应用圆角
            if (config.roundCornerRadiusDp > 0) {
                // Replaces any background the content view had with a white one. The transparent
                // window background set above lets the rounded corners show through.
                config.contentView.background = createRoundedBackground(
                    cornerRadiusPx = dpToPx(config.roundCornerRadiusDp),
                    backgroundColor = Color.WHITE
                )
            }

            // A null style leaves the window's default animations in place.
            config.animationStyle?.let { style ->
                window.setWindowAnimations(style)
            }

        }

        // 设置窗口属性
        isCancelable = config.cancelable
    }

}
