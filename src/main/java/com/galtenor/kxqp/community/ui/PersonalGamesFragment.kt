/*
 * Shows one user's game list in a swipe-to-refresh list, and swaps in a "launch game" prompt when
 * the view model reports page state 6. The view model's page state and item list are observed
 * here: the items go to the adapter, and the state goes to LoadingStateHelper and decides whether
 * the empty prompt or the list is shown. A full reload runs through refreshData, and paging runs
 * through loadMoreData. Both paths check the activity and the network first, and they can start
 * from a swipe, from the adapter's footer callbacks or from loadData. The int under "target_rid"
 * is set by newInstance and read again in onCreate and showEmptyState.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.FragmentPersonalGamesBinding
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.PersonalGamesAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.vm.PersonalGamesViewModel
import com.galtenor.kxqp.community.widgets.AutoHideHelper
import com.galtenor.kxqp.gs.discover.circle.view.FixMLSwipeRefreshLayout
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.gs.main.MainTabNavigator
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.util.NetworkStateUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2
import com.galtenor.kxqp.util.ToastUtil

class PersonalGamesFragment : BaseTrackFragment(), View.OnClickListener {
    private lateinit var binding: FragmentPersonalGamesBinding

    /**
     * Created on first access and scoped to this fragment, so the same instance outlives view
     * recreation; the lazy does no locking.
     */
    private val viewModel: PersonalGamesViewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(PersonalGamesViewModel::class.java)
    }
    /**
     * The adapter's footer callbacks are wired here: a load-more request goes to loadMoreData, and
     * retry starts a full refreshData instead of retrying the page.
     */
    private val adapter: PersonalGamesAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PersonalGamesAdapter().apply {
            setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
                override fun onLoadMore() = loadMoreData()
                override fun onRetry() = refreshData()
            })
        }
    }

    /**
     * These stay null until the stub is first inflated by showEmptyState.
     */
    private var emptyView: View? = null
    private var launchGameView: View? = null
    private var notLaunchGameText: TextView? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflateLayout(inflater, container, savedInstanceState)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any view exists, so the value, or 0 when the argument is missing, is already
        // in the view model when the first load starts.
        viewModel.setSortOrder(arguments?.getInt("target_rid") ?: 0)
    }

    fun inflateLayout(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): FixMLSwipeRefreshLayout {
        binding = FragmentPersonalGamesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeData()
    }

    private fun initViews() = with(binding) {
        refreshLayout.apply {
            setColorSchemeColors(*ThemeColors.schemeColors)
            setOnRefreshListener { refreshData() }
        }
        gameList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@PersonalGamesFragment.adapter
            // This only happens when the hosting activity has a view with id iv_event; that view
            // is then linked to this list through AutoHideHelper.
            activity?.findViewById<View>(R.id.iv_event)?.let { AutoHideHelper(it, this).enable() }
        }
    }

    private fun observeData() {
        // The observers are tied to the view's lifecycle, so they detach when the view is
        // destroyed and are not stacked twice when it is recreated.
        viewLifecycleOwner.run {
            viewModel.pageState.observe(this) { state ->
                state ?: return@observe
                LoadingStateHelper.updateLoadState(binding.refreshLayout, adapter, state)
                // State 6 means there is nothing to list, so the launch-game prompt is shown instead
                if (state == 6) showEmptyState() else hideEmptyState()
            }
            viewModel.items.observe(this) { list ->
                adapter.submitList(list)
            }
        }
    }

    private fun showEmptyState() {
       // A ViewStub can be inflated only once, so the null check limits inflation, listener setup
       // and text choice to the first empty state; later calls only toggle visibility.
       if (emptyView == null) {
           emptyView = binding.launchStub.inflate().also {
               launchGameView = it.findViewById(R.id.tv_launch_game)
               notLaunchGameText = it.findViewById(R.id.tv_not_launch_game)
               launchGameView?.setOnClickListener(this)
           }
           // When isDifferentUser returns false for the argument id, the own-user text is shown
           // with the launch button; otherwise the other-user text is shown and the button is
           // hidden.
           val isMine = !UserPreferenceHelper.isDifferentUser(context, arguments?.getInt("target_rid") ?: 0)
           notLaunchGameText?.text = getString(if (isMine) R.string.not_launch_game else R.string.it_not_launch_game)
           launchGameView?.isVisible = isMine
       }
        if(emptyView?.isVisible != true) {
            emptyView?.isVisible = true
        }
        binding.gameList.isVisible = false
    }

    private fun hideEmptyState() {
            // If the stub was never inflated, emptyView is null, so the condition is true but the
            // safe-call assignment does nothing and only the list is shown.
            if (emptyView?.isGone != true) {
                emptyView?.isGone = true
            }
        binding.gameList.isVisible = true
    }

    private fun refreshData() {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) return
        // When offline, a toast is shown and the spinner is stopped, since a swipe may already
        // have started it; the current content stays as it is.
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            ToastUtil.showToast(activity, ResourceUtil2.getString(activity, "net_unusable"))
            binding.refreshLayout.isRefreshing = false
            return
        }
        // The prompt is hidden first so the list and its loading states are visible while the
        // reload runs.
        hideEmptyState()
        binding.refreshLayout.isRefreshing = true
        viewModel.refresh()
    }

    private fun loadMoreData() {
        // Load-more is ignored while a full refresh is running, so paging never overlaps a reset
        // of the list.
        if (binding.refreshLayout.isRefreshing) return
        adapter.showLoadMore()
        viewModel.loadMore()
    }

    /**
     * When offline, the adapter's error state is shown in the list instead of a toast, and its
     * retry leads back to refreshData; this method returns false on every path.
     */
    override fun loadData(): Boolean {
        val activity = activity
        if (ActivityUtils.isActivityFinished(activity)) return false
        if (!NetworkStateUtils.isNetworkConnected(activity)) {
            hideEmptyState()
            adapter.showRefreshError()
        } else {
            refreshData()
        }
        return false
    }

    override fun onClick(v: View) {
        // The tracker is called before the fast-click check, so taps that the guard drops are
        // still recorded.
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            launchGameView -> MainActivity.launchAtIndex(context, MainTabNavigator.getMainTabIndex())
        }
    }

    override fun trackParams(params: TrackParams) {
        params.pageName("游戏tab")
    }

    companion object {
        @JvmStatic
        fun newInstance(targetRid: Int): PersonalGamesFragment {
            // The id is stored under "target_rid", which onCreate and showEmptyState both read
            // back.
            return PersonalGamesFragment().apply {
                arguments = Bundle().apply { putInt("target_rid", targetRid) }
                setVisibleType(3)
            }
        }
    }
}
