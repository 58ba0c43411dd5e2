/*
 * Lists planet search results for the "add to top" picker, driven by a keyword held in an
 * activity-scoped view model. The keyword observer forwards each keyword into this fragment's own
 * result view model, whose list goes into the adapter and whose status number drives the adapter's
 * loading state. Tapping a row hands the planet to another activity-scoped view model, but only
 * when the result view model allows it. The view models are fetched in onCreate, and initView must
 * run before observeViewModels because the observers use the adapter and the list view it sets up.
 */
package com.galtenor.kxqp.community.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.galtenor.kxqp.community.adapter.PlanetsForTopAdapter
import com.galtenor.kxqp.community.track.BaseTrackFragment
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.vm.AddTopPlanetViewModel
import com.galtenor.kxqp.community.vm.SearchKeywordViewModel
import com.galtenor.kxqp.community.vm.SearchPlanetsForTopViewModel
import com.galtenor.kxqp.gs.util.NetworkStateUtils

class SearchPlanetsResultForTopFragment : BaseTrackFragment() {
    companion object {
        @JvmStatic
        fun newInstance(ids: String?): SearchPlanetsResultForTopFragment {
            val fragment = SearchPlanetsResultForTopFragment()
            val args = Bundle()
            // The ids string is read back under this same key in onCreate and passed to the result
            // view model; a null argument is stored and passed along as null.
            args.putString("top_ids", ids)
            fragment.apply {
                arguments = args
                setVisibleType(3)
            }
            return fragment
        }
    }

    private lateinit var rvContent: RecyclerView
    private lateinit var mAdapter: PlanetsForTopAdapter
    private lateinit var viewModel: SearchPlanetsForTopViewModel
    private lateinit var addTopViewModel: AddTopPlanetViewModel
    private lateinit var keywordViewModel: SearchKeywordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models come from the activity's store, so other fragments of the same activity
        // that ask for these classes get these same instances.
        keywordViewModel = ViewModelProviders.of(requireActivity()).get(SearchKeywordViewModel::class.java)
        addTopViewModel = ViewModelProviders.of(requireActivity()).get(AddTopPlanetViewModel::class.java)
        // Scoped to this fragment, so each results fragment keeps its own query and list.
        viewModel = ViewModelProviders.of(this).get(SearchPlanetsForTopViewModel::class.java)
        viewModel.setSelectedIds(arguments?.getString("top_ids"))
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_planets_result_for_top, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        observeViewModels()
    }

    private fun initView(view: View) {
        val rv: RecyclerView = view.findViewById(R.id.rv_content)
        // Anonymous subclass only to supply the layout the adapter shows when the list is empty.
        mAdapter = object : PlanetsForTopAdapter() {
            override fun getEmptyLayoutRes(): Int = R.layout.view_search_empty
        }.also { adapter ->
            adapter.setRetryListener { requestSearch() }
            // Planets that the result view model rejects are ignored with no feedback to the user.
            adapter.setItemClickListener { _, planet ->
                if (viewModel.canAddTop(planet)) {
                    addTopViewModel.setPlanet(planet)
                }
            }
            adapter.noLoadMore()
        }
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = mAdapter
        // 星球条目（视图类型37）最多缓存20个
        rv.recycledViewPool.setMaxRecycledViews(37, 20)
        rvContent = rv
    }

    private fun observeViewModels() {
        // LiveData also delivers the latest keyword when the observer becomes active, so a
        // recreated view re-sends the current query.
        keywordViewModel.keyword.observe(viewLifecycleOwner) {
            viewModel.setQuery(it)
        }
        viewModel.getData().observe(viewLifecycleOwner) {
            mAdapter.submitList(it)
        }
        viewModel.getStatus().observe(viewLifecycleOwner) {
            it?.let { status ->
                LoadingStateHelper.updateAdapterState(mAdapter, status)
                // 状态1：回到顶部；状态2：关键词为空时仍显示内容
                if (status == 1) {
                    // Posted so the scroll runs after the list has taken in the new adapter state.
                    rvContent.post { rvContent.scrollToPosition(0) }
                } else if (status == 2) {
                    val keyword = keywordViewModel.keyword.value
                    if (keyword.isNullOrBlank()) {
                        mAdapter.showContent()
                    }
                }
            }
        }
    }

    /**
     * Retry path from the adapter. With no network it only shows a toast and leaves the adapter
     * state unchanged; otherwise it switches the adapter back to content and re-sends the current
     * keyword, which may be null.
     */
    fun requestSearch() {
        if (!NetworkStateUtils.isNetworkConnected(context)) {
            Toast.makeText(context, R.string.net_unusable, Toast.LENGTH_SHORT).show()
            return
        }
        mAdapter.showContent()
        viewModel.setQuery(keywordViewModel.keyword.value)
    }

    /**
     * Loads nothing here; results arrive through the keyword observer instead.
     */
    override fun loadData(): Boolean = false

    override fun trackParams(params: TrackParams) {
        params.setTabName("搜索星球tab")
    }
}
