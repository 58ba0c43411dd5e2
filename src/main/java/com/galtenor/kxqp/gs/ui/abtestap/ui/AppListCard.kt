/*
 * Drives a horizontal launcher strip of apps plus an expandable popup that shows a second
 * adapter's list. setUp creates the change observer, so it must run before bindCard for bindCard
 * to register anything on the strip's adapter. setUp also subscribes to RxBus string commands,
 * AppUpdateEvent and AppRemovedEvent, each handled on the main thread. release cancels those
 * subscriptions and drops every adapter, popup and view reference. The started flag keeps setUp
 * from running twice until release resets it, and a scroll listener attached in bindCard picks the
 * settled app.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.AppRemovedEvent
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent
import com.galtenor.kxqp.gs.ui.abtestap.adapter.Configurable
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.gs.util.ListUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class AppListCard(val context: Context) : View.OnClickListener, Configurable<Int> {
    //region 字段定义
    val TAG = "AppListCard"
    /**
     * Set in bindCard and cleared by release; AppListCardScrollListener reads it to nudge the
     * strip after a scroll.
     */
    var recyclerView: CellLayout? = null
        private set
    private var horizontalAdapter: CellLayoutAdapter? = null
    var cardView: View? = null
        private set
    private var appListObserver: Observer<List<GaltenorAppInfo>>? = null
    var dataObserver: RecyclerView.AdapterDataObserver? = null
        private set
    private var refreshObserver: RecyclerView.AdapterDataObserver? = null
    private var fragment: Fragment? = null
    /**
     * Guards setUp so a second call before release does nothing; release sets it back to false so
     * the card can be set up again.
     */
    private var started: Boolean = false
    var dialogAdapter: CellLayoutAdapter? = null
        private set
    /**
     * Built lazily on the first showAppListDialog, anchored to recyclerView, and reused until
     * release drops it.
     */
    var dialog: ExpandGamePopup? = null
        private set
    private var enabled: Boolean = true
    private val disposables = CompositeDisposable()
    private val handler = Handler(Looper.getMainLooper())
    //endregion

    fun bindCard(
        context: Context,
        cardView: View,
        adapter: CellLayoutAdapter,
        dialogAdapter: CellLayoutAdapter
    ) {
        recyclerView = cardView.findViewById(R.id.game_launcher_recycler_view)
        val tvGameStore = cardView.findViewById<TextView>(R.id.tv_my_game_repo)
        val layoutImportLeft = cardView.findViewById<LinearLayout>(R.id.ll_import_game_left)

        // The store link and the click handlers for both views are wired only in this branch; the
        // import layout is made visible either way.
        if (AndroidUtil.isMainlandVersion()) {
            tvGameStore.visibility = View.VISIBLE
            tvGameStore.setOnClickListener(this)
            layoutImportLeft.setOnClickListener(this)
        }

        layoutImportLeft.visibility = View.VISIBLE
        recyclerView?.layoutManager =
            WrapLinearLayoutManager(recyclerView!!.context, LinearLayoutManager.HORIZONTAL, false)

        // Each bindCard call adds one more scroll listener to the strip; the listener selects the
        // app nearest the strip's start once scrolling stops.
        recyclerView?.addOnScrollListener(AppListCardScrollListener(adapter, this))
        this.cardView = cardView
        this.horizontalAdapter = adapter
        this.dialogAdapter = dialogAdapter

        adapter.setAddButtonVisible(false)
        // Skipped when the adapter already has observers, so rebinding the same adapter adds no
        // duplicate; if setUp has not run, dataObserver is null and nothing is registered.
        if (!adapter.hasObservers()) {
            dataObserver?.let { adapter.registerAdapterDataObserver(it) }
        }
        recyclerView?.setPadding(0, 0, 0, 0)
        // The cast requires the strip's layout params to be LinearLayout params, which means its
        // parent must be a LinearLayout.
        val layoutParams = recyclerView?.layoutParams as LinearLayout.LayoutParams
        layoutParams.leftMargin = DensityUtil.dip2px(cardView.context, 9F)
        layoutParams.rightMargin = 0
        cardView.requestLayout()
    }

    /**
     * 设置弹窗数据列表
     */
    fun replaceDialogApps(list: List<GaltenorAppInfo>) {
        // A list that ListUtil.isEmpty reports as empty is ignored, so the popup keeps its
        // previous contents instead of being cleared.
        if (!ListUtil.isEmpty(list)) {
            dialogAdapter?.setData(list)
        }
    }

    /**
     * Uses the same empty-list guard as replaceDialogApps, but goes through updateData instead of
     * setData.
     */
    fun appendDialogApps(list: List<GaltenorAppInfo>) {
        if (!ListUtil.isEmpty(list)) {
            dialogAdapter?.updateData(list)
        }
    }

    /**
     * 刷新弹框内容
     */
    fun refreshDialogAdapter() {
        // Delegates to the popup adapter's dismissDialog and does nothing before bindCard or after
        // release.
        dialogAdapter?.dismissDialog()
    }

    /**
     * Looks up the strip entry by the game's package, binds the game to it, and then reports that
     * entry's selection. It returns false when nothing is bound or the package is not in the
     * strip.
     */
    fun isAppSelected(hwGameEx: AbTestGame): Boolean {
        val adapter = horizontalAdapter
        if (adapter == null) {
            return false
        }

        val info = adapter.getAppByPackage(hwGameEx.packageName)
        if (info == null) {
            return false
        }
        info.bindAPGameEx(hwGameEx)
        return info.isSelected
    }

    /**
     * Skipped while the strip is moving so it does not fight a user scroll. Index 0 is scrolled to
     * plainly. A later index is placed with an offset of half an item width, measured once from
     * the first fully visible item and cached. For example, 120px items give an offset of 60, so
     * item 5's left edge lands 60px from the start. The offset stays 0 if nothing could be
     * measured, and a negative index does nothing.
     */
    fun scrollToCurrentApp() {
        val rv = recyclerView ?: return
        if (rv.scrollState != RecyclerView.SCROLL_STATE_IDLE) return

        val adapter = horizontalAdapter ?: return
        val layoutManager = rv.layoutManager as LinearLayoutManager

        val currentApp = adapter.selectedItem
        val packageName = currentApp?.appPackageName
        if (!TextUtils.isEmpty(packageName)) {
            val itemPosition = adapter.findAppIndex(packageName)
            if (itemPosition == 0) {
                layoutManager.scrollToPosition(itemPosition)
            } else if (itemPosition > 0) {
                val firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                if (halfItemWidth == 0 && firstVisiblePosition != RecyclerView.NO_POSITION) {
                    val firstView = layoutManager.findViewByPosition(firstVisiblePosition)
                    firstView?.let { halfItemWidth = it.width / 2 }
                }
                layoutManager.scrollToPositionWithOffset(itemPosition, halfItemWidth)
            }
        }
    }

    /**
     * Tracker.onClick records the click first; the view id then picks the action, and any other id
     * is ignored.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        when (v?.id) {
            R.id.tv_my_game_repo -> openGameStore(v)
            R.id.ll_import_game_left -> importGames()
        }
    }

    fun openGameStore(view: View?) {
        // Only posts a string on the RxBus; the view argument is unused.
        RxBus.getInstance().post("action_show_game_store")
    }

    /**
     * The popup is built once, and only when both the popup adapter and the strip exist; later
     * calls reuse it.
     */
    fun showAppListDialog() {
        if (dialog == null && dialogAdapter != null) {
            recyclerView?.let { dialog = ExpandGamePopup(context, it, dialogAdapter!!) }
        }
        dialog?.let { if (it != null) it.show() }
    }

    fun hideAppListDialog() {
        dialog?.dismiss()
    }

    fun setDialogAdapterEnabled(enable: Boolean) {
        dialogAdapter?.let { it.setEnabled(enable) }
    }

    fun importGames() {
        // Uses whatever adapter the strip currently holds rather than horizontalAdapter. It
        // returns when that adapter is missing or is of another type.
        if (recyclerView?.adapter == null || recyclerView?.adapter !is CellLayoutAdapter) return
        (recyclerView?.adapter as CellLayoutAdapter).showAddGuide()
    }

    /**
     * Returns an empty string when no strip adapter is bound.
     */
    fun getImportPkg(): String {
        val adapter = horizontalAdapter
        if (adapter != null) {
            return adapter.packageBeingImported
        }
        return ""
    }

    //region 核心方法
    override fun setUp(fragment: Fragment) {
        Log.d(TAG, "OPSTART setUp")
        if (started) return
        this.started = true
        this.fragment = fragment
        // Mirrors strip data changes into the popup, but only while the popup is visible.
        dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                Log.i(TAG, "OPSTART onChanged ")
                dialog?.let {
                    if (it.isShowing() && dialogAdapter != null) {
                        dialogAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        }

        refreshObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                super.onChanged()
                dataObserver
            }
        }

        // Every subscription goes into disposables so release can cancel it; observeOn moves
        // handling to the main thread, where the views are touched.
        disposables.add(
            RxBus.getInstance().toObservable(String::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { s: String? -> handleDialogCommand(this, s) })
        disposables.add(
            RxBus.getInstance().toObservable(AppUpdateEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { k: AppUpdateEvent? -> handleAppSelected(this, k) })
        disposables.add(
            RxBus.getInstance().toObservable(AppRemovedEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { r: AppRemovedEvent? -> handleAppFocused(this, r) })
    }

    /**
     * Afterwards every public method that checks for null becomes a no-op until bindCard runs
     * again. clear(), unlike dispose(), leaves disposables usable for the next setUp.
     */
    override fun release() {
        Log.d(TAG, "OPSTART finish")
        disposables.clear()
        dataObserver = null
        refreshObserver = null
        dialog = null
        horizontalAdapter = null
        dialogAdapter = null
        appListObserver = null
        dataObserver = null
        dataObserver = null
        dataObserver = null
        recyclerView = null
        cardView = null
        this.started = false
    }
    //endregion

    fun getCardName(): String {
        return "app_list_card"
    }

    /**
     * halfItemWidth lives in the companion, so every AppListCard instance shares it and release
     * never resets it.
     */
    companion object {
        //记录第一个可见item一半的宽度
        private var halfItemWidth: Int = 0

        /**
         * An open command is skipped when the popup says it was just shown, so a repeated command
         * does not show it again. A close command acts only on a showing popup, and other strings
         * are ignored.
         */
        private fun handleDialogCommand(appListCard: AppListCard, s: String?) {
            if (s == "open_app_list_dialog") {
                if (appListCard.dialog != null && appListCard.dialog!!.isRecentlyShown()) return
                appListCard.showAppListDialog()
            } else if (s == "close_app_list_dialog") {
                if (appListCard.dialog != null && appListCard.dialog!!.isShowing()) appListCard.hideAppListDialog()
            }
        }

        /**
         * Turns an AppUpdateEvent into a long press at that package's index in the strip; a null
         * event or blank package is dropped.
         */
        private fun handleAppSelected(appListCard: AppListCard, k: AppUpdateEvent?) {
            if (k != null && !TextUtils.isEmpty(k.packageName)) {
                val adapter = appListCard.horizontalAdapter
                if (adapter != null) {
                    val index = adapter.findAppIndex(k.packageName)
                    appListCard.horizontalAdapter!!.handleLongPressAt(index)
                }
            }
        }

        /**
         * Asks the strip adapter to refresh that package's state; a null event or blank package is
         * dropped.
         */
        private fun handleAppFocused(appListCard: AppListCard, r: AppRemovedEvent?) {
            if (r != null && !TextUtils.isEmpty(r.packageName)) {
                val adapter = appListCard.horizontalAdapter
                adapter?.refreshAppState(r.packageName)
            }
        }
    }
}
