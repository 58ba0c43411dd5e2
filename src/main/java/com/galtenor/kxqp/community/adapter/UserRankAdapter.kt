/*
 * Shows a ranked list of users with one extra footer row that reports load-more state.
 * getItemCount adds one slot for the footer, and getItemViewType sends the last position to it;
 * creation and binding then branch on that type. The footer's look depends on loadState, which
 * only changes through showNoMore, showLoading, showLoadError and hideLoadMore, and each of these
 * rebinds just the footer. When scrolling stops with the footer in view and the state is not
 * noMoreState, the registered RefreshCallback is asked to refresh. The caller then feeds rows in
 * through appendItems or replaceItems and sets the footer state. Tapping a user row sends a click
 * report and then opens that user's home page.
 */
package com.galtenor.kxqp.community.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.galtenor.game.collection.base.BaseMultiListAdapter
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.community.model.entity.UserRankItem
import com.galtenor.kxqp.community.ui.PersonalHomeActivity
import com.galtenor.kxqp.gs.callback3.RefreshCallback
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.util.LayoutUtils
import com.galtenor.kxqp.gs.util.ResourceUtil2

/**
 * appendItems and replaceItems change dataList in place, so the caller's list changes with them.
 * An itemLeftMargin of 0 leaves the rank text's margin as the layout sets it.
 */
class UserRankAdapter(val context: Context, private val itemLeftMargin: Int, private val dataList: MutableList<UserRankItem?>) : BaseMultiListAdapter<UserRankItem?>() {
    /**
     * The footer row uses type 1 and every user row uses type 2.
     */
    private var loadMoreViewType = 1
    private var itemViewType = 2

    /**
     * loadState starts as hiddenState, so the footer stays GONE until one of the show methods is
     * called.
     */
    val noMoreState = 1
    private val loadingState = 2
    private val hiddenState = 3
    private val errorState = 4
    private var loadState = hiddenState
    /**
     * This is only set through setOnLoadingListener. While it is null, reaching the footer
     * triggers nothing.
     */
    var loadingListener: RefreshCallback? = null
        private set

    /**
     * The view is inflated with attachToRoot false, so the RecyclerView adds it to the parent
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder: ViewHolder
        if (viewType == loadMoreViewType) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_load_more, parent, false)
            viewHolder = ViewHolder.wrap(context, view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.user_rank_tem, parent, false)
            viewHolder = ViewHolder.wrap(context, view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (getItemViewType(position) == loadMoreViewType) {
            bindLoadMoreItem(viewHolder, position)
        } else {
            bindUserItem(viewHolder, position)
        }
    }

    /**
     * A null entry returns before any view is touched. The rank shown is position + 1, so position
     * 0 shows "1".
     */
    fun bindUserItem(viewHolder: ViewHolder, position: Int) {
        val rankItem = dataList.get(position) ?: return
        val rankTv = viewHolder.findView<TextView>(R.id.tv_user_rank)
        rankTv.setText("" + (position + 1))
        // The margin is only written when itemLeftMargin is non-zero and the params are
        // ConstraintLayout.LayoutParams, because for any other params p is null.
        val lp = rankTv.layoutParams
        val p = if (lp is ConstraintLayout.LayoutParams) lp else null
        if (itemLeftMargin != 0 && (p == null || p.leftMargin != itemLeftMargin)) {
            p?.leftMargin = itemLeftMargin
        }
        viewHolder.setText2(R.id.tv_user_name, rankItem.user_nickname)
        viewHolder.setText2(R.id.tv_game_time, String.format(context.getString(R.string.game_time), "" + rankItem.play_game_time_show))
        viewHolder.setText2(R.id.tv_active_time, String.format(context.getString(R.string.active_day_time), "" + rankItem.active_days))
        val imageView: ImageView = viewHolder.findView(R.id.iv_user_icon)
        ImageLoader.with(context).load(rankItem.user_avatar).roundedCorners(12).placeholder(R.drawable.me_head).error(R.drawable.me_head).into(imageView)
        // Positions 0, 1 and 2 (ranks 1 to 3) each get their own colour. Every later rank shares a
        // single colour.
        when (position) {
            0 -> {
                viewHolder.findView<TextView>(R.id.tv_user_rank).setTextColor(Color.parseColor("#FF455C"))
            }

            1 -> {
                viewHolder.findView<TextView>(R.id.tv_user_rank).setTextColor(Color.parseColor("#FFCD44"))
            }

            2 -> {
                viewHolder.findView<TextView>(R.id.tv_user_rank).setTextColor(Color.parseColor("#0BB8A1"))
            }

            else -> {
                viewHolder.findView<TextView>(R.id.tv_user_rank).setTextColor(Color.parseColor("#999999"))
            }
        }
        // The listener captures position at bind time. It reports position + 1 as the order and
        // the nickname as the button name, and only then opens PersonalHomeActivity with user_rid.
        viewHolder.itemView.setOnClickListener { view ->
            kotlin.run {
                BiEventClick().apply {
                    this.current_page = "详情页玩家排名页"
                    this.expose_banner_order = "${position + 1}"
                    this.button_name = rankItem.user_nickname
                }.also {
                    BiUploadHelper.getInstance().reportClick(it)
                }
                PersonalHomeActivity.start(context, rankItem.user_rid)
            }
        }
    }

