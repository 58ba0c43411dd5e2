/*
 * Wires the launcher's game list. bind() attaches a click delegate to the caller's adapter, builds
 * a second CellLayoutAdapter once, and hands both adapters to AbTestLauncher. Clicks on items of
 * that second adapter either start a drag or run long-press handling, depending on the flag set
 * through setEditMode().
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.Context
import android.view.View
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.adapter.AdapterHelper
import com.galtenor.kxqp.gs.callback2.AppInfoCallback
import com.galtenor.kxqp.gs.ui.abtestap.CellLayoutClickDelegate
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.ui.component.launcher.LauncherListener
import com.galtenor.kxqp.gs.ui.home.DownloadHelper
import com.galtenor.kxqp.gs.ui.home.MainViewModel

/**
 * 负责管理启动器中的游戏列表适配器，以及列表项的点击事件处理。
 */
class LauncherGameController {

    /**
     * Set by bind(); until bind runs, a drag start receives null.
     */
    private var context: Context? = null
    /**
     * Built on the first successful bind and reused afterwards, so later binds keep the first
     * context and listeners.
     */
    private var cellAdapter: CellLayoutAdapter? = null
    private var editMode = false

    /**
     * Reads editMode at click time, so setEditMode() takes effect without rebinding.
     */
    private val itemClickListener = CellLayoutAdapter.OnCellLayoutClickListener { view, position ->
        cellAdapter?.let { adapter ->
            if (editMode) {
                // 编辑模式下启动拖拽
                val cellLayout = AbTestLauncher.getCellLayout()
                cellLayout?.startDrag(context, view, position)
            } else {
                // Outside edit mode, a click is routed to the adapter's long-press handling for
                // that position.
                adapter.handleLongPressAt(position)
            }
        }
    }

    fun bind(context: Context?,
             view: View?,
             itemExtraHelper: AppInfoCallback?,
             downloadHelper: DownloadHelper?,
             mainViewModel: MainViewModel?,
             launcherListener: LauncherListener?,
             cellLayoutAdapter: CellLayoutAdapter?,
             onEnterEditListener: AdapterHelper.ActionListener) {
        // If any of these is null, bind does nothing and earlier state stays as it was.
        if (context == null
            || launcherListener == null
            || view == null
            || mainViewModel == null
            || itemExtraHelper == null
            || downloadHelper == null
        ) return
        this.context = context
        // The cast throws if the view has no CellLayout with this id.
        val cellLayout = view.findViewById<View>(R.id.game_launcher_recycler_view) as CellLayout
        val listener = CellLayoutClickDelegate(context, launcherListener, cellLayout)
        cellLayoutAdapter!!.setCellListener(listener)
        if (cellAdapter == null) {
            cellAdapter = CellLayoutAdapter(
                context,
                itemClickListener,
                launcherListener,
                itemExtraHelper,
                downloadHelper,
                mainViewModel
            ).apply {
                setMenuListener(onEnterEditListener)
                setAllowDelete(false)
                setSelectOnClick(false)
            }
        }
        // Game 场景使用自定义布局
        cellLayoutAdapter.setCustomLayoutRes(R.layout.item_launch_game_ap)
        // The custom item layout is set just before this call, so the attached adapter already
        // uses it.
        AbTestLauncher.attachCardAdapters(context, view, cellLayoutAdapter, cellAdapter!!)
    }

    fun setEditMode(isEdit: Boolean) {
        this.editMode = isEdit
    }
}
