/*
 * A vertical RecyclerView that lists recommended app pairs and local apps through
 * MixAppInfoAdapter, fed by live data from AccountFunRepo. setUp must run first with the host
 * fragment: it builds the adapter, starts observing, requests the first page and subscribes to
 * RxBus, a local broadcast and two preference files. Paging runs in a loop: scrolling to the last
 * row calls refresh, and the observer either adds the delivered pairs or, on an empty list, stops
 * further loading. The refreshing flag is shared by setRefreshing, the RxBus handler and the
 * observer. release undoes every registration and clears init so that setUp can run again.
 */
package com.galtenor.kxqp.gs.ui.abtestap.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.bean.BiEventBrowsePage
import com.mibelor.bytedancebi.labels.BiLabels
import com.mibelor.bytedancebi.timing.Stopwatch
import com.mibelor.bytedancebi.util.DurationUtil
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.ui.abtestap.AbTestFlags
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.NotifyMixCardItem
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunRepo
import com.galtenor.kxqp.gs.ui.abtestap.account.AccountFunctionItem
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.ui.abtestap.adapter.Configurable
import com.galtenor.kxqp.gs.ui.abtestap.adapter.MixAppInfoAdapter
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean
import com.galtenor.kxqp.gs.ui.home.MainFragment
import com.galtenor.kxqp.gs.util.SharedPrefsHelper
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import com.zero.support.core.AppContext

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * 混合游戏和本地APP展示的卡片
 */
