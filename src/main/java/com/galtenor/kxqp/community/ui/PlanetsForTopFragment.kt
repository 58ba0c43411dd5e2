/*
 * Lists planets in a paged, refreshable list where tapping an item chooses it for pinning. The
 * top-ID string given to newInstance is stored in the arguments and passed to
 * PlanetsForTopViewModel in onCreate. A tapped item goes to the activity-scoped
 * AddTopPlanetViewModel only when canPinCommunity accepts it, so anything that shares that
 * activity-level instance can read the choice. Refresh and load-more share one path: a network
 * check, then the spinner, then a view model request, with items and pageState LiveData flowing
 * back into the adapter. Both view models are created in onCreate, before onViewCreated wires the
 * views and observers.
 */
package com.galtenor.kxqp.community.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.PlanetsForTopAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.AddTopPlanetViewModel
import com.galtenor.kxqp.community.vm.PlanetsForTopViewModel
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil

class PlanetsForTopFragment : BaseTrackFragment() {

    companion object {
        private const val KEY_TOP_IDS = "top_ids"

        @JvmStatic
        fun newInstance(paramIds: String?): PlanetsForTopFragment {
            val fragment = PlanetsForTopFragment()
            // A null paramIds is stored as is, and onCreate then passes null to
            // setTopIdsFromString.
            fragment.arguments = Bundle().apply { putString(KEY_TOP_IDS, paramIds) }
            fragment.setVisibleType(3)
            return fragment
        }
    }
    private var refreshLayout: SwipeRefreshLayout? = null
    private var adapter: PlanetsForTopAdapter? = null

    private var viewModel: PlanetsForTopViewModel? = null
    private var addTopViewModel: AddTopPlanetViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than this fragment, so the planet set below outlives this
        // fragment and is shared with others in the same activity.
        addTopViewModel = ViewModelProviders.of(requireActivity())[AddTopPlanetViewModel::class.java]
        // The top IDs are applied right after creation, before any refresh can be requested from
        // the view.
        viewModel = ViewModelProviders.of(this)[PlanetsForTopViewModel::class.java].also {
            it.setTopIdsFromString(arguments?.getString(KEY_TOP_IDS))
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_content, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        observeData()
    }

    private fun initViews(view: View) {
        val vRefresh = view.findViewById<SwipeRefreshLayout>(R.id.v_refresh)
        // Uses the theme's primary color when one is set, otherwise a fixed fallback color.
        vRefresh.setColorSchemeColors(if (ThemeColors.hasPrimaryColor(vRefresh.context)) ThemeColors.primaryColor else Color.parseColor("#0F9D58"))
        vRefresh.setOnRefreshListener { requestData() }
        this.refreshLayout = vRefresh
        val adapter = PlanetsForTopAdapter().apply {
            setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
                override fun onLoadMore() {
                    loadMoreData()
                }
                override fun onRetry() {
                    requestData()
                }
            })
            // A tap passes the item on only when canPinCommunity returns true; a false or null
            // result leaves the selection unchanged.
            setItemClickListener { _, item ->
                if (viewModel?.canPinCommunity(item) == true) {
                    addTopViewModel?.setPlanet(item)
                }
            }
        }
        this.adapter = adapter
        val vContent = view.findViewById<RecyclerView>(R.id.rv_content)
        val layoutManager = LinearLayoutManager(vContent.context)
        vContent.layoutManager = layoutManager
        vContent.adapter = adapter
        // 为星球列表项缓存更多视图
        vContent.recycledViewPool.setMaxRecycledViews(37, 20)
    }

    private fun observeData() {
        // Both observers are null-safe, so nothing is observed if the view models were not
        // created.
        viewModel?.items?.observe(viewLifecycleOwner) { adapter?.submitList(it) }
        viewModel?.pageState?.observe(viewLifecycleOwner) { payload: Int? ->
            if (payload != null) {
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, payload)
            }
        }
    }

    /**
     * Unlike requestData this does not check whether the context is finished. Offline it shows the
     * adapter's error state, and it always returns false.
     */
    override fun loadData(): Boolean {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            adapter?.showRefreshError()
        } else {
            requestData()
        }
        return false
    }

    private fun requestData() {
        // A null or finished context makes the request a no-op. Offline it shows a toast and stops
        // the spinner, otherwise it starts the spinner and refreshes.
        if (context != null && !ActivityUtils.isContextFinished(context)) {
            if (!NetworkStateUtils.isNetworkConnected(context)) {
                ToastUtil.showToast(context, ResourceUtil2.getString(context, "net_unusable"))
                refreshLayout?.isRefreshing = false
            } else {
                refreshLayout?.isRefreshing = true
                viewModel?.refresh()
            }
        }
    }

    private fun loadMoreData() {
        // Skipped while a refresh is running or before refreshLayout is set, because a null
        // compared with false is false.
        if (refreshLayout?.isRefreshing == false) {
            adapter?.showLoadMore()
            viewModel?.loadMore()
        }
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("全部星球")
    }

}
