/*
 * Binds a card holding a short ranked list of apps. bindViewHolder sets up a nested RecyclerView
 * once, then on every bind works out a page index from the outer position and passes the app list
 * and that page to RankItemAdapter. The adapter shows at most four apps from page times four
 * onward, and RankItemGameHolder draws each row with its absolute rank. Clicks on the card or any
 * row go to goToPage.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.gs.exchange.ABINHelper
import com.galtenor.kxqp.gs.main.MainActivity
import com.galtenor.kxqp.gs.newappstore.ui.NewStoreAppListActivity
import com.galtenor.kxqp.gs.ui.component.launcher.CellLayout
import com.galtenor.kxqp.gs.util.AccountUtils
import com.galtenor.kxqp.gs.util.GlideUtil
import com.galtenor.kxqp.platforms.GaltenorAppInfo
import hanhua.HanHuaEventType
import io.reactivex.disposables.CompositeDisposable
import dimen.DpUtil
import itemholder.ItemHolder
import applist.AppListSource
import device.DeviceChecker
import status.AppStatus

class RankItemHolder : ItemHolder {

    override fun bindViewHolder(
        fragment: Fragment?,
        appListSource: AppListSource?,
        holder: ViewHolder,
        position: Int,
        size: Int,
        isFirst: Boolean,
        viewTracer: ViewTrackerRxBus?,
        disposables: CompositeDisposable?
    ) {
        val rankRecycler = holder.findView<View>(R.id.rank_game_list) as RecyclerView

        // Adapter is null only on the first bind of this view, so spacing and layout manager are
        // added once and rebinding never stacks decorations.
        if (rankRecycler.adapter == null) {
            val space = DpUtil.dpToPx(10)
            rankRecycler.addItemDecoration(CellLayout.SpacesItemDecoration(space, false))
            rankRecycler.layoutManager = LinearLayoutManager(rankRecycler.context)
            val list = appListSource?.apps ?: mutableListOf()
            rankRecycler.adapter = RankItemAdapter(list, ::goToPage)
            holder.itemView.setOnClickListener { goToPage(it) }
        }
        // One page per 20 outer positions. When ABINHelper reports a refresh, the page moves back
        // one and is clamped at 0. For example, position 45 gives page 2, or page 1 after a
        // refresh, so the list starts at app index 4.
        var newPosition = position / 20
        if (ABINHelper.hasRefreshed()) {
            newPosition -= 1
            newPosition = Math.max(0, newPosition)
        }
        val adapter = rankRecycler.adapter as RankItemAdapter
        val list = appListSource?.apps ?: mutableListOf()
        adapter.updateData(newPosition, list)
    }

    private fun goToPage(item: View) {
        // An unsupported device or invalid account goes to MainActivity with a jump action instead
        // of the list. NEW_TASK lets the start work from the view's context even when that context
        // is not an Activity.
        if (!DeviceChecker.isSupported() || !AccountUtils.isAccountValid(item.context)) {
            val intent = Intent(item.context, MainActivity::class.java)
            val mBundle = Bundle()
            mBundle.putInt("action_jump", AppStatus.getJumpAction())
            intent.putExtra("notifi_action", mBundle)
            mBundle.putString("secondId", "8")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            item.context.startActivity(intent)
            return
        }
        val hanhuaName = "${HanHuaEventType.prefix}每日新发现${HanHuaEventType.suffix}"
        NewStoreAppListActivity.launch(
            item.context, "1", "每日新发现", 1,
            0, "listAllPage", "dailyFind",
            "商店页发现页", hanhuaName
        )
    }

    internal class RankItemAdapter(data: List<GaltenorAppInfo>, val itemClick: (View) -> Unit) :
        RecyclerView.Adapter<RankItemGameHolder>() {

        var offset = 0
        /**
         * The adapter keeps its own mutable copy, so updateData can clear and refill it without
         * touching the caller's list.
         */
        val items = data.toMutableList()

        override fun getItemCount(): Int {
            // The row count is four or the number of apps left after offset, whichever is smaller,
            // and never negative. For example, 6 apps with offset 4 gives 2 rows, and offset 8
            // gives 0 rows, so onBindViewHolder never reads past the list.
            val position = Math.max(items.size - offset, 0)
            return 4.coerceAtMost(position)
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RankItemGameHolder {
            val viewHolder = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_mix_rank_item_game, parent, false)
            return RankItemGameHolder(viewHolder, itemClick)
        }

        override fun onBindViewHolder(holder: RankItemGameHolder, position: Int) {
            val datPos = offset + position
            // The absolute index is passed instead of the row position, so rank numbers continue
            // across pages: offset 4 shows ranks 5 to 8.
            holder.bind(offset + position, items[datPos])
        }

        fun updateData(newPosition: Int, data: List<GaltenorAppInfo>) {
            items.clear()
            items.addAll(data)
            // Offset counts apps, four per page, which matches the cap in getItemCount.
            offset = newPosition * 4
            notifyDataSetChanged()
        }
    }

    internal class RankItemGameHolder(view: View, itemClick: (View) -> Unit) :
        RecyclerView.ViewHolder(view) {

        init {
            // Each row sends its clicks to the same callback as the whole card, so every row leads
            // to the same place.
            view.setOnClickListener(itemClick)
        }

        val indexView: TextView = view.findViewById(R.id.rank_item_game_index)
        val iconView: ImageView = view.findViewById(R.id.rank_item_game_icon)
        val nameView: TextView = view.findViewById(R.id.rank_item_game_name)

        fun bind(pos: Int, galtenorAppInfo: GaltenorAppInfo) {
            val newPos = pos + 1
            // Ranks 1 to 3 each get their own index colour and all later ranks share grey. The
            // colour is set on every bind because holders are recycled.
            when (newPos) {
                1 -> indexView.setTextColor(Color.parseColor("#FF5200"))
                2 -> indexView.setTextColor(Color.parseColor("#FF9000"))
                3 -> indexView.setTextColor(Color.parseColor("#10B8A1"))
                else -> indexView.setTextColor(Color.parseColor("#999999"))
            }
            indexView.text = "${newPos}"
            nameView.text = galtenorAppInfo.appName
            GlideUtil.loadIcon(itemView.context, galtenorAppInfo.iconPath, iconView)
        }
    }
}
