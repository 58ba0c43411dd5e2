/*
 * Shows a pull-to-refresh, paged list of idols backed by IdolViewModel, with the same flow as
 * FansFragment. Page-state and item LiveData feed the spinner and adapter, requestData gates every
 * refresh on a live activity and network connection, and loadMore asks for the next page only when
 * no refresh is showing. Unlike the fans list, the adapter also gets a callback that asks the view
 * model to refresh when its data is empty.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.ggspace.main.databinding.FragmentIdolFansBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.IdolAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.IdolViewModel
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil

/**
 * 偶像列表
 *
 * @see FansFragment
 */
class IdolFragment : BaseTrackFragment() {

    /**
     * Set in inflateBindingLayout. Every method that reads it must run after createView, or the
     * lateinit access throws.
     */
    private lateinit var binding: FragmentIdolFansBinding

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this)[IdolViewModel::class.java]
    }

    private val adapter: IdolAdapter by lazy(LazyThreadSafetyMode.NONE) {
        // The constructor lambda lets the adapter call viewModel.refreshIfEmpty. Because it reads
        // the lazy viewModel, whichever runs first creates the view model. When the adapter
        // invokes the lambda is decided inside IdolAdapter.
        IdolAdapter { viewModel.refreshIfEmpty() }.apply {
            setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
                override fun onLoadMore() {
                    this@IdolFragment.loadMore()
                }

                override fun onRetry() {
                    this@IdolFragment.requestData()
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): IdolFragment {
            return IdolFragment()
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflateBindingLayout(inflater, container, savedInstanceState)
    }

    fun inflateBindingLayout(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): SwipeRefreshLayout {
        // Passing false for attachToParent leaves attaching the returned SwipeRefreshLayout to the
        // fragment machinery, which adds the view from createView itself.
        binding = FragmentIdolFansBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        binding.refreshLayout.apply {
            setColorSchemeColors(*ThemeColors.getColors())
            setOnRefreshListener {
                requestData()
            }
        }

        binding.contentList.apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = this@IdolFragment.adapter
        }
    }

    private fun observeViewModel() {
        // Null states are skipped by returning from the lambda. Using viewLifecycleOwner rather
        // than the fragment means each recreated view gets fresh observers, and the old ones stop
        // with their view.
        viewModel.pageState.observe(viewLifecycleOwner) { state ->
            LoadingStateHelper.updateLoadState(
                binding.refreshLayout, adapter, state ?: return@observe
            )
        }
        viewModel.items.observe(viewLifecycleOwner) { items ->
            adapter.submitList(items)
        }
    }

    /**
     * If the activity is finishing, nothing is shown. If it is offline, the adapter's error state
     * offers a retry that leads back to requestData. Every path returns false.
     */
    override fun loadData(): Boolean {
        if (ActivityUtils.isActivityFinished(activity)) return false
        if (NetworkStateUtils.isNetworkConnected(activity)) {
            requestData()
        } else {
            adapter.showRefreshError()
        }
        return false
    }

    private fun requestData() {
        if (ActivityUtils.isActivityFinished(activity)) return
        val connected = NetworkStateUtils.isNetworkConnected(activity)
        if (!connected) {
            ToastUtil.show(activity, ResourceUtil2.getString(activity, "net_unusable"))
            binding.refreshLayout.isRefreshing = false
        } else {
            // Setting isRefreshing before calling refresh is what makes loadMore ignore
            // scroll-triggered paging while this reload is pending.
            binding.refreshLayout.isRefreshing = true
            viewModel.refresh()
        }
    }

    private fun loadMore() {
        // Skipping while refreshing stops a next-page load from racing a first-page reload and
        // appending to a list that is about to be replaced.
        if (binding.refreshLayout.isRefreshing) return
        adapter.showLoadMore()
        viewModel.loadMore()
    }

    override fun trackParams(params: TrackParams) {
    }
}
