/*
 * Binds a list of goods beans into VIP cards, each showing a purchase count, an optional bonus
 * count, the original and VIP prices and an optional corner mark, and tracks one selected index.
 * Prices appear as diamond counts when DiamondManager says diamonds are shown, otherwise as the
 * raw price with a yuan suffix. selectedPosition is updated both by binding, when a bean is
 * checked, and by selectPosition; clearSelection and new data reset it. defaultClicked lets the
 * first bound defaultSelected item receive a single simulated click per data set.
 */
package com.galtenor.kxqp.gs.ui.pay

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter
import com.galtenor.kxqp.gs.diamond.DiamondManager

class VipPageTransAdapter(context: Context, datas: List<PageTransGoodsBean>) : CommonBaseAdapter<PageTransGoodsBean>(context, datas, false) {
    
    /**
     * 当前选中的位置（-1表示无选中）
     */
    private var selectedPosition = -1

    /**
     * Set once a defaultSelected item has been auto-clicked, so later rebinds or scrolling don't
     * click it again; only setNewData and resetData clear it.
     */
    private var defaultClicked = false
    
    override fun convert(holder: ViewHolder?, data: PageTransGoodsBean?, position: Int) {
        bindItem(holder,data,position)
    }

    /**
     * Null holders or beans leave the view untouched.
     */
    protected fun bindItem(holder: ViewHolder?, bean: PageTransGoodsBean?, position: Int) {
        if (holder == null || bean == null) {
            return
        }
        (holder.findView<View>(R.id.title) as TextView)
                .text = String.format(mContext.getString(R.string.buy_count),bean.num)
        // When the bonus count is zero or less, the send label becomes INVISIBLE rather than GONE,
        // so it still takes up its space.
        if (bean.give_num > 0) {
            (holder.findView<View>(R.id.send) as TextView)
                    .text = String.format(mContext.getString(R.string.send_count),bean.give_num)
            (holder.findView<View>(R.id.send) as TextView).visibility = View.VISIBLE
            (holder.findView<View>(R.id.mask) as TextView).visibility = View.VISIBLE
        } else {
            (holder.findView<View>(R.id.send) as TextView)
                .visibility = View.INVISIBLE
        }

        (holder.findView<View>(R.id.origin_price) as TextView)
                .text = if (DiamondManager.getInstance().isDiamondShown()) {
                    String.format(
                        mContext.getString(R.string.origin_price_format),
                        DiamondTextFormatter.formatDiamondCount(bean.price.toInt()).toString()
                    )
                } else {
                    String.format(mContext.getString(R.string.origin_price_format), "${bean.price}元")
                }
        
        (holder.findView<View>(R.id.vip_price) as TextView)
                .text = if (DiamondManager.getInstance().isDiamondShown()) {
                    String.format(
                        mContext.getString(R.string.vip_only_price),
                        DiamondTextFormatter.formatDiamondCount(bean.vip_price.toInt()).toString()
                    )
                } else {
                    String.format(mContext.getString(R.string.vip_only_price), "${bean.vip_price}元")
                }
        if (!TextUtils.isEmpty(bean.corner_mark)) {
            (holder.findView<View>(R.id.mask) as TextView).apply {
                text = bean.corner_mark
                visibility = View.VISIBLE
            }
        } else {
            (holder.findView<View>(R.id.mask) as TextView)
                    .visibility = View.INVISIBLE
        }
        (holder.findView<View>(R.id.page_trans_card) as VipCardView).setChecked(bean.isChecked)
        
        // 如果当前项被选中，更新选中位置
        if (bean.isChecked) {
            // Only a checked bean updates the index. Binding an unchecked bean never clears it, so
            // the index keeps the last checked position that was bound.
            selectedPosition = position
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Runs after the base bind, so a defaultSelected item is clicked with its view already
        // filled, once per data set.
        if ((allData[position] as PageTransGoodsBean).defaultSelected && !defaultClicked) {
            defaultClicked = true
            // Simulates a tap on the item view, so whatever click handling is attached to it runs
            // as if the user had tapped the card.
            holder.getItemView().performClick()
        }
    }

    override fun getItemLayoutId(): Int {
        return R.layout.vip_page_trans_set_meal_card
    }
    
    /**
     * 设置新数据，并重置选中状态
     * @param datas 新数据列表
     */
    override fun setNewData(datas: MutableList<PageTransGoodsBean>?) {
        // 重置选中状态
        selectedPosition = -1
        // Clearing the flag lets the new list's defaultSelected item be auto-clicked again on its
        // first bind.
        defaultClicked = false
        super.setNewData(datas)
    }
    
    /**
     * 设置新数据，可选择是否重置选中状态
     * @param datas 新数据列表
     * @param resetSelection 是否重置选中状态
     */
    fun resetData(datas: MutableList<PageTransGoodsBean>?, resetSelection: Boolean) {
        // With resetSelection false, the old index is kept even though the new list may hold a
        // different bean, or none, at that position.
        if (resetSelection) {
            // 重置选中状态
            selectedPosition = -1
        }
        defaultClicked = false
        super.setNewData(datas)
    }
    
    /**
     * 选择指定的 position，并清除之前的选中
     * 选中位置在重新绑定时更新
     */
    fun selectPosition(position: Int) {
        // 如果已经是当前选中的项，不需要处理
        if (position == selectedPosition) {
            return
        }

        // The range check skips the clear step when nothing is selected (-1) or when the old index
        // lies beyond the current item count.
        val dataSize = itemCount
        // 清除旧的选中状态
        if (selectedPosition in 0..<dataSize) {
            (getData(selectedPosition) as? PageTransGoodsBean)?.isChecked = false
            notifyItemChanged(selectedPosition)
        }

        // 设置新的选中状态
        (getData(position) as? PageTransGoodsBean)?.isChecked = true
        // selectedPosition is updated here at once, not only by the rebind.
        selectedPosition = position
        // Both positions are redrawn. For example, moving from 2 to 5 unchecks and rebinds 2, then
        // checks and rebinds 5.
        notifyItemChanged(position)
    }
    
    /**
     * 点击选中的项
     */
    fun clickSelected() {
        // Call this only when hasSelection() is true, because the listener call below indexes
        // allData with selectedPosition.
        selectPosition(selectedPosition)
        
        // 触发点击回调
        mItemClickListener?.onItemClick(null, allData[selectedPosition], selectedPosition)
    }
    
    /**
     * 是否有选中项
     */
    fun hasSelection(): Boolean = selectedPosition != -1

    /**
     * 清除选中状态
     */
    fun clearSelection() {
        val dataSize = itemCount
        // The index resets only if the bean there is still checked. If that bean was unchecked
        // elsewhere, selectedPosition keeps its value.
        if (selectedPosition in 0..<dataSize) {
            val data = getData(selectedPosition) as? PageTransGoodsBean
            if (data?.isChecked == true) {
                data.isChecked = false
                notifyItemChanged(selectedPosition)
                selectedPosition = -1
            }
        }
    }
}
