/*
 * Shows the user's collected games in a swipe-to-refresh list backed by
 * PersonalCollectionGamesViewModel. Loads start from loadData, from pull-to-refresh, from network
 * changes and from the adapter's retry row, and all of them go through onRefresh; the adapter's
 * load-more request goes to onLoadMore instead. The view model's pageState drives the refresh
 * spinner and the adapter footer through LoadingStateHelper, and its items feed the adapter.
 * binding is set in createView and must exist before onViewCreated wires up the views and
 * observers.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.FragmentPersonalCollectionGamesBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.PersonalGamesAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.CollectStateHelper
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.PersonalCollectionGamesViewModel
import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.zero.support.core.AppContext

/**
 * 我的收藏页面
 */
class PersonalCollectionGamesFragment : BaseTrackFragment() {

    private lateinit var binding: FragmentPersonalCollectionGamesBinding
    /**
     * Both lazy properties skip synchronization, so they are meant to be first touched from the
     * main thread, as the view callbacks here do.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PersonalCollectionGamesViewModel::class.java)
    }
    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        PersonalGamesAdapter().apply {
            pageName = "我的收藏"
            mainPageName = "我的收藏"
            // Retry runs a full refresh instead of re-requesting only the failed page.
            setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
                override fun onRetry() {
                    this@PersonalCollectionGamesFragment.onRefresh()
                }

                override fun onLoadMore() {
                    this@PersonalCollectionGamesFragment.onLoadMore()
                }
            })
        }
    }

    override fun trackParams(params: TrackParams) {
        params.pageName("我的收藏")
        params.notJointPageData()
    }

    companion object {
        @JvmStatic
        fun newInstance(): PersonalCollectionGamesFragment {
            return PersonalCollectionGamesFragment().apply {
                setVisibleType(3)
            }
        }
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FixMLSwipeRefreshLayout {
        binding = FragmentPersonalCollectionGamesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserver()
    }

    private fun initObserver() {
        viewModel.pageState.observe(viewLifecycleOwner) {
            // Null states are skipped; when the state is 1, the scroll to the top is posted so it
            // runs after this callback and not in the middle of the update.
            it ?: return@observe
            LoadingStateHelper.updateLoadState(binding.swipeRefresh, adapter, it)
            if (it == 1) {
                binding.rvGames.post {
                    binding.rvGames.scrollToPosition(0)
                }
            }
        }
        viewModel.items.observe(viewLifecycleOwner) {
            adapter.submitList(it)
        }
        // Each connectivity change re-checks the network: online triggers a refresh, while offline
        // shows the adapter's refresh error.
        AppContext.getPrefs().connectivity().asLiveData().observe(viewLifecycleOwner) {
            onNetworkChanged()
        }
        // Each value that CollectStateHelper emits goes to removeCollectedApp, so the entry leaves
        // the list without a reload.
        CollectStateHelper.observe(viewLifecycleOwner) {
            viewModel.removeCollectedApp(it)
        }
    }


    private fun onNetworkChanged() {
        val activity = activity
        // Returns early when ActivityUtils reports the activity as finished, so no refresh or
        // adapter update runs for a closing screen.
        if (ActivityUtils.isActivityFinished(activity)) {
            return
        }

        val hasNetwork = NetworkStateUtils.isNetworkAvailable(activity)
        if (hasNetwork) {
            onRefresh()
        } else{
            adapter.showRefreshError()
        }
    }

    private fun initView() {
        binding.swipeRefresh.run {
            setColorSchemeColors(*ThemeColors.getColors())
            setOnRefreshListener {
                onRefresh()
            }
        }
        binding.rvGames.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = adapter
        }
    }

    private fun onRefresh() {

        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) {
            return
        }

        val hasNetwork = NetworkStateUtils.isNetworkAvailable(activity)
        // Offline, the spinner is cleared so a pull gesture does not leave it spinning; online, it
        // is switched on before the refresh, and LoadingStateHelper gets the same swipeRefresh
        // with each pageState.
        if (!hasNetwork) {
            ToastUtil.showToast(activity, getString(R.string.net_unusable))
            binding.swipeRefresh.isRefreshing = false
        } else {
            binding.swipeRefresh.isRefreshing = true
            viewModel.refresh()
        }
    }

    private fun onLoadMore() {
        // The spinner doubles as the in-flight refresh flag, so load-more is ignored while a
        // refresh runs and the two never fetch at the same time from here.
        if (binding.swipeRefresh.isRefreshing) {
            return
        }

        adapter.showLoadMore()
        viewModel.loadMore()
    }

    /**
     * Returns false on every path; offline shows the adapter's refresh error instead of a toast,
     * while online hands off to onRefresh, which checks the network again.
     */
    override fun loadData(): Boolean {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) {
            return false
        }
        if (!NetworkStateUtils.isNetworkAvailable(activity)) {
            adapter.showRefreshError()
        } else {
            onRefresh()
        }
        return false
    }

}
