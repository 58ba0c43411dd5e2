/*
 * Shows a vertical RecyclerView inside a pull-to-refresh layout with loading, retry and no-data
 * placeholders, and hands list-specific work to a ListFragmentCallbacks presenter. The presenter
 * supplies the loading text and the adapter in onViewCreated, and it handles pull-to-refresh,
 * retry taps and the back id. Calls to show* made before the view exists are stored as runnables
 * and replayed in onViewCreated. Resume and pause post a focus flag on a ViewTrackerRxBus that the
 * presenter receives, along with a CompositeDisposable that is cleared when the view is destroyed.
 */
package com.galtenor.kxqp.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.viewtracker.ViewTrackerHolder
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.widgets.DividerItemDecoration
import com.galtenor.kxqp.gs.util.DensityUtil
import com.galtenor.kxqp.ui.listener.ListFragmentCallbacks

import io.reactivex.disposables.CompositeDisposable

/**
 * 一个通用的的竖直列表Fragment
 * activity 可以通过[setPresenter] 来实现
 */
open class CommonVerticalListFragment : Fragment(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreateView. The show* methods check isInitialized on it to decide whether to act
     * now or defer.
     */
    lateinit var rootView: View
    /**
     * Each getter looks up its view in the current rootView. Touching any of these before
     * rootView is set throws.
     */
    val refreshView get() = run {
        rootView.findViewById<SwipeRefreshLayout>(R.id.ptrv_refresh)
    }
    val recyclerView get() = run {
        rootView.findViewById<RecyclerView>(R.id.listView)
    }
    val noDataView get() = run {
        rootView.findViewById<TextView>(R.id.tv_no_data)
    }
    val retryView get() = run {
        rootView.findViewById<TextView>(R.id.tv_try)
    }
    val loadingView get() = run {
        rootView.findViewById<View>(R.id.loading_view)
    }
    val loadingTxt get() = run {
        rootView.findViewById<TextView>(R.id.loading_txt)
    }
    /**
     * Set by a show* call made before rootView exists. onViewCreated runs it, and the run clears
     * the field again.
     */
    private var pendingLoading: Runnable? = null
    private var pendingRetry: Runnable? = null
    private var pendingNoData: Runnable? = null
    /**
     * Built at construction. Replace it before onViewCreated, because the loading text and the
     * adapter are read from the presenter only there.
     */
    private var presenter: ListFragmentCallbacks = DefaultListPresenter(this)
    /**
     * Gets true on resume and false on pause. The presenter receives it through bindTracker.
     */
    private val viewTrackerBus = ViewTrackerRxBus()
    private val disposables = CompositeDisposable()

    fun setPresenter(presenter: ListFragmentCallbacks){
        this.presenter = presenter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Uses the fragment's own inflater. With a parent container, attachToRoot false leaves
        // adding the view to the fragment manager.
        rootView = if (container == null) {
            this.getLayoutInflater().inflate(R.layout.common_vertical_list_fragment, null)
        } else {
            this.getLayoutInflater()
                .inflate(R.layout.common_vertical_list_fragment, container, false)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Replays deferred states in this fixed order, so the state run last wins. Example:
        // showLoading then showNoData, both before creation, end with only noDataView visible.
        pendingLoading?.run()
        pendingRetry?.run()
        pendingNoData?.run()
        retryView.setOnClickListener(this)
        loadingTxt.setText(presenter.getLoadingText())
        refreshView.setOnRefreshListener(this)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val dividerItemDecoration = DividerItemDecoration(context)
        // ColorDrawable reports no intrinsic height of its own, so this override gives the divider
        // a height of 1dp converted to pixels.
        dividerItemDecoration.setDrawable(object : ColorDrawable(0xFFE5E5E5.toInt()) {
            override fun getIntrinsicHeight(): Int {
                return DensityUtil.dip2px(context, 1f)
            }
        })
        recyclerView.addItemDecoration(dividerItemDecoration)
        // The presenter gets the bus and the composite before it builds the adapter.
        presenter.bindTracker(viewTrackerBus, disposables)
        val adapter = presenter.createAdapter(context)
        // A null adapter leaves the list empty and the placeholders as they were.
        if(adapter != null){
            recyclerView.adapter = adapter
            adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                // Only hides the placeholders when items exist; dropping back to zero items does
                // not bring the no-data view back.
                fun updateEmptyState() {
                    if (adapter.itemCount > 0) {
                        loadingView.setVisibility(View.INVISIBLE)
                        retryView.setVisibility(View.INVISIBLE)
                        noDataView.setVisibility(View.INVISIBLE)
                    }
                }

                override fun onChanged() {
                    updateEmptyState()
                    super.onChanged()
                }

                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    updateEmptyState()
                    super.onItemRangeInserted(positionStart, itemCount)
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    updateEmptyState()
                    super.onItemRangeRemoved(positionStart, itemCount)
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes the current subscriptions; the composite stays usable for the next view.
        disposables.clear()
    }

    override fun onResume() {
        // Tracker is told before super here, as in onPause, onHiddenChanged and
        // setUserVisibleHint; the focus event is posted after super.
        Tracker.onResume(this)
        super.onResume()
        viewTrackerBus.post(ViewTrackerHolder.ViewTrackFocus(true))
    }

    override fun onPause() {
        Tracker.onPause(this)
        super.onPause()
        viewTrackerBus.post(ViewTrackerHolder.ViewTrackFocus(false))
    }

    override fun onRefresh() {
       presenter.reloadData()
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        if (v == null) return
        when (v.id) {
            // The cast assumes the view with this id is an ImageView; any other view type throws
            // ClassCastException.
            R.id.back -> {
                presenter.setEmptyImage(v as ImageView)
            }
            R.id.tv_try -> {
                // Starts the refresh spinner, then asks the presenter to reload; nothing in this
                // class turns the spinner off again.
                setRefreshing2(true)
                presenter.reloadData()
            }
        }
    }


    fun showLoading() {
        // Before onCreateView has set rootView, the change is stored and replayed later. A second
        // early call only replaces the stored runnable.
        if (this::rootView.isInitialized) {
            loadingView.setVisibility(View.VISIBLE)
            retryView.setVisibility(View.INVISIBLE)
            noDataView.setVisibility(View.INVISIBLE)
        } else {
            pendingLoading = Runnable { runShowLoading(this@CommonVerticalListFragment) }
        }
    }

    /**
     * By the time this runs rootView exists, so showLoading takes its direct branch. Clearing the
     * field stops a later view creation from replaying it.
     */
    private fun runShowLoading(fragment: CommonVerticalListFragment) {
        fragment.showLoading()
        fragment.pendingLoading = null

    }

    /**
     * Not deferred like the show* methods, so calling it before rootView is set throws.
     */
    fun setRefreshing2(refreshing: Boolean) {
        refreshView.setRefreshing(refreshing)
    }

    fun showNoData() {
        if (this::rootView.isInitialized) {
            loadingView.setVisibility(View.INVISIBLE)
            retryView.setVisibility(View.INVISIBLE)
            noDataView.setVisibility(View.VISIBLE)
        } else {
            pendingNoData = Runnable { runShowNoData(this@CommonVerticalListFragment) }
        }
    }

    /**
     * Same replay-and-clear step as runShowLoading, for the no-data state.
     */
    private fun runShowNoData(fragment: CommonVerticalListFragment) {
        fragment.showNoData()
        fragment.pendingNoData = null

    }

    fun showRetry() {
        if (this::rootView.isInitialized) {
            loadingView.setVisibility(View.INVISIBLE)
            retryView.setVisibility(View.VISIBLE)
            noDataView.setVisibility(View.INVISIBLE)
        } else {
            pendingRetry = Runnable { runShowRetry(this@CommonVerticalListFragment) }
        }
    }
    /**
     * Same replay-and-clear step as runShowLoading, for the retry state.
     */
    private fun runShowRetry(fragment: CommonVerticalListFragment) {
        fragment.showRetry()
        fragment.pendingRetry = null
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Tracker.onHiddenChanged(this, hidden)
        super.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        Tracker.setUserVisibleHint(this, isVisibleToUser)
        super.setUserVisibleHint(isVisibleToUser)
    }



    /**
     * Fallback presenter: the back id finishes the host activity, and the loading text comes from
     * R.string.please_wait.
     */
    open class DefaultListPresenter(private val fragment : CommonVerticalListFragment) : ListFragmentCallbacks {
        override fun setEmptyImage(btnView: ImageView) {
            // activity is null when the fragment is detached, so the tap then does nothing.
            fragment.activity?.finish()
        }

        override fun getLoadingText(): String {
            // Fragment.getString throws IllegalStateException if the fragment is not attached to a
            // context.
            return fragment.getString(R.string.please_wait)
        }
    }
}
