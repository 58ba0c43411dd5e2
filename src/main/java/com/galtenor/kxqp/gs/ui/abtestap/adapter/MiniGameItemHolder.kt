/*
 * Binds one home-page section that shows a ranked list of mini games, at most five at a time, with
 * a title and a "more" link. bindData stores the fragment, tracker and disposables. On first use
 * it builds the nested RecyclerView with a RankItemAdapter, and after that it reuses the adapter,
 * in both cases passing the page's app list and a page index taken from the position. Each
 * RankItemGameHolder shows one rank, tags its row with the app info and reports an exposure. A tap
 * on a row reaches goToPage, which reads that tag back to launch the game.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.exchange.ABINHelper
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import bi.HanHuaEventType
import com.zero.support.core.AppContext
import io.reactivex.disposables.CompositeDisposable
import display.DpUtil
import holder.ItemBinder
import pagedata.PageItem
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import kotlin.math.max
import kotlin.math.min

class MiniGameItemHolder : ItemBinder, View.OnClickListener {

    private var tracking = false
    private var viewTracker: ViewTrackerRxBus? = null
    private var disposables: CompositeDisposable? = null
    private var fragment: Fragment? = null
    private var title: String? = null

    override fun bindData(
        fragment: Fragment?,
        pageData: PageItem?,
        holder: ViewHolder,
        position: Int,
        count: Int,
        tracking: Boolean,
        viewTracker: ViewTrackerRxBus?,
        disposables: CompositeDisposable?
    ) {
        val recyclerView = holder.findView<RecyclerView>(R.id.rv_mini_games_first)
        val tvMore = holder.findView<TextView>(R.id.tv_more_first)
        val tvTitle = holder.findView<TextView>(R.id.tv_title)
        // Falls back to the click_to_play string when the page item or its title is null. The
        // value is kept in a field because onClick passes it to the list activity.
        title = pageData?.getTitle() ?: AppContext.getContext().resources.getString(R.string.click_to_play)
        tvTitle.text = title
        this.tracking = tracking
        this.disposables = disposables
        this.viewTracker = viewTracker
        this.fragment = fragment
        tvMore.setOnClickListener(this)
        // Setup runs only while the list has no adapter, so a rebound holder does not stack
        // another item decoration. Later binds only swap the data.
        if (recyclerView.adapter == null) {
            val spacing = DpUtil.dpToPx(10)
            recyclerView.addItemDecoration(CellLayout.SpacesItemDecoration(spacing, false))
            val context = recyclerView.context
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = RankItemAdapter(
                pageData?.getAppList() ?: ArrayList(),
                this::goToPage,
                viewTracker,
                disposables
            )
            (recyclerView.adapter as RankItemAdapter).updatePage(position / 20, pageData?.getAppList() ?: ArrayList())
        } else {
            val adapter = recyclerView.adapter as RankItemAdapter
            adapter.updatePage(position / 20, pageData?.getAppList() ?: ArrayList())
        }
    }

    private fun goToPage(v: View) {
        // The tag was set by RankItemGameHolder.bind, so it holds the app info of the tapped row.
        val appInfo = v.tag as? GaltenorAppInfo
        // Nothing happens when the fragment is detached or the tag is not an GaltenorAppInfo.
        val activity = fragment?.activity ?: return
        appInfo?.let {
            val resolveAppInfo = ABINHelper.Companion.resolveAppInfo(it)
            resolveAppInfo.fromPage = "启动页"
            resolveAppInfo.fromPageArea = HanHuaEventType.AREA_MINI_GAME
            ABINHelper.Companion.launchGame(activity, fragment, resolveAppInfo)
        }
    }

    class RankItemGameHolder(
        view: View,
        itemClick: (View) -> Unit,
        val viewTracker: ViewTrackerRxBus?,
        val disposables: CompositeDisposable?
    ) : RecyclerView.ViewHolder(view) {

        init {
            view.setOnClickListener { itemClick(it) }
        }

        private val indexView: TextView = view.findViewById(R.id.rank_item_game_index)
        private val iconView: ImageView = view.findViewById(R.id.rank_item_game_icon)
        private val nameView: TextView = view.findViewById(R.id.rank_item_game_name)

        @SuppressLint("CheckResult")
        fun bind(i: Int, data: GaltenorAppInfo) {
            // i already includes the adapter's offset, so the shown rank continues across pages:
            // at offset 10, row 0 shows rank 11.
            val realIndex = i + 1
            // Ranks 1 to 3 each get their own color, and every other rank shares one.
            when (realIndex) {
                1 -> indexView.setTextColor(Color.parseColor("#FF5200"))
                2 -> indexView.setTextColor(Color.parseColor("#FF9000"))
                3 -> indexView.setTextColor(Color.parseColor("#10B8A1"))
                else -> indexView.setTextColor(Color.parseColor("#999999"))
            }
            indexView.text = realIndex.toString()
            // Writes the rank into the app-info object that the row tag and the exposure event
            // both carry, so the launch path sees it too.
            data.fromPageAreaPlacement = realIndex.toString()
            nameView.text = data.appName
            itemView.tag = data
            GlideUtil.loadIcon(itemView.context, data.getIconPath(), iconView)
            BiUploadHelper.getInstance().trackItemExposure(
                itemView,
                true,
                true,
                viewTracker,
                disposables,
                HanHuaEventType.AREA_RANK_ITEM,
                realIndex.toString(),
                data
            )
        }

    }

    class RankItemAdapter(
        items: List<GaltenorAppInfo>,
        private val itemClick: (View) -> Unit,
        val viewTracker: ViewTrackerRxBus?,
        val disposables: CompositeDisposable?,
    ) : RecyclerView.Adapter<RankItemGameHolder>() {

        /**
         * The list passed in is copied, so updatePage can clear and refill it without touching the
         * caller's list.
         */
        private val items: MutableList<GaltenorAppInfo> = items.toMutableList()

        private var offset: Int = 0

        override fun getItemCount(): Int {
            val i = items.size - offset
            // Shows at most five rows starting at offset. With 12 items at offset 10 this gives 2
            // rows, and with 8 items at offset 10 it gives max(-2, 0) = 0.
            return min(5, max(i, 0))
        }

        override fun onBindViewHolder(viewHolder: RankItemGameHolder, i: Int) {
            // Indexes from offset, so each row reads from the current five-item window.
            viewHolder.bind(offset + i, items[offset + i])
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RankItemGameHolder {
            return RankItemGameHolder(
                LayoutInflater.from(viewGroup.context).inflate(R.layout.item_mix_rank_item_game, viewGroup, false),
                itemClick,
                viewTracker,
                disposables
            )
        }

        fun updatePage(page: Int, data: List<GaltenorAppInfo>) {
            items.clear()
            items.addAll(data)
            offset = page * 5
            // Rebinds everything, since one call can change both the data and the window.
            notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        // Every click is reported to the tracker before dispatch. Only the more link has an
        // action.
        Tracker.onClick(v)
        when (v?.id) {
            R.id.tv_more_first -> {
                NewStoreAppListActivity.launch(v!!.context, "", title, 11, 0, "listAllPage","", "海外休闲游戏更多页", "海外休闲游戏更多页_更多")
            }
        }
    }

    companion object {

    }
}
