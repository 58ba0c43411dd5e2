/*
 * Shows a pull-to-refresh, paged list of voice rooms for one planet id, backed by
 * VoiceRoomListViewModel. onCreate reads the arguments and gets the view model, and onViewCreated
 * builds the list and observes page state and items, which drive the adapter. Swipe, adapter retry
 * and loadData all go through refreshData, which checks the network before forceRefresh, while
 * load-more is skipped during a refresh. exposure quietly refreshes and takes over the host
 * activity's action buttons, whose click enters or creates a room.
 */
package com.galtenor.kxqp.im.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.FloatingHelper
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.listerner.PickerMarker
import com.galtenor.kxqp.gs.helper.ViewVisibilityTracker
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.vm.VoiceRoomListViewModel
import com.galtenor.kxqp.util.ToastUtil

class VoiceRoomListFragment : BaseTrackFragment(), View.OnClickListener, PickerMarker {
    private lateinit var viewModel: VoiceRoomListViewModel
    private lateinit var vRefresh: SwipeRefreshLayout
    private lateinit var rvContent: RecyclerView
    private var adapter: MultiAdapter? = null
    /**
     * Stays 0 when no arguments are set; it is passed both as the view model's sort type and to
     * enterOrCreateRoom.
     */
    private var planetId: Int = 0
    private var inPlanetPage: Boolean = false
    /**
     * Both buttons are looked up in the host activity's layout, not this fragment's view, so they
     * stay null if the activity lacks those ids.
     */
    private var addButton: View? = null
    private var joinMineRoomButton: View? = null
    private var floatingHelper: FloatingHelper? = null
    private var trackHelper: ViewVisibilityTracker? = null

    companion object {

        @JvmStatic
        fun newInstance(planetId: Int, fromHome: Boolean = false): VoiceRoomListFragment {
            val fragment = VoiceRoomListFragment()
            val bundle = Bundle()
            bundle.putInt("planet_id", planetId)
            bundle.putBoolean("in_planet_page", fromHome)
            fragment.arguments = bundle
            fragment.setVisibleType(3)
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(VoiceRoomListViewModel::class.java)
        // getInt yields 0 when the key is absent.
        planetId = arguments?.getInt("planet_id") ?: 0
        inPlanetPage = arguments?.getBoolean("in_planet_page") ?: false
        viewModel.setSortType(planetId)
        trackHelper = ViewVisibilityTracker()
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        viewModel.getPageState().observe(viewLifecycleOwner, Observer { state ->
            state?.let {
                LoadingStateHelper.updateLoadState(vRefresh, adapter, it)
                if (it == 1) {
                    // 刷新到第一个时滚回到顶部
                    rvContent.post {
                        rvContent.scrollToPosition(0)
                    }
                }
            }
        })
        viewModel.getItems().observe(viewLifecycleOwner, Observer {
            adapter?.submitList(it)
        })
    }

    private fun initView(rootView: View) {
        // vRefresh and rvContent are only assigned when this passes the attach check, and
        // refreshData, loadMore and exposure read them directly.
        val activity = activity ?: return
        addButton = activity.findViewById<View>(R.id.v_add)
        joinMineRoomButton = activity.findViewById<View>(R.id.v_join_mine_room)
        val refreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.v_refresh)
        refreshLayout.setBackgroundColor(Color.parseColor("#F6F7F9"))
        refreshLayout.setColorSchemeColors(*ThemeColors.getColors())
        refreshLayout.setOnRefreshListener {
            refreshData()
        }
        this.vRefresh = refreshLayout
        // Anonymous subclass only to supply the voice-room text shown when no more pages exist.
        adapter = object : MultiAdapter() {
            override fun getNoMoreDataTextRes(): Int {
                return R.string.voice_room_no_more
            }
        }
        adapter?.bindLifecycle(this)
        // A failed page is retried with a full refresh from the first page, not another load-more.
        adapter?.setRetryLoadMoreListener(object : OnRetryLoadMoreListener{
            override fun onLoadMore() {
                loadMore()
            }

            override fun onRetry() {
                refreshData()
            }
        })
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        this.rvContent = recyclerView
        floatingHelper = FloatingHelper(rvContent, viewLifecycleOwner)
        // Passes a function reference, so the tracker reads the view model's current total each
        // time rather than a value fixed at bind time.
        trackHelper?.bindView(this.rvContent, ::getPage)
    }

    fun getPage(): Int {
        return viewModel.getTotal()
    }

    private fun refreshData() {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) {
            return
        }
        val isNetworkConnected = NetworkStateUtils.isNetworkConnected(activity)
        // The swipe gesture may already have started the spinner, so it is cleared here when
        // offline.
        if (!isNetworkConnected) {
            ToastUtil.toast(activity, R.string.net_unusable)
            vRefresh.isRefreshing = false
        } else {
            vRefresh.isRefreshing = true
            viewModel.forceRefresh()
        }
    }

    private fun loadMore() {
        // Prevents a next-page request from overlapping a running first-page refresh.
        if (vRefresh.isRefreshing) {
            return
        }
        adapter?.showLoadMore()
        viewModel.loadMore()
    }

    override fun loadData(): Boolean {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) {
            return false
        }
        val isNetworkConnected = NetworkStateUtils.isNetworkConnected(activity)
        // On first load, offline is shown as the adapter's error state instead of a toast; its
        // retry then runs refreshData. Both branches return false.
        if (!isNetworkConnected) {
            adapter?.showRefreshError()
        } else {
            refreshData()
        }
        return false
    }


    override fun trackParams(params: TrackParams) {
        params.setPageName(if (inPlanetPage) "开黑tab" else "房间列表")
        trackHelper?.fillParams(params)
    }

    override fun exposure() {
        super.exposure()
        updateActionButtons()
        floatingHelper?.setupTopView()
        // A refresh already in flight is left alone; otherwise this uses refresh rather than
        // forceRefresh and stays silent when offline.
        if (vRefresh.isRefreshing) {
            return
        }
        val isNetworkConnected = NetworkStateUtils.isNetworkConnected(this.activity)
        if (isNetworkConnected) {
            viewModel.refresh()
        }
    }

    /**
     * setOnClickListener replaces any earlier listener, so the shared activity button answers
     * whichever fragment ran exposure most recently.
     */
    fun updateActionButtons() {
        addButton?.visibility = View.GONE
        joinMineRoomButton?.visibility = View.VISIBLE
        joinMineRoomButton?.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The click is reported to Tracker before the fast-click check, so rejected taps are still
        // recorded.
        if (ClickGuard.isFastClick(v)) {
            return
        }
        if (v == joinMineRoomButton) {
            // requireActivity throws if the fragment has been detached when the click arrives.
            val activity = requireActivity()
            VoiceRoomHelper2.enterOrCreateRoom(activity, planetId)
        }
    }

}
