/*
 * Shows the article search results for one planet as a list that refreshes by swiping and loads
 * more pages on demand. The search keyword lives in an activity-scoped SearchKeywordViewModel that
 * the host screen writes to. This fragment forwards each keyword to its own
 * SearchArticlesViewModel, shows that model's items in a MultiAdapter and feeds its page state to
 * LoadingStateHelper. onCreate must fetch both view models before onViewCreated runs, and initView
 * must run before observeViewModels, because the observers use adapter, refreshLayout and
 * contentView.
 */
package com.galtenor.kxqp.community.ui

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.base.OnRetryLoadMoreListener
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.SearchArticlesViewModel
import com.galtenor.kxqp.community.vm.SearchKeywordViewModel
import com.galtenor.kxqp.community.widgets.SegmentTabLayout
import com.galtenor.kxqp.community.widgets.scroll.ConsecutiveScrollerLayout
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors
import com.galtenor.kxqp.gs.util.NetworkStateUtils

class SearchArticleResultFragment : BaseTrackFragment() {

    companion object {
        /**
         * Puts planetId into the arguments bundle so the value survives fragment recreation;
         * onCreate reads it back.
         */
        @JvmStatic
        fun newInstance(planetId: Int): SearchArticleResultFragment {
            val fragment = SearchArticleResultFragment()
            val bundle = Bundle()
            bundle.putInt("planetId", planetId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var scrollLayout: ConsecutiveScrollerLayout

    private lateinit var tabSort: SegmentTabLayout

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var contentView: RecyclerView

    private lateinit var adapter: MultiAdapter

    private lateinit var viewModel: SearchArticlesViewModel
    private lateinit var keywordViewModel: SearchKeywordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this is the same instance the host activity updates from its
        // search box.
        keywordViewModel =
            ViewModelProviders.of(requireActivity()).get(SearchKeywordViewModel::class.java)
        viewModel = ViewModelProviders.of(this).get(SearchArticlesViewModel::class.java)
        // If the arguments or the key are missing, the search page is set to 0.
        viewModel.setSearchPage(arguments?.getInt("planetId") ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
        observeViewModels()
    }

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_search_article_result, container, false)
    }

    private fun initView(view: View) {
        scrollLayout = view.findViewById(R.id.v_scroll)
        // Each time the scroll layout reports a vertical position of 0, the adapter re-checks
        // whether it needs to load more.
        scrollLayout.setOnVerticalScrollChangeListener { _, _, _, scrollY ->
            if (scrollY == 0) {
                adapter.checkLoadMore()
            }
        }

        tabSort = view.findViewById(R.id.tl_sort)

        refreshLayout = view.findViewById(R.id.v_refresh)
        // Night theme uses the theme's accent color for the spinner; otherwise a fixed color is
        // parsed.
        refreshLayout.setColorSchemeColors(
            if (ThemeColors.isNightTheme(refreshLayout.context)) ThemeColors.accentColor else
                Color.parseColor("#0F9D58")
        )
        refreshLayout.setOnRefreshListener {
            refreshData()
        }
        contentView = view.findViewById(R.id.rv_content)
        // Anonymous subclass that only supplies the empty-state layout.
        adapter = object : MultiAdapter() {
            override fun getEmptyLayoutRes(): Int {
                return R.layout.view_search_empty
            }
        }.apply {
            // Retry runs a full refresh, while load-more goes through loadMore so its guards
            // apply.
            setRetryLoadMoreListener(object : OnRetryLoadMoreListener {
                override fun onRetry() {
                    refreshData()
                }

                override fun onLoadMore() {
                    loadMore()
                }
            })
        }
        // The layout manager is built from the adapter so span sizes follow the adapter's item
        // types.
        contentView.layoutManager = MultiSpanSizeLookupHelper.createLinearManager(
            contentView.context,
            adapter
        )
        contentView.adapter = adapter
    }

    /**
     * With no network, shows a toast and clears the spinner, so a swipe gesture does not leave it
     * spinning. Otherwise it shows the spinner and asks the view model to refresh. Later page
     * states reach LoadingStateHelper together with refreshLayout.
     */
    fun refreshData() {
        val networkConnected = NetworkStateUtils.isNetworkConnected(context)
        if (!networkConnected) {
            Toast.makeText(context, R.string.net_unusable, Toast.LENGTH_SHORT).show()
            refreshLayout.isRefreshing = false
        } else {
            refreshLayout.isRefreshing = true
            viewModel.refresh()
        }
    }

    fun loadMore() {
        // Does not page while a refresh is running, so the two requests never overlap. A null or
        // blank keyword also returns before the load-more footer is shown.
        if (refreshLayout.isRefreshing) return
        val keyword = keywordViewModel.keyword.value
        if (keyword.isNullOrBlank()) return
        adapter.showLoadMore()
        viewModel.loadMore()
    }

    private fun observeViewModels() {
        viewLifecycleOwner.let {
            // Every keyword change is forwarded, including each edit from the activity's text
            // watcher.
            keywordViewModel.keyword.observe(it) { keyword ->
                viewModel.setKeyword(keyword)
            }

            viewModel.items.observe(it) { datum ->
                adapter.submitList(datum)
            }
            // Null states are ignored. Every other state first goes to LoadingStateHelper. State 1
            // then scrolls to the top, and the scroll is posted so it runs after the pending
            // layout of the submitted list. State 2 with no keyword shows content instead of the
            // empty view.
            viewModel.pageState.observe(it) { state ->
                if (state == null) return@observe
                LoadingStateHelper.updateLoadState(refreshLayout, adapter, state)
                when (state) {
                    1 ->
                        contentView.post { contentView.scrollToPosition(0) }

                    2 -> {
                        val keyword = keywordViewModel.keyword.value
                        // Without a keyword, show the content instead of the empty view
                        if (keyword.isNullOrBlank()) {
                            adapter.showContent()
                        }
                    }
                }
            }
        }
    }

    override fun trackParams(params: TrackParams) {
        params.setTabName("\u5e16\u5b50\u641c\u7d22\u7ed3\u679ctab")
    }

    override fun loadData() = false
}
