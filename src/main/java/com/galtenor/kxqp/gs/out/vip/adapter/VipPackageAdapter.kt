/*
 * Shows VIP packages as a single-choice list whose rows are JSONObjects with the keys title,
 * unitPrice, dateUnit, cornerMark, selected and vipGoodsBean. The choice lives both in
 * selectedPosition and in each row's "selected" flag, and onSelected keeps the two in step. A row
 * click runs VH.onClick, then the selectCallback passed in by createHolder, then onSelected, which
 * reports a BI click and moves the flag. Whenever the selected row is bound, clickCallback
 * receives its JSON, so the owner learns the current choice on first display and after each
 * change.
 */
package com.galtenor.kxqp.gs.out.vip.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.RelativeSizeSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bytedance.applog.tracker.Tracker
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.helper.BiUploadHelper

class VipPackageAdapter(private val clickCallback: (json: JSONObject) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The JSONObjects are kept by reference, and their "selected" values are rewritten in place.
     */
    private val items = mutableListOf<JSONObject>()
    /**
     * Only setItems and onSelected change this. If no item is marked selected, setItems resets it
     * to 0. If several are marked, the last one wins.
     */
    private var selectedPosition = 0
    private val tag: String = "VipPackageAdapter"
    var gamePackageName = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as VH, position)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(data: List<JSONObject>?) {
        items.clear()
        selectedPosition = 0
        if (data != null) {
            items.addAll(data)
        }
        if (items.isNotEmpty()) {
            items.forEachIndexed { position, item ->
                if (item["selected"] == true) {
                    selectedPosition = position
                }
            }
        }
        notifyDataSetChanged()
    }

    fun createHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vip_package_inside_game, parent, false)
        // Each holder reports its bound position back through this lambda.
        return VH(view) { onSelected(it) }
    }

    fun bindHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.bind(position, item)
        // Fires on every bind of the selected row, including rebinds from scrolling and from the
        // notifyItemChanged calls in onSelected. clickCallback can therefore run many times for
        // the same item.
        if (item["selected"] == true) clickCallback(item)
    }

    private fun onSelected(position: Int) {
        if (position in items.indices) {
            // The click is reported before the same-position check, so tapping the package that is
            // already selected is still recorded.
            val click = BiEventClick().apply {
                dialog_name = "游戏内_卡顿会员弹窗"
                current_page = "游戏内"
                button_name = "游戏内_卡顿会员弹窗_${items[position]["title"]}"
                button_function = "选择会员套餐"
                game_packagename = gamePackageName
                set__items("game", gamePackageName)
            }
            BiUploadHelper.getInstance().reportClick(click)
            if (position == selectedPosition) return
            // Example: with row 0 selected, tapping row 2 clears row 0's flag and sets row 2's. It
            // then rebinds row 0, moves selectedPosition to 2 and rebinds row 2, which triggers
            // clickCallback for that row.
            items[selectedPosition]["selected"] = false
            items[position]["selected"] = true
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(selectedPosition)
        } else {
            Log.e(tag, "onSelected: position not in data index,position=$position")
        }
    }

    fun getSelectedGoods(): VipGoodsBean? {
        // Returns null when the list is empty or the chosen row has no VipGoodsBean under
        // "vipGoodsBean".
        if (selectedPosition in items.indices) {
            val item = items[selectedPosition]["vipGoodsBean"]
            if (item is VipGoodsBean) return item
        }
        return null
    }

    class VH(itemView: View, private val selectCallback: (position: Int) -> Unit) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val titleView: TextView = itemView.findViewById(R.id.vip_title)
        private val priceView: TextView = itemView.findViewById(R.id.vip_price)
        private val badgeView: TextView = itemView.findViewById(R.id.badge)
        /**
         * This is the position as of the last bind; a click uses this stored value rather than
         * asking the adapter.
         */
        private var position = 0

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * 必备字段：
         * title、unitPrice、dateUnit
         * selected:[Boolean] 是否被选中
         */
        fun bind(position: Int, data: JSONObject?) {
            if (data == null) return
            this.position = position
            val title = data.getString("title")
            val unitPrice = data.getString("unitPrice")
            val cornerMark = data.getString("cornerMark")
            val dateUnit = data.getString("dateUnit")
            // Without a title or unit price, the text views keep their previous content, but the
            // selected state below is still applied.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(unitPrice)) {
                titleView.text = title
                val spannable = "￥$unitPrice/$dateUnit".let {
                    SpannableStringBuilder(it).apply {
                        // The span covers the number between the currency sign and the slash. For
                        // "15" and "月" the text is "￥15/月", and indices 1 to 3 enlarge "15" by
                        // 1.5x.
                        setSpan(RelativeSizeSpan(1.5f), 1, it.indexOf("/"), Spannable.SPAN_INCLUSIVE_INCLUSIVE)
                    }
                }
                priceView.text = spannable
                // An empty or missing corner mark hides the badge.
                if (TextUtils.isEmpty(cornerMark)) {
                    badgeView.visibility = View.GONE
                } else {
                    badgeView.visibility = View.VISIBLE
                    badgeView.text = cornerMark
                }
            }
            val selected = data.getBoolean("selected")
            itemView.isSelected = selected
        }

        override fun onClick(v: View?) {
            // Lets the tracking library record the click before selection is handled.
            Tracker.onClick(v)
            selectCallback(position)
        }
    }
}
