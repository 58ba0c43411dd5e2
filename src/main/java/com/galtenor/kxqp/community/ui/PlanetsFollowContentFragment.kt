/*
 * Shows a refreshable, paged feed in a VideoRecyclerView, with items supplied by
 * PlanetsFollowContentViewModel. Refresh and load-more requests come from the swipe gesture, the
 * adapter's retry and load-more callbacks, and loadData. Each passes a network check before
 * reaching the view model. Results come back through the items and pageState LiveData into the
 * adapter and LoadingStateHelper. Like, article, follow and community-event sources are observed
 * for the view's lifetime and forwarded to the view model so list entries stay in step with
 * changes made elsewhere. Exposure turns video playback on and requests the follow feed, and
 * disExposure turns playback off.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.CommunityEvents
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.FloatingHelper
import com.galtenor.kxqp.community.helper.FollowStatusManager
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.model.entity.User
import com.galtenor.kxqp.community.vm.PlanetsFollowContentViewModel
import com.galtenor.kxqp.community.widgets.VideoRecyclerView
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil

class PlanetsFollowContentFragment : BaseTrackFragment() {

    companion object {

        @JvmStatic
        fun newInstance(): PlanetsFollowContentFragment {
            return PlanetsFollowContentFragment().apply {
                setVisibleType(3)
            }
        }
    }
    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: VideoRecyclerView? = null
    private var floatingHelper: FloatingHelper? = null
    /**
     * The adapter belongs to the fragment instance, not to a view, so one instance is reused if
     * the view is recreated. Its retry callback goes through refreshData and its load-more
     * callback through loadMore, so both get the same network and spinner checks.
     */
    private val adapter = MultiAdapter().apply {
        bindLifecycle(this@PlanetsFollowContentFragment)
        setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
            override fun onLoadMore() {
                this@PlanetsFollowContentFragment.loadMore()
            }

            override fun onRetry() {
                this@PlanetsFollowContentFragment.refreshData()
            }
        })
    }

    /**
     * Built on first access without synchronization and scoped to this fragment; observeData is
     * the first place that touches it.
     */
    private val viewModel: PlanetsFollowContentViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[PlanetsFollowContentViewModel::class.java]
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_content_video, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        initViews(v)
        observeData()
    }

    private fun initViews(view: View) {
        // With no activity the method returns before storing any views, so refreshLayout,
        // recyclerView and floatingHelper stay null and the later null-safe calls do nothing.
        val context = activity ?: return
        val vRefresh = view.findViewById<SwipeRefreshLayout>(R.id.v_refresh)
        vRefresh.setColorSchemeColors(
            ThemeColors.getThemeColor()
        )
        vRefresh.setOnRefreshListener { refreshData() }
        this.refreshLayout = vRefresh
        val vContent = view.findViewById<VideoRecyclerView>(R.id.rv_content)
        val layoutManager = MultiSpanSizeLookupHelper.createLinearManager(context, adapter)
        vContent.layoutManager = layoutManager
        vContent.adapter = adapter
        floatingHelper = FloatingHelper(vContent, viewLifecycleOwner)
        recyclerView = vContent
    }

    private fun observeData() {
        viewModel.items.observe(viewLifecycleOwner) {
            // Read before submitList, so this records whether the list already had rows; on the
            // first load the adapter is empty and schedulePlayCheck receives false.
            val hasItems = adapter.itemCount > 0
            adapter.submitList(it)
            // Playback checks are scheduled only while the fragment is visible, so a hidden tab
            // does not start video.
            if (isVisible) {
                recyclerView?.schedulePlayCheck(hasItems)
            }
        }
        // Null page states are dropped, and LoadingStateHelper receives only real values to drive
        // the spinner and the adapter footer.
        viewModel.pageState.observe(viewLifecycleOwner) { payload: Int? ->
            if (payload != null) {
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, payload)
            }
        }
        CommunityEvents.userEvent.observe(viewLifecycleOwner) { payload: User? -> viewModel.followUser(payload) }
        CommunityEvents.refreshEvent.observe(viewLifecycleOwner) { payload: Any? -> viewModel.clearScroll() }
        // 点赞状态
        LikeStateManager.getInstance(context).articleLikeData.observeWhileAlive(viewLifecycleOwner) {
            viewModel.applyLikeStatus(it)
        }
        LikeStateManager.getInstance(context).commentLikeData.observeWhileAlive(viewLifecycleOwner) {
            viewModel.revertLikeStatus(it)
        }
        // 文章状态
        CommunityStatusHub.getInstance().digestStatus.observeWhileAlive(viewLifecycleOwner) {
            viewModel.applyArticleStatus(it)
        }
        CommunityStatusHub.getInstance().deleteStatus.observeWhileAlive(viewLifecycleOwner) {
            viewModel.revertArticleStatus(it)
        }
        // 关注用户状态
        FollowStatusManager.followStatusLiveData.observeWhileAlive(viewLifecycleOwner) {
            viewModel.applyFollowStatus(it)
        }
    }

    /**
     * Acts only while the activity is alive. When offline it shows the adapter's error state
     * instead of a toast, and it returns false on every path.
     */
    override fun loadData(): Boolean {
        if (ActivityUtils.isActivityAlive(activity)) {
            if (!NetworkStateUtils.isNetworkConnected(activity)) {
                adapter.showRefreshError()
            } else {
                refreshData()
            }
        }
        return false
    }

    fun refreshData() {
        // A finished activity makes this a no-op. When offline it shows a toast and stops the
        // spinner, otherwise it starts the spinner and asks the view model to reload.
        if (ActivityUtils.isActivityFinished(activity)) {
            return
        }
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            ToastUtil.showToast(activity, ResourceUtil2.getString(activity, "net_unusable"))
            refreshLayout?.isRefreshing = false
        } else {
            refreshLayout?.isRefreshing = true
            viewModel.refresh()
        }
    }

    fun loadMore() {
        // Load-more runs only when a refresh is not in progress. If refreshLayout is null the
        // comparison is also false, so nothing loads before initViews has stored it.
        if (refreshLayout?.isRefreshing == false) {
            adapter.showLoadMore()
            viewModel.loadMore()
        }
    }

    /**
     * Runs each time the tab is exposed, so loadFollowFeed is requested again on every exposure.
     */
    override fun exposure() {
        super.exposure()
        floatingHelper?.setupTopView()
        recyclerView?.setPlaybackActive(true)
        viewModel.loadFollowFeed()
    }

    override fun disExposure() {
        super.disExposure()
        recyclerView?.setPlaybackActive(false)
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("关注tab")
    }

}