    /**
     * In the hidden state the footer is GONE, so it takes no space. In the loading state it shows
     * the progress bar and is disabled. The no-more and error states hide the bar and show text
     * looked up by resource name.
     */
    fun bindLoadMoreItem(viewHolder: ViewHolder, position: Int) {
        if (loadState == hiddenState) {
            viewHolder.itemView.visibility = View.GONE
            viewHolder.itemView.isEnabled = true
        } else if (loadState == loadingState) {
            viewHolder.itemView.visibility = View.VISIBLE
            viewHolder.setVisibility(R.id.progress_bar, View.VISIBLE)
            viewHolder.setText2(R.id.tv_load_text, "loading...")
            viewHolder.itemView.isEnabled = false
        } else if (loadState == noMoreState) {
            viewHolder.itemView.visibility = View.VISIBLE
            viewHolder.setVisibility(R.id.progress_bar, View.GONE)
            viewHolder.setText2(R.id.tv_load_text, ResourceUtil2.getString(context, "no_more"))
            viewHolder.itemView.isEnabled = true
        } else if (loadState == errorState) {
            viewHolder.itemView.visibility = View.VISIBLE
            viewHolder.setVisibility(R.id.progress_bar, View.GONE)
            viewHolder.setText2(R.id.tv_load_text, ResourceUtil2.getString(context, "load_wrong"))
        }
    }

    fun setOnLoadingListener(loadingListener: RefreshCallback) {
        this.loadingListener = loadingListener
    }

    /**
     * The footer is always at itemCount - 1, so only that row is rebound.
     */
    private fun setLoadState(newLoadState: Int) {
        loadState = newLoadState
        notifyItemChanged(itemCount - 1)
    }

    fun showNoMore() {
        setLoadState(noMoreState)
    }

    fun showLoading() {
        setLoadState(loadingState)
    }

    fun showLoadError() {
        setLoadState(errorState)
    }

    fun hideLoadMore() {
        setLoadState(hiddenState)
    }
    /**
     * With an empty dataList, itemCount is 1 and position 0 is the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == itemCount - 1) return loadMoreViewType
        return itemViewType
    }
    override fun getItemCount(): Int {
        return dataList.size + 1
    }

    /**
     * The listener acts on SCROLL_STATE_IDLE in any state other than noMoreState. It checks
     * whether the last visible position is the footer. For example, with 20 rows itemCount is 21,
     * and a last visible position of 20 gives 20 + 1 == 21, which calls refresh.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (loadState != noMoreState) {
                        val lastItemPosition = LayoutUtils.findLastVisiblePosition(layoutManager)
                        if (lastItemPosition + 1 == itemCount) {
                            if (loadingListener != null) {
                                if (loadState != noMoreState) {
                                    loadingListener!!.refresh()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The insert start is the new size minus the added count. For example, 20 rows plus 10 new
     * gives start 20 and count 10, and the footer moves to 30. An empty list changes nothing.
     */
    fun appendItems(newItemList: MutableList<UserRankItem?>) {
        if (newItemList.isNotEmpty()) {
            dataList.addAll(newItemList)
            notifyItemRangeInserted(dataList.size - newItemList.size, newItemList.size)
        }
    }

    /**
     * An empty list keeps the current rows. Otherwise all rows are swapped and the whole list is
     * redrawn with notifyDataSetChanged.
     */
    fun replaceItems(newItemList: MutableList<UserRankItem?>) {
        if (newItemList.isNotEmpty()) dataList.apply {
            clear()
            addAll(newItemList)
            notifyDataSetChanged()
        }
    }
}
