/*
 * Shows the local app list as a five-column grid of at most nine apps plus a "more" entry, and
 * runs a full-screen overlay whose second adapter holds the whole list. Four RxBus subscriptions,
 * each observed on the main thread, feed events into the adapters: updates reach the primary grid,
 * removals refresh whichever adapter holds the package, ExportGame events bind vip content in the
 * overlay, and plain strings show or hide the overlay or enable the grids. bind must run first,
 * because it stores the fragment and creates the adapters that the handlers and showGameStore
 * need.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.callback2.AppInfoCallback
import com.galtenor.kxqp.gs.ui.abtestap.AppRemovedEvent
import com.galtenor.kxqp.gs.ui.abtestap.AppUpdateEvent
import com.galtenor.kxqp.gs.ui.abtestap.ExportGame
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.ui.abtestap.ui.GameStoreListLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayoutAdapter
import com.galtenor.kxqp.gs.ui.component.launcher.LauncherListener
import com.galtenor.kxqp.gs.ui.home.MainFragment
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.zero.support.core.AppContext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class GameStoreController : ItemBinder, CellLayoutAdapter.OnCellLayoutClickListener {

    private var fragment: MainFragment? = null
    private var cellAdapter: CellLayoutAdapter? = null
    private var secondaryCellAdapter: CellLayoutAdapter? = null
    private var gameStoreLayout: GameStoreListLayout? = null
    private var moreItem: GaltenorAppInfo? = null

    /**
     * The subscriptions start when the controller is constructed, not in bind, so events that
     * arrive before bind meet null adapters or a null fragment and change nothing.
     */
    private val appUpdateSub: Disposable =
        RxBus.getInstance().toObservable(AppUpdateEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onAppUpdate(it)
            }
    /**
     * Every String posted on the bus arrives here, and strings other than the four actions are
     * ignored.
     */
    private val bus: Disposable = RxBus.getInstance().toObservable(
        String::class.java
    ).observeOn(AndroidSchedulers.mainThread()).subscribe {

        onActionMessage(it)

    }
    private val vipChanged: Disposable =
        RxBus.getInstance().toObservable(ExportGame::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                onVipContentChanged(it)
            }
    private val remove: Disposable = RxBus.getInstance().toObservable(
        AppRemovedEvent::class.java
    ).observeOn(AndroidSchedulers.mainThread()).subscribe {
        onAppRemoved(it)

    }

    private fun onAppUpdate(k1: AppUpdateEvent?) {
        if (k1 != null && !TextUtils.isEmpty(k1.packageName)) {
            cellAdapter?.apply {
                // Passes the package's position in the primary grid to handleLongPress without a
                // view or context.
                val findAppIndex = findAppIndex(k1.packageName)
                cellAdapter?.handleLongPress(null, null, findAppIndex, false)
            }
        }
    }

    private fun onActionMessage(k1: String?) {
        // TextUtils.equals is case-sensitive, so the show text (lowercase v2) and the close text
        // (uppercase V2) must be posted exactly; the close text equals the closeMsg given to the
        // overlay.
        if (TextUtils.equals("action_show_game_store_v2", k1)) {
            showGameStore()
        } else if (TextUtils.equals("action_close_game_store_V2", k1)) {
            hideGameStore()
        } else if (TextUtils.equals("environment_change_true", k1)) {
            cellAdapter?.setEnabled(true)
            secondaryCellAdapter?.setEnabled(true)
        } else if (TextUtils.equals("environment_change_false", k1)) {
            cellAdapter?.setEnabled(false)
            secondaryCellAdapter?.setEnabled(false)
        }
    }

    private fun onVipContentChanged(g1: ExportGame?) {
        g1?.app?.let {
            secondaryCellAdapter?.bindVipContent(it, g1.vipContentBean)
        }
    }

    private fun onAppRemoved(event: AppRemovedEvent?) {
        if (event != null && !TextUtils.isEmpty(event.packageName)) {
            // Only one adapter is refreshed per event, and the primary grid is checked first; the
            // == true test means the adapter was non-null when the !! runs.
            if (cellAdapter?.containsPackage(event.packageName) == true) {
                cellAdapter!!.refreshAppState(event.packageName)
            } else if (secondaryCellAdapter?.containsPackage(event.packageName) == true) {
                secondaryCellAdapter!!.refreshAppState(event.packageName)
            }
        }
    }

    override fun bind(
        fragment: Fragment?,
        data: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        state: Int,
        isDiAb: Boolean,
        bus: ViewTrackerRxBus?,
        disposable: CompositeDisposable?
    ) {
        // A null fragment or one that is not a MainFragment throws here.
        val mainFragment = fragment as MainFragment
        this.fragment = mainFragment
        val pageiv = holder.findView<CellLayout>(R.id.rv_ab_di)
        // A new five-column manager is set on every bind, so nine apps plus the more entry fill
        // two rows.
        pageiv.layoutManager = GridLayoutManager(mainFragment.context, 5)
        // A null adapter means this view has not been set up; otherwise the adapter already on the
        // view is reused and only its data is replaced.
        if (pageiv.adapter == null) {
            cellAdapter = CellLayoutAdapter(
                mainFragment.context, this,
                fragment as? LauncherListener,
                fragment as? AppInfoCallback,
                (fragment as? MainFragment)?.homeController,
                (fragment as? MainFragment)?.mainViewModel
            )
            cellAdapter?.setViewTrackerBus(bus)
            cellAdapter?.isAddButtonShown = false
            cellAdapter?.setCustomLayoutRes(R.layout.item_launch_game_di)
            pageiv.adapter = cellAdapter
            cellAdapter?.resetData(limitWithMoreItem(data?.localAppList))
            // The overlay adapter needs fragment.context, which is why this.fragment is set first;
            // if the context is null it stays null and is tried again on the next bind.
            if (secondaryCellAdapter == null) {
                secondaryCellAdapter = createSecondaryAdapter()
            }
            // The overlay gets the full list, not the limited one.
            secondaryCellAdapter?.resetData(data?.localAppList ?: null)
        } else {
            cellAdapter = (pageiv.adapter) as CellLayoutAdapter
            cellAdapter?.resetData(limitWithMoreItem(data?.localAppList))
            if (secondaryCellAdapter == null) {
                secondaryCellAdapter = createSecondaryAdapter()
            }
            secondaryCellAdapter?.resetData(data?.localAppList ?: null)
        }
        // Disposing the caller's composite ends all four subscriptions.
        disposable?.add(appUpdateSub)
        disposable?.add(this.bus)
        disposable?.add(remove)
        disposable?.add(vipChanged)
    }

    // Keeps the first nine apps and appends a "more" entry when the list is longer.
    fun limitWithMoreItem(list: MutableList<GaltenorAppInfo>?): MutableList<GaltenorAppInfo>? {
        // Lists of nine or fewer, and null, come back as the same instance. For twelve apps A..L
        // where only L has icon type 2, L moves to index 7, giving A..G, L, H and the more entry;
        // if K is also type 2 it is then moved to index 7, giving A..G, K, L. pos7 and pos8 are
        // read before either move.
        if (list != null && list.size != 0 && list.size > 9) {
            val newList = list.toMutableList()
            val pos8 = newList[list.size - 1]
            val pos7 = newList[list.size - 2]
            if (pos8.virtual_DisPlay_Icon_Type == 2) {
                newList.remove(pos8)
                newList.add(7, pos8)
            }
            if (pos7.virtual_DisPlay_Icon_Type == 2) {
                newList.remove(pos7)
                newList.add(7, pos7)
            }
            // subList is a view of newList, so it is copied before the more entry is added, and
            // the same cached entry is appended on every call.
            val subList = newList.subList(0, 9)
            if (moreItem == null) {
                moreItem = createMoreItem()
            }
            return subList.toMutableList().also {
                it.add(moreItem!!)
            }
        }
        return list
    }

    fun createMoreItem(): GaltenorAppInfo {
        return GaltenorAppInfo().also {
            val moreStr = AppContext.getApplication().applicationContext.resources.getString(
                R.string.more
            )
            it.appPackageName = moreStr
            it.appName = moreStr
            it.iconPath = "local_game_more"
            val virtualIcon = 19
            it.virtual_DisPlay_Icon_Type = virtualIcon
        }
    }

    fun createSecondaryAdapter(): CellLayoutAdapter? {
        // Returns null when bind has stored no fragment or the fragment has no context.
        return if (fragment?.context != null) {
            ensureGameStoreLayout()
            // Clicks go to the overlay layout, not this controller, so overlay taps never reach
            // onCellLayoutOnClick.
            val stubAdapter = CellLayoutAdapter(
                fragment?.context,
                gameStoreLayout as CellLayoutAdapter.OnCellLayoutClickListener?,
                fragment as? LauncherListener,
                fragment as? AppInfoCallback,
                fragment?.homeController,
                fragment?.mainViewModel ?: null
            )
            stubAdapter.setAllowDelete(false)
            stubAdapter.setSelectOnClick(false)

            stubAdapter
        } else null
    }

    fun showGameStore() {
        if (fragment?.context == null) return
        val layoutMain = fragment?.rootView?.rootView?.findViewById<ViewGroup>(R.id.out_touch_layout)
        ensureGameStoreLayout()
        layoutMain?.let {
            // The overlay is added only when it is not already a child, so repeated show actions
            // do not stack copies.
            if (it.indexOfChild(gameStoreLayout) == -1) {
                it.addView(
                    gameStoreLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        }
        // fragment was non-null at the context check above; secondaryCellAdapter must already
        // exist from bind, or the !! throws.
        GameStoreListLayout.setLightStatusBar(fragment!!.requireActivity())
        gameStoreLayout?.setCellAdapter(secondaryCellAdapter!!)
    }

    fun hideGameStore() {
        if (fragment?.context == null) return
        val layoutMain = fragment?.rootView?.rootView?.findViewById<ViewGroup>(R.id.out_touch_layout)
        gameStoreLayout?.run {
            // System UI is restored only when the overlay is attached, so a close without a show
            // leaves the status bar alone; the dialog is dismissed either way.
            if (layoutMain != null && layoutMain.indexOfChild(this) != -1) {
                GameStoreListLayout.restoreSystemUi(fragment!!.requireActivity())
                layoutMain.removeView(this)
            }
        }
        secondaryCellAdapter?.dismissDialog()
    }

    fun ensureGameStoreLayout() {
        // The return leaves ensureGameStoreLayout, not just run, so the overlay is built once;
        // without a context nothing is built.
        fragment?.context?.run {
            if (gameStoreLayout != null) {
                return
            }
            gameStoreLayout = GameStoreListLayout(this).also {
                it.closeMsg = "action_close_game_store_V2"
            }
        }
    }

    override fun onCellLayoutOnClick(v: View?, pos: Int) {
        // Forwards a tap in the primary grid to handleLongPress with its view, context and
        // position.
        cellAdapter?.handleLongPress(v?.context, v, pos, false)
    }
}
