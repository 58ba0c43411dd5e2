/*
 * Drives a RecyclerView whose item count, view types, layouts and per-row binding all come from
 * one shared MixAppBean, so the adapter mainly routes calls and update notices. Callers change the
 * bean through the adapter's mutators, and each one then refreshes only the positions it affects.
 * bindTracking should run before rows bind, because the exposure flag, disposables and tracker it
 * stores are handed to every binder on each bind. The footer's state is a plain int, also passed
 * to the binders, and it changes only through the three footer methods.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.galtenor.game.collection.base.BaseMultiListAdapter
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunctionItem
import com.galtenor.kxqp.gs.ui.abtestap.account.GameOrderRepo
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import io.reactivex.disposables.CompositeDisposable

class MixAppInfoAdapter(private var fragment: Fragment?, var mixAppBean: MixAppBean) :
    BaseMultiListAdapter<Any>(), View.OnClickListener {

    private var exposed = false
    private var disposables: CompositeDisposable? = null
    private var viewTracker: ViewTrackerRxBus? = null
    private val logTag = "MixAppInfoAdapter"

    // Footer state handed to the item binders
    private var layoutType = 101

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ViewHolder, position)
    }

    fun setExposed(exposed: Boolean) {
        this.exposed = exposed
    }

    fun bindTracking(
        exposed: Boolean,
        disposables: CompositeDisposable,
        viewTracker: ViewTrackerRxBus
    ) {
        this.exposed = exposed
        this.disposables = disposables
        this.viewTracker = viewTracker
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder.inflate2(
            parent.context,
            parent, getLayoutId2(viewType)
        )
    }

    /**
     * Looks up the binder for this row's view type in the bean; when the bean returns no binder
     * the row is left unbound. Each bind passes the current footer state and tracking objects, so
     * changes to those reach only rows bound afterwards.
     */
    override fun bindItem(holder: ViewHolder, position: Int) {
        mixAppBean.getBinder(getItemViewType(position))?.bind(
            fragment,
            mixAppBean,
            holder,
            position,
            layoutType,
            exposed,
            viewTracker,
            disposables
        )
    }

    override fun getItemViewType(position: Int): Int {
        return mixAppBean.getItemType(position)
    }

    fun getLayoutId2(itemViewType: Int): Int {
        return mixAppBean.getLayout(itemViewType)
    }

    override fun getItemCount(): Int {
        return mixAppBean.itemCount
    }

    override fun onClick(view: View?) {
        view?.let {
            when (it.id) {

            }
        }
    }

    /**
     * Replaces the game only when the bean already holds one. It then refreshes the rows at
     * positions 0 and 1, which show that game.
     */
    fun selectGameEx(curGameEx: AbTestGame) {
        if (mixAppBean != null &&  mixAppBean.gameEx != null) {
            mixAppBean.gameEx = curGameEx
            Log.i(logTag, "ABAP sellectGameEx ${mixAppBean.gameEx?.appInfo?.appName}")
            notifyItemRangeChanged(0,2)
        }
    }

    /**
     * Swaps in an empty AbTestGame instead of null, so later gameEx checks still pass and
     * hasBindAppInfo turns false.
     */
    fun removeBindAppInfo() {
        if (mixAppBean != null &&  mixAppBean.gameEx != null) {
            mixAppBean.gameEx = AbTestGame()
            Log.i(logTag, "ABAP removeBindAppInfo ${mixAppBean.gameEx?.appInfo?.appName}")
            notifyItemRangeChanged(0,2)
        }
    }

    /**
     * A game counts as bound only when its package name is non-empty, so the empty AbTestGame set
     * by removeBindAppInfo returns false.
     */
    fun hasBindAppInfo(): Boolean {
        if (mixAppBean != null &&  mixAppBean.gameEx != null) {
            if (!TextUtils.isEmpty(mixAppBean.gameEx?.packageName))
                return true
        }
        return false
    }

    /**
     * An empty newList leaves the current list as it is rather than clearing it; otherwise the
     * contents are replaced and only position 2 is refreshed.
     */
    fun replaceAppList(newList: List<AccountFunctionItem>) {
        mixAppBean.accountFunList?.let {
            if (newList.size > 0) {
                it.clear()
                it.addAll(newList)
                notifyItemChanged(2)
            }
        }
    }

    /**
     * The shared statusChanged flag is cleared after the first match. Since the flag is checked
     * for each entry, at most one entry per call is bound to the game, even when several share its
     * package name.
     */
    fun bindAppInfos(appInfos: List<GaltenorAppInfo>) {
        if (appInfos.isEmpty())
            return
        for (info in appInfos) {
            val pkg = info.appPackageName
            if (TextUtils.equals(pkg, mixAppBean?.gameEx?.packageName) && GameOrderRepo.instance.statusChanged) {
                info.bindAPGameEx(mixAppBean?.gameEx)
                mixAppBean.gameEx?.appInfo = info
                notifyItemRangeChanged(0, 2)
                GameOrderRepo.instance.statusChanged = false
            }
        }
    }

    /**
     * With isLoadMore the pairs are appended, otherwise they replace the list; an empty list
     * returns early in both cases, so it never clears old data.
     */
    fun updatePairList(list: List<Pair<GaltenorAppInfo?, GaltenorAppInfo?>>,
        isLoadMore: Boolean) {
        if (list.isEmpty()) return
        mixAppBean?.serverAppList?.let { appInfos ->
            if (isLoadMore) {
                appInfos.addAll(list)
                notifyDataSetChanged()
            } else {
                appInfos.clear()
                appInfos.addAll(list)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Each footer method sets the state and refreshes only the last position, so the footer is
     * assumed to be the final item.
     */
    fun showLoadingFooter() {
        layoutType = 102
        notifyItemChanged(itemCount - 1)
    }

    fun showErrorFooter() {
        layoutType = 100
        notifyItemChanged(itemCount - 1)
    }

    fun showNormalFooter() {
        layoutType = 101
        notifyItemChanged(itemCount - 1)
    }

    /**
     * The banner is expected at position 3, the only row refreshed here.
     */
    fun setBanner(banner: BannerBean) {
        mixAppBean.bannerBean = banner
        notifyItemChanged(3)
    }

    fun notifyFirstItemChanged() {
        notifyItemChanged(0)
    }

    /**
     * Unlike updatePairList, an empty list with isLoadMore false clears the local list. Only
     * position 0 is refreshed, so that row holds the whole local list.
     */
    fun updateLocalList(localList: List<GaltenorAppInfo>,
        isLoadMore: Boolean) {
        mixAppBean?.localAppList?.let {
            if (isLoadMore) {
                it.addAll(localList)
                notifyItemChanged(0)
            } else {
                it.clear()
                it.addAll(localList)
                notifyItemChanged(0)
            }

        }
    }

    companion object {

    }
}
