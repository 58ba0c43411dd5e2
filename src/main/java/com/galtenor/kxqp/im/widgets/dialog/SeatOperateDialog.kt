/*
 * Shows a bottom-anchored, full-screen dialog that lists operation items in a three-column grid,
 * with an optional title and a cancel button. Callers set headline, dialogName and operates
 * through chainable setters. onCreate configures the window and builds the views, and both
 * initViews and show() call refreshViews, so values set before any show are displayed. Tapping an
 * item runs its action, dismisses, then tracks the item's button name against the root view.
 * Tapping the cancel button or the area outside the content also dismisses. dialogName decides
 * whether tracking clears the page or sets a title.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.ParentProvider
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.widgets.dialog.CommonOperateDialog
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper

/**
 * 座位对应操作项展示弹框
 *
 * 展示对应的操作项
 */
class SeatOperateDialog(ctx: Context, themeResId: Int = R.style.theme_dialog_bg_transparent) :
    Dialog(ctx, themeResId), View.OnClickListener, ParentProvider {

    /**
     * These view fields stay null until onCreate runs, which is why every use of them is
     * null-safe.
     */
    private var rootView: View? = null
    private var titleView: TextView? = null
    private var operateList: RecyclerView? = null
    private var cancelView: View? = null
    private var adapter: MultiAdapter? = null

    private var headline: String? = null //标题
    private var dialogName: String? = null
    private var operates: List<CommonOperateDialog.OperateItem>? = null

    fun setHeadline(headline: String): SeatOperateDialog {
        this.headline = headline
        return this
    }

    fun setDialogName(dialogName: String): SeatOperateDialog {
        this.dialogName = dialogName
        return this
    }

    fun setOperates(operates: List<CommonOperateDialog.OperateItem>): SeatOperateDialog {
        this.operates = operates
        return this
    }

    override fun show() {
        // On the first show, Dialog.show() triggers onCreate, so the views exist by the time
        // refreshViews runs. Later shows only refresh the views.
        super.show()
        refreshViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_seat_operate)
        // The window fills the screen, so v_root covers everything and the content sits at the
        // bottom over a 0.5 dim.
        window?.apply {
            StatusBarHelper.applyTransparentStatusBar(this)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            setWindowAnimations(R.style.pop_window_translate_animation)
            // 设置背景透明度
            setDimAmount(0.5f)
        }
        initViews()
    }

    private fun initViews() {
        window?.decorView?.let {
            ViewTracker.setParamsProvider(it, this)
        }
        rootView = findViewById(R.id.v_root)
        // The content view gets a listener that onClick matches to no branch. Taps inside the
        // content are consumed there and do not reach v_root's dismiss.
        findViewById<View>(R.id.v_content)?.setOnClickListener(this)
        rootView?.setOnClickListener(this)
        titleView = findViewById(R.id.tv_title)
        operateList = findViewById(R.id.rv_operate)
        cancelView = findViewById(R.id.v_cancel)
        // The guard keeps one adapter per dialog, so its item listener is not rebuilt.
        if (adapter == null) {
            adapter = MultiAdapter().apply {
                // The item's action runs before dismiss, and the click is tracked after it, by
                // button name against rootView. Items that are not OperateItem do nothing.
                setItemClickListener { _, item ->
                    (item as? CommonOperateDialog.OperateItem)?.let {
                        it.action?.run()
                        dismiss()
                        it.buttonName?.let { buttonName ->
                            rootView?.run { ViewTracker.trackClickByName(this, buttonName) }
                        }
                    }
                }
                noLoadMore()
            }
        }
        operateList?.run {
            adapter = this@SeatOperateDialog.adapter
            // The grid is created with 3 columns, and span sizes come from the adapter through the
            // helper.
            layoutManager = MultiSpanSizeLookupHelper.createGridManager(
                context,
                this@SeatOperateDialog.adapter,
                3
            )
        }
        cancelView?.run {
            // 可能存在被虚拟导航栏遮挡的情况 所以获取导航栏 距离底部按钮间隙重新添加
            post {
                val rect = Rect().apply { this@SeatOperateDialog.rootView?.getWindowVisibleDisplayFrame(this) }
                val navigationBarHeight =
                    DisplayUtils.getNavigationBarHeight(context, rect.bottom)
                if (navigationBarHeight > 0) {
                    val topPadding = DisplayUtils.dpToPx(12f)
                    setPadding(
                        paddingStart,
                        topPadding,
                        paddingEnd,
                        navigationBarHeight + topPadding
                    )
                }
            }
            setOnClickListener(this@SeatOperateDialog)
        }

        refreshViews()
    }

    private fun refreshViews() {
        titleView?.run {
            // A null or empty headline hides the title entirely.
            visibility = if (headline.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = headline
        }

        adapter?.run {
            submitList(operates)
            // The list is submitted and then fully rebound through notifyDataSetChanged.
            notifyDataSetChanged()
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker.onClick runs before the fast-click check, so repeated taps are still reported
        // even though they are ignored.
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            cancelView -> {
                ViewTracker.trackClickByName(v, "取消按钮")
                dismiss()
            }

            // Tapping the root dismisses without a tracked name, unlike the cancel button.
            rootView -> dismiss()
        }
    }

    override fun provideParent(): Trackable? {
        return ActivityUtils.toActivity(context) as? Trackable
    }

    override fun trackParams(params: TrackParams) {
        // A null or empty dialogName clears the tracking page. Otherwise the name becomes the
        // title and the type is set to dialog.
        dialogName.let {
            if (dialogName.isNullOrEmpty()) {
                params.clearPage()
            } else {
                params.setTitle(dialogName)
                params.setType("弹窗")
            }
        }
    }

}
