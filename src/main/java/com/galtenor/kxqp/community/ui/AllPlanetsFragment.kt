/*
 * Shows a refreshable grid list fed by AllPlanetsViewModel, with a search bar that opens
 * SearchPlanetsActivity through a shared-element transition. onCreate obtains the view model, and
 * onViewCreated wires the views before subscribing to items and pageState, so the adapter exists
 * before the observers push data into it. Pull-to-refresh, the adapter's retry callback and an
 * online loadData all go through refreshData, which checks connectivity before asking the view
 * model to refresh. The adapter's load-more callback goes to loadMoreData. Each page state is
 * applied to the refresh layout and the adapter through LoadingStateHelper.
 */
package com.galtenor.kxqp.community.ui

import android.app.ActivityOptions
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.databinding.FragmentAllPlanetsBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.FloatingHelper
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.AllPlanetsViewModel
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil

class AllPlanetsFragment : BaseTrackFragment(), View.OnClickListener {

    private lateinit var binding: FragmentAllPlanetsBinding
    private var viewModel: AllPlanetsViewModel? = null
    private var adapter: MultiAdapter? = null
    private var floatingHelper: FloatingHelper? = null

    companion object {
        @JvmStatic
        fun newInstance() = AllPlanetsFragment().apply {
            setVisibleType(3)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, so observeData reattaches to the same data
        // whenever a new view is created.
        viewModel = ViewModelProviders.of(this).get(AllPlanetsViewModel::class.java)
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflateLayout(inflater, container, savedInstanceState)

    fun inflateLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        // attachToRoot is false so the fragment adds the root itself; setupViews, refreshData and
        // onClick all read this binding and must run after it is set.
        binding = FragmentAllPlanetsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeData()
    }

    private fun setupViews() {
        with(binding) {
            searchBar.setOnClickListener(this@AllPlanetsFragment)

            // 设置刷新布局
            refreshLayout.setColorSchemeColors(ThemeColors.getThemeColor())
            refreshLayout.setOnRefreshListener { refreshData() }

            // 设置适配器和布局管理器
            adapter = MultiAdapter().apply {
                bindLifecycle(this@AllPlanetsFragment)
                // Retry goes through refreshData, so it issues a full refresh rather than another
                // load-more.
                setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
                    override fun onLoadMore() = loadMoreData()
                    override fun onRetry() = refreshData()
                })
            }

            contentList.apply {
                // The grid manager is built with the same adapter instance that is set on the list
                // on the next line.
                layoutManager = MultiSpanSizeLookupHelper.createQuadGridManager(context, this@AllPlanetsFragment.adapter)
                adapter = this@AllPlanetsFragment.adapter
                // Keeps up to 30 recycled holders of view type 37 in the pool, instead of the
                // pool's default limit.
                recycledViewPool.setMaxRecycledViews(37, 30)
            }

            // 设置悬浮按钮助手类
            floatingHelper = FloatingHelper(contentList, viewLifecycleOwner, 40)
        }
    }

    private fun observeData() {
        // Observers are tied to viewLifecycleOwner so they stop with the view; if the view model
        // is null, nothing is observed and the list stays empty.
        viewModel?.items?.observe(viewLifecycleOwner) { items ->
            adapter?.submitList(items)
        }

        viewModel?.pageState?.observe(viewLifecycleOwner) { state ->
            state?.let {
                // Null states are skipped; each non-null state updates both the refresh layout and
                // the adapter.
                LoadingStateHelper.updateLoadState(binding.refreshLayout, adapter, it)
            }
        }
    }

    /**
     * Offline, only the adapter's refresh error is shown, with no toast; online, this takes the
     * same path as a swipe. It returns false in both cases.
     */
    override fun loadData(): Boolean {
        when {
            !NetworkStateUtils.isNetworkConnected(context) -> adapter?.showRefreshError()
            else -> refreshData()
        }
        return false
    }

    private fun refreshData() {
        context?.let { ctx ->
            if (ActivityUtils.isContextFinished(ctx)) return
            when {
                !NetworkStateUtils.isNetworkConnected(ctx) -> {
                    ToastUtil.showToast(ctx, ResourceUtil2.getString(ctx, "net_unusable"))
                    // Clears a spinner the swipe gesture may have started, since no request
                    // follows to clear it.
                    binding.refreshLayout.isRefreshing = false
                }
                else -> {
                    // Set explicitly because calls from loadData or retry do not come from a swipe
                    // gesture that would show the spinner.
                    binding.refreshLayout.isRefreshing = true
                    viewModel?.refresh()
                }
            }
        }
    }

    private fun loadMoreData() {
        // Load-more is skipped while a refresh is running, so a next page is not requested on top
        // of a fresh first page.
        if (binding.refreshLayout.isRefreshing) return
        adapter?.showLoadMore()
        viewModel?.loadMore()
    }

    override fun exposure() {
        super.exposure()
        // The floating helper is set up again on each exposure, after the base tracking work.
        floatingHelper?.setupTopView()
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // Tracker runs first so that every click is logged, even a fast repeat that is then
        // ignored.
        if (ClickGuard.isFastClick(v)) return
        if (v == binding.searchBar) {
            val activity = requireActivity()
            val searchIntent = Intent(activity, SearchPlanetsActivity::class.java)

            // 打开星球搜索
            ActivityOptions.makeSceneTransitionAnimation(
                activity,
                Pair.create(binding.cancelText, "cancel"),
                Pair.create(binding.searchIcon, "icon"),
                Pair.create(binding.searchBackground, "background"),
                Pair.create(binding.searchEdit, "edit")
            ).also { options ->
                startActivity(searchIntent, options.toBundle())
            }
        }
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("所有星球tab")
    }
}
