/*
 * Shows a paged ranking of users for one app package, with a header of title, description and
 * time. The tags passed in the arguments decide how that header looks and which rank type is
 * requested. createView gets the view model, reads the arguments and then binds the views;
 * bindViews subscribes to the ranking LiveData and sends the first request. Each emission replaces
 * or appends to the adapter's list according to its refresh flag, switches the adapter to loading
 * or no-more, and stops the spinner. Swiping calls loadFirstPage with the flag true, while the
 * adapter's loading callback calls refresh with false.
 */
package com.galtenor.kxqp.community.ui

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.mibelor.bytedancebi.bean.BiEventPageOpen
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.UserRankAdapter
import com.galtenor.kxqp.community.vm.UserRankViewModel
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager
import com.galtenor.kxqp.gs.callback3.RefreshCallback
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.task.store.common.LazyLoadFragment

class AppDetailUserRankFragment : LazyLoadFragment(), RefreshCallback {

    /**
     * This is assigned in createView before bindViews observes its LiveData.
     */
    lateinit var viewModel: UserRankViewModel

    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var timeView: TextView? = null
    private var divider: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: UserRankAdapter? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Used as the header views' side margin and passed to the adapter; 0 leaves the layout's own
     * margins.
     */
    private var offsetMargin = 0
    private var pkgName = ""
    private var gameId = ""
    private var tags: ArrayList<String>? = null
    /**
     * Rank type sent with each request; it stays "0" unless a tag selects "1" or "2".
     */
    private var rankType = "0"