class MixAppCard(var mContext: Context, attrs: AttributeSet?):
    RecyclerView(mContext, attrs), Configurable<Int>,
    OnSharedPreferenceChangeListener {
    /**
     * Created only once in setUp, and kept across release; it passes each BannerBean to the
     * adapter.
     */
    lateinit var bannerObserver: Observer<BannerBean>

    private var adapter: MixAppInfoAdapter? = null
    /**
     * release sets this to null, so the next setUp builds a new observer.
     */
    var mixDataObserver: Observer<List<Pair<GaltenorAppInfo, GaltenorAppInfo>>>?=null
    var mFragment: Fragment? = null
    /**
     * Records whether "show_cover_vip" was the last cover event posted, so each scroll direction
     * posts its event only once until the direction reverses.
     */
    var coverVisible:Boolean = false
    /**
     * Set by setRefreshing or by the "start_refresh" and "si_yu_state_change" events; the observer
     * clears it after the next delivery, empty or not.
     */
    private var refreshing = false
    var mGoogleEntranceSp: SharedPreferences? = null
    var mBuyLayoutSp : SharedPreferences?=null
    var init = false
    val TAG = "MixAppCard"
    /**
     * Cleared when the repo delivers an empty list; only resetLoadMore and release turn it back
     * on.
     */
    var canLoadMore = true
    /**
     * Holds the two RxBus subscriptions made in setUp; release clears them but keeps the container
     * usable for a later setUp.
     */
    var mCompositeDisposable = CompositeDisposable()

    fun setRefreshing(refreshing: Boolean) {
        this.refreshing = refreshing
    }

    override fun setUp(fragment: Fragment) {
        // init makes repeated setUp calls no-ops until release resets it, so observers, receivers
        // and scroll listeners are not registered twice.
        if(init){
            return
        }
        init = true
        // Paired with the unregisterReceiver call at the end of release.
        LocalBroadcastManager.getInstance(AppContext.getApplication()).registerReceiver(onSpecialPkgGameTypeApply, IntentFilter("action_special_pkg_apply_game_type"))
        this.mFragment = fragment
        if(mixDataObserver == null){
            mixDataObserver = Observer { mixData ->
                if(mixData != null){
                    if(mixData.isNotEmpty()){
                        if(adapter != null){
                            Log.i(TAG, ":ABAP Observer mixData size ${mixData.size}")
                            // While refreshing, the pairs go to updatePairList with false and the
                            // refresh indicator is stopped; otherwise they go with true and the
                            // normal footer is shown.
                            if(refreshing){
                                RxBus.getInstance().post("stop_refresh")
                                adapter!!.updatePairList(mixData, false)
                                refreshing = false
                            }else{
                                adapter!!.updatePairList(mixData, true)
                                adapter?.showNormalFooter()
                            }
                        }
                    }else{// no more items
                        // An empty list means the repo has nothing more, so paging stops until
                        // resetLoadMore or release.
                        if(refreshing) {
                            RxBus.getInstance().post("stop_refresh")
                            refreshing = false
                        }
                        canLoadMore = false
                        adapter?.showLoadingFooter()
                    }
                }
            }
        }
        if(!::bannerObserver.isInitialized){
            bannerObserver = Observer {
                adapter?.setBanner(it)
            }
        }
        if(AbTestConfig.shouldDisableItemAnimator()) {
            itemAnimator = null
        }
        if(mixDataObserver != null && this.mFragment != null){
            // The fragment is the lifecycle owner, so updates stop reaching this card once the
            // fragment's lifecycle ends, even without release.
            AccountFunRepo.instance.getRecommendLiveData().observe(this.mFragment!!, mixDataObserver!!)
        }
        this.mFragment?.let {
            AccountFunRepo.instance.getBannerLiveData().observe(it, bannerObserver)
        }
        // The adapter is built only when none exists; release is the only place that drops it.
        if(adapter == null){
            val appInfoList = ArrayList<AccountFunctionItem>()
            appInfoList.addAll(AccountFunRepo.instance.getVisibleItems())
            // Starts with empty pair lists and a copy of the repo's visible items; when the host
            // is a MainFragment, the adapter is given its exposure tracking.
            adapter = MixAppInfoAdapter(this.mFragment, MixAppBean(arrayListOf(), arrayListOf(), null, AbTestGame(), appInfoList)).apply {
                (this@MixAppCard.mFragment as? MainFragment)?.let {
                    bindTracking(it.isExposure(), it.getDisposables(), it.getViewTrackerRxBus())
                }
            }
        }
        layoutManager = WrapLinearLayoutManager(fragment.context, RecyclerView.VERTICAL, false)
        setAdapter(adapter)
        setNestedScrollingEnabled(true)
        Log.d(TAG,"ABAP setUp loadMoreData()")
        // Requests the first page; results arrive through mixDataObserver.
        AccountFunRepo.instance.refresh()
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load more is checked only when scrolling settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    layoutManager.apply {
                        val lastVisibleItemPosition = findLastVisibleItemPosition()
                        val count = adapter!!.itemCount
                        Log.d(TAG, "ABAP onScrollStateChanged $count lastPosition $lastVisibleItemPosition canloadMore $canLoadMore rv.h  ${recyclerView.height}")
                        // With 20 items and the last visible position at 19, 19 + 1 equals 20, so
                        // the next page is requested, but only while canLoadMore is still true.
                        if (count == lastVisibleItemPosition + 1 && canLoadMore) {
                            Log.d(TAG,"ABAP onScrollStateChanged loadMoreData()")
                            AccountFunRepo.instance.refresh()
                            adapter?.showErrorFooter()
                        }
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstCompleteVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                val firstVisibleItemPosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                // Scrolling down with the first visible position at 2 or beyond shows the cover;
                // scrolling up with the first fully visible position at 2 or less hides it; a dy
                // of 0 changes nothing.
                if(dy > 0 && firstVisibleItemPosition>=2){
                    if(!coverVisible){
                        RxBus.getInstance().post("show_cover_vip")
                        coverVisible = !coverVisible
                    }
                }else if(dy < 0 && firstCompleteVisibleItemPosition <= 2){
                    if(coverVisible) {
                        RxBus.getInstance().post("hide_cover_vip")
                        coverVisible = !coverVisible
                    }
                }
            }
        })
        // Both subscriptions deliver on the main thread, so they can touch the adapter directly.
        // "start_refresh" and "si_yu_state_change" release the repo before refreshing and set
        // refreshing, so the observer treats the next delivery as a refresh.
        mCompositeDisposable.add(RxBus.getInstance().toObservable(String::class.java).observeOn(
            AndroidSchedulers.mainThread()).subscribe {
            if(TextUtils.equals("start_refresh", it.toString())){
                refreshing = true
                AccountFunRepo.instance.release()
                AccountFunRepo.instance.refresh()
            }else if(TextUtils.equals("real_name_state_change", it.toString())){
                refreshFirstItem()
            }else if(TextUtils.equals("si_yu_state_change", it.toString())){
                refreshing = true
                AccountFunRepo.instance.release()
                AccountFunRepo.instance.refresh()
            }
        })
        mCompositeDisposable.add(RxBus.getInstance().toObservable(NotifyMixCardItem::class.java).observeOn(
            AndroidSchedulers.mainThread()).subscribe {
            // Positions outside the adapter are ignored; for example, position 5 with 5 items is
            // skipped.
            if(it != null && it.itemPosition >=0 && adapter != null && adapter!!.itemCount > it.itemPosition){
                adapter!!.notifyItemChanged(it.itemPosition)
            }
        })
        // This card listens to both files with the single onSharedPreferenceChanged callback; the
        // key tells which file changed.
        mGoogleEntranceSp = SharedPrefsHelper.open(AppContext.getApplication(), "sp_total_info").getPreferences()
        mBuyLayoutSp = SharedPrefsHelper.open(AppContext.getApplication(), "sp_flow_info").getPreferences()
        mGoogleEntranceSp?.registerOnSharedPreferenceChangeListener(this)
        mBuyLayoutSp?.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * The stopwatch runs while the card is exposed; on hiding, the elapsed time and the repo's
     * current request page are reported as a browse event.
     */
    fun setExposeVisible(exposed: Boolean){
        adapter?.setExposed(exposed)
        if(!exposed){
            pageViewHandler.stop()
            val parseTime = pageViewHandler.elapsedTime
            val biEventBrowsePage = BiEventBrowsePage()
            biEventBrowsePage.current_page = "启动页"
            biEventBrowsePage.expose_banner_area = BiLabels.StorePageLabels.launchRecommendArea
            biEventBrowsePage.pageview_page = AccountFunRepo.instance.getRequestPage().toString()
            biEventBrowsePage.pageview_duration = DurationUtil.format(parseTime).toString()
            BiUploadHelper.getInstance().reportBrowsePage(biEventBrowsePage)
        }else{
            pageViewHandler.start()
        }
    }

    /**
     * A null game leaves the current selection unchanged.
     */
    fun applyFilter(selectedGame: AbTestGame?){
        if(selectedGame == null){
            return
        }
        adapter?.selectGameEx(selectedGame)
    }

    /**
     * Without an adapter, before setUp or after release, this reports no items.
     */
    fun hasItems():Boolean{
        if(adapter == null){
            return false
        }
        return adapter!!.hasBindAppInfo()
    }

    fun resetAdapter(){
        if(adapter == null){
            return
        }
        adapter!!.removeBindAppInfo()
    }

    fun refreshSecondItem() {
        adapter?.notifyItemChanged(1)
    }

    fun refreshFirstItem() {
        adapter?.notifyItemChanged(0)
    }

    /**
     * 刷新前三项
     */
    fun refreshTopItems() {
        // Positions 0, 1 and 2.
        adapter?.notifyItemRangeChanged(0, 3)
    }

    fun refreshAppData(){
        adapter?.replaceAppList(AccountFunRepo.instance.getVisibleItems())
    }

    /**
     * The bean rebuilds its items before the full redraw, so the redraw shows the rebuilt data.
     */
    fun refreshAll(){
        adapter?.mixAppBean?.refreshItems()
        adapter?.notifyDataSetChanged()
    }

    /**
     * An empty list is ignored, so no bind call is made.
     */
    fun addApps(appList: List<GaltenorAppInfo>){
        if(appList.isEmpty()){
            return
        }
        adapter?.bindAppInfos(appList)
    }

    fun setLocalAppList(appList: List<GaltenorAppInfo>){
        adapter?.updateLocalList(appList, false)
    }

    /**
     * Turns paging back on and requests the next page at once, without waiting for a scroll.
     */
    fun resetLoadMore(){
        canLoadMore = true
        adapter?.showErrorFooter()
        AccountFunRepo.instance.refresh()
    }

    /**
     * Observers and the repo are released before the adapter is dropped. Resetting init and
     * canLoadMore returns the card to its state before setUp.
     */
    override fun release() {
        Log.d(TAG, "OPSTART finish")
        if(mixDataObserver != null){
            AccountFunRepo.instance.getRecommendLiveData().removeObserver(mixDataObserver!!)
        }
        if(bannerObserver != null){
            AccountFunRepo.instance.getBannerLiveData().removeObserver(bannerObserver)
        }
        AccountFunRepo.instance.release()
        mGoogleEntranceSp?.unregisterOnSharedPreferenceChangeListener(this)
        mBuyLayoutSp?.unregisterOnSharedPreferenceChangeListener(this)
        mCompositeDisposable.clear()
        adapter = null
        mixDataObserver = null
        mFragment = null
        canLoadMore = true
        init = false
        LocalBroadcastManager.getInstance(AppContext.getApplication()).unregisterReceiver(onSpecialPkgGameTypeApply)
    }

    fun setValue(value: Int) {
    }
    fun getCardName(): String {
        return "mix_app_card"
    }

    /**
     * Any "action_special_pkg_apply_game_type" broadcast only redraws the adapter's first item;
     * the intent's contents are not read.
     */
    private val onSpecialPkgGameTypeApply = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            adapter?.notifyFirstItemChanged()
        }
    }

    /**
     * Values are read from the stored preference fields, not from the argument. A missing entrance
     * key counts as false and a missing expense switch as true; either change posts
     * "notify_vip_switcher".
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if(TextUtils.equals(key, "SP_GOOGLE_ACCOUNT_ENTRANCE") && sharedPreferences != null){
            AbTestFlags.setPending(mGoogleEntranceSp?.getBoolean(
                "SP_GOOGLE_ACCOUNT_ENTRANCE",false) ?: false)
            RxBus.getInstance().post("notify_vip_switcher")
        }else if(TextUtils.equals(key, "sp_key_expense_switch") && sharedPreferences != null){
            AbTestFlags.setShowEnabled(mBuyLayoutSp?.getBoolean("sp_key_expense_switch", true) ?: true)
            RxBus.getInstance().post("notify_vip_switcher")
        }
    }

    /**
     * Started and stopped only by setExposeVisible.
     */
    var pageViewHandler = Stopwatch()
}
