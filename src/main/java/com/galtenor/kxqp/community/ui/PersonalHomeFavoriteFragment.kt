/*
 * Shows a swipe-to-refresh list of favorited content built on a MultiAdapter, and keeps its rows
 * in sync with like, favorite, digest and delete changes made elsewhere. The views are looked up
 * by id in setupViews. observeData then links the view model's item list and page state to the
 * adapter, and links the shared LikeStateManager and CommunityStatusHub streams to view model
 * update methods. Reloads go through refreshData and paging through loadMoreData, and both can be
 * started by a swipe, by the adapter's footer callbacks or by loadData. The int under "rid" comes
 * from newInstance and reaches the view model in onCreate.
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
import com.galtenor.kxqp.community.helper.CommunityStatusHub
import com.galtenor.kxqp.community.helper.LikeStateManager
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.PersonalFavoriteViewModel
import com.galtenor.kxqp.community.widgets.AutoHideHelper
import com.galtenor.kxqp.community.widgets.VideoRecyclerView
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil

class PersonalHomeFavoriteFragment : BaseTrackFragment() {

    private var refreshLayout: SwipeRefreshLayout? = null
    private var recyclerView: VideoRecyclerView? = null

    /**
     * Built when the fragment is constructed, with a mid-size error layout; the footer's load-more
     * and retry callbacks go to loadMoreData and refreshData.
     */
    private val mAdapter = object : MultiAdapter() {
        override fun getErrorLayoutRes(): Int = R.layout.view_load_error_middle
    }.apply {
        setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
            override fun onLoadMore() = loadMoreData()
            override fun onRetry() = refreshData()
        })
    }
    private val viewModel: PersonalFavoriteViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PersonalFavoriteViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The "rid" argument, or 0 when it is missing, is set before the view exists so the first
        // load already uses it.
        viewModel.setCategoryId(arguments?.getInt("rid") ?: 0)
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_content_video,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        observeData()
    }

    private fun setupViews(view: View) {
        val activity = activity
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.v_refresh).apply {
            setColorSchemeColors(*ThemeColors.schemeColors)
            setOnRefreshListener { refreshData() }
        }
        recyclerView = view.findViewById<VideoRecyclerView>(R.id.rv_content).apply {
            // The layout manager is made by MultiSpanSizeLookupHelper, with the same adapter
            // passed in that is set on the list below.
            layoutManager = MultiSpanSizeLookupHelper.createLinearManager(activity, mAdapter)
            setAdapter(this@PersonalHomeFavoriteFragment.mAdapter)
            activity?.findViewById<View?>(R.id.iv_event)?.let { AutoHideHelper(it, this).enable() }
        }
    }

    private fun observeData() {
        viewLifecycleOwner.run {
            // The list is added as an observer of the view's lifecycle, so it receives that
            // lifecycle's events.
            recyclerView?.let { lifecycle.addObserver(it) }
            viewModel.items.observe(this) { list ->
                val shouldTrackExposure = mAdapter.itemCount > 0
                mAdapter.submitList(list)
                // The play check is scheduled only while the fragment is visible.
                if (isVisible) {
                    recyclerView?.schedulePlayCheck(shouldTrackExposure)
                }
            }
            viewModel.pageState.observe(this) { state ->
                state ?: return@observe
                LoadingStateHelper.updateLoadState(refreshLayout, mAdapter, state)
            }

            // The shared status streams are forwarded to the view model to update the list.
            // Because LiveData delivers its latest value again when observed anew, a recreated
            // view picks up the most recent change.
            LikeStateManager.getInstance().favoriteData.observe(this) { status ->
                viewModel.onFavoriteStatusChanged(status)
            }
            LikeStateManager.getInstance().articleLikeData.observe(this) { status ->
                viewModel.applyLikeStatus(status)
            }
            LikeStateManager.getInstance().commentLikeData.observe(this) { status ->
                viewModel.revertLikeStatus(status)
            }
            CommunityStatusHub.getInstance().digestStatus.observe(this) { status ->
                viewModel.updateArticleStatus(status)
            }
            CommunityStatusHub.getInstance().deleteStatus.observe(this) { status ->
                viewModel.handleArticleStatusRemoval(status)
            }
        }
    }

    private fun refreshData() {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) return
        // When offline, a toast is shown and any swipe-started spinner is stopped; unlike the game
        // list, no empty prompt is involved here.
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            ToastUtil.showToast(activity, ResourceUtil2.getString(activity, "net_unusable"))
            refreshLayout?.isRefreshing = false
        } else {
            refreshLayout?.isRefreshing = true
            viewModel.refresh()
        }
    }

    private fun loadMoreData() {
        // Paging is skipped while a full refresh is in progress, so the two requests never
        // overlap.
        if (refreshLayout?.isRefreshing == true) return
        mAdapter.showLoadMore()
        viewModel.loadMore()
    }

    override fun loadData(): Boolean {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) return false
        // When offline, the list shows the adapter's error state, and its retry calls refreshData;
        // this method returns false on every path.
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            mAdapter.showRefreshError()
        } else {
            refreshData()
        }
        return false
    }

    override fun trackParams(params: TrackParams) {
        params.pageName("收藏tab")
    }

    companion object {
        @JvmStatic
        fun newInstance(rid: Int): PersonalHomeFavoriteFragment {
            val fragment = PersonalHomeFavoriteFragment()
            // The id is stored under "rid", the key that onCreate reads back.
            val params = Bundle().apply { putInt("rid", rid) }
            fragment.arguments = params
            fragment.setVisibleType(3)
            return fragment
        }
    }
}