    companion object {
        /**
         * newInstance writes these keys and readArguments reads them; keyAb carries the tag list.
         */
        val keyGameFinderId = "key_data_finder_game_id"
        val keyPkgName = "key_pkg_name"
        val keyAb = "key_ab"
        val keyOffsetMargin = "key_offset_margin"

        @JvmStatic
        fun newInstance(
            gameID: String,
            offsetMargin: Int,
            pkgName: String,
            list: ArrayList<String>
        ): AppDetailUserRankFragment {
            val arguments = Bundle()
            arguments.putString(keyPkgName, pkgName)
            arguments.putString(keyGameFinderId, gameID)
            arguments.putStringArrayList(keyAb, list)
            arguments.putInt(keyOffsetMargin, offsetMargin)
            // This key is a literal rather than one of the constants above, and readArguments does
            // not read it back.
            arguments.putString("key_current_page_first_des", "详情页玩家排名页")
            val fragment = AppDetailUserRankFragment()
            fragment.arguments = arguments
            return fragment
        }

        /**
         * Builds a page-open event for the given page and package, adds the value as a "game"
         * item, and reports it through BiUploadHelper inside apply.
         */
        fun reportPageOpen(current_page: String, game_packagename: String, value: String) {
            BiEventPageOpen().apply {
                this.current_page = current_page
                this.game_packagename = game_packagename
                set__items("game", value)
                BiUploadHelper.getInstance().reportPageOpenEvent(this)
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model is obtained before bindViews, which registers its observer.
        viewModel = ViewModelProviders.of(this).get(UserRankViewModel::class.java)
        val root: View = LayoutInflater.from(context).inflate(R.layout.fragment_app_detail_rank, container, false)
        // readArguments must run before bindViews, because offsetMargin and tags decide the header
        // layout and rankType there.
        readArguments()
        bindViews(root)
        return root
    }

    fun readArguments() {
        // Without arguments the fields keep their defaults: empty package and game id, no tags and
        // a margin of 0.
        if (arguments != null) {
            pkgName = requireArguments().getString(keyPkgName, "")
            gameId = requireArguments().getString(keyGameFinderId, "")
            tags = requireArguments().getStringArrayList(keyAb)
            // getInt returns 0 when the key is absent, which skips the margin change in bindViews.
            offsetMargin = requireArguments().getInt(keyOffsetMargin)
        }
    }

    fun bindViews(layout: View) {
        titleView = layout.findViewById(R.id.tv_rank_title)
        descView = layout.findViewById(R.id.tv_rank_des)
        timeView = layout.findViewById(R.id.tv_rank_time)
        recyclerView = layout.findViewById(R.id.rv_user_ranking)
        divider = layout.findViewById(R.id.view2)
        refreshLayout = layout.findViewById(R.id.v_refresh)
        refreshLayout!!.setColorSchemeColors(Color.parseColor("#0F9D58"))
        refreshLayout!!.setOnRefreshListener { this.loadFirstPage() }
        // Only the title gets a left margin, while time and description get a right margin; params
        // that are not ConstraintLayout params cast to null and are left unchanged.
        if (offsetMargin != 0) {
            val titleParams = titleView?.layoutParams as? ConstraintLayout.LayoutParams
            val timeParams = timeView?.layoutParams as? ConstraintLayout.LayoutParams
            val descParams = descView?.layoutParams as? ConstraintLayout.LayoutParams
            titleParams?.leftMargin = offsetMargin

            timeParams?.rightMargin = offsetMargin
            descParams?.rightMargin = offsetMargin
        }
        tags?.let { tab ->
            if (tab.contains("BK-1")) {
                rankType = "1"
            } else if (tab.contains("BK-2")) {
                descView!!.visibility = View.GONE
                // For "BK-2" the description is hidden and the time view shows the monthly
                // active-day text in R.color.color_99999.
                timeView!!.text = activity?.resources?.getString(R.string.active_day_every_month)
                val color = activity?.resources?.getColor(R.color.color_99999)
                timeView!!.setTextColor(color!!)
                rankType = "2"
            } else if (tab.contains("BK-3")) {
                // For "BK-3" the whole header is hidden, including the divider, and rankType stays
                // "0".
                titleView!!.visibility = View.GONE
                descView!!.visibility = View.GONE
                timeView!!.visibility = View.GONE
                divider!!.visibility = View.GONE
                rankType = "0"
            }
        }


        // 初始化列表
        recyclerView!!.layoutManager = WrapLinearLayoutManager(context)
        // The adapter starts empty and takes this fragment as its loading listener, so its
        // load-more trigger calls refresh().
        adapter = UserRankAdapter(requireContext(), offsetMargin, ArrayList())
        adapter!!.setOnLoadingListener(this)
        recyclerView!!.adapter = adapter
        // This observer is bound to the fragment's own lifecycle, not to the view's.
        viewModel.getRankLiveData().observe(this) {
            if (adapter == null || it == null) {
                adapter!!.showNoMore()
            } else {
                // Example: an emission flagged refresh with 20 items replaces the list and shows
                // loading; a later unflagged one with 0 items appends nothing and shows no-more. A
                // null list also shows no-more.
                if (it.list != null) {
                    if (it.refresh) {
                        adapter!!.replaceItems(it.list)
                    } else {
                        adapter!!.appendItems(it.list)
                    }
                    if (it.list.size == 0) {
                        adapter!!.showNoMore()
                    } else {
                        adapter!!.showLoading()
                    }
                } else {
                    adapter!!.showNoMore()
                }
                tags?.let {tab ->
                    if (tab.contains("BK-1")) {
                        // Only under "BK-1", and only when ranking_start_date is non-empty, is the
                        // time text rebuilt from that date; otherwise it keeps its previous text.
                        if (!TextUtils.isEmpty(it.ranking_start_date)) {
                            val nowText: String = requireActivity().getString(R.string.active_day_until_today)
                            val timeText = String.format(nowText, it.ranking_start_date)
                            timeView?.text = timeText
                        }
                    }
                }

            }
            // The spinner is cleared on every emission, null ones included.
            refreshLayout?.let {
                if (it.isRefreshing) {
                    it.isRefreshing = false
                }
            }
        }
        // refresh() runs while the spinner is still off, so its guard passes and the first request
        // goes out with the flag false. The spinner is turned on afterwards and stays on until the
        // first emission.
        refresh()
        refreshLayout!!.isRefreshing = true
    }

    /**
     * This is the swipe path: the request is sent with the flag true, then the adapter is switched
     * to loading.
     */
    fun loadFirstPage() {
        viewModel.refresh(pkgName,rankType, true)
        adapter?.showLoading()
    }

    override fun refresh() {
        // Skipped while the spinner is on, so a load-more never overlaps the initial load or a
        // swipe refresh.
        if (!refreshLayout!!.isRefreshing) {
            adapter?.let {
                it.showLoading()
                viewModel.refresh(pkgName, rankType, false)
            }
        }
    }

    /**
     * Always returns false; loading starts from bindViews instead.
     */
    override fun loadData(): Boolean {
        return false
    }
}
