/*
 * Shows a horizontal list of VIP goods under a title header and tracks which one the user has
 * picked. After inflation, bindViewModel chooses the header by member status and, for VIP or
 * promotion members, observes the view model's goods and starts a load. Each result passes through
 * onGoodsChanged into setGoodsList, which filters the list and refreshes the private GoodsAdapter.
 * Clicks route back to setSelectedPosition, which keeps the beans' check flags, the
 * selectedPosition LiveData and the optional listener in step. The adapter and holder read
 * goodsList and columnMode from the enclosing view.
 */
package com.galtenor.kxqp.gs.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.exchange.MemberStatus
import com.galtenor.kxqp.gs.bean.VipGoodsBean
import com.galtenor.kxqp.gs.ui.gaccount.GAccountViewModel
import com.galtenor.kxqp.gs.util.DensityUtil

import kotlin.jvm.JvmOverloads

import display.DpUtil
import shape.ShapeFactory

class VipGoodsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private lateinit var recyclerView: RecyclerView
    private lateinit var tv_goods_title: TextView
    private lateinit var iv_goods: ImageView
    /**
     * Set once in initView from member status and read in onBindViewHolder to size each item.
     */
    private var columnMode = 0 // 0:固定宽度 1:按屏幕宽度均分
    private val adapter by lazy { GoodsAdapter() }
    private val goodsList = ArrayList<VipGoodsBean>()
    /**
     * Holds the selected index into goodsList, with -1 meaning none; setGoodsList resets it and
     * setSelectedPosition is the only other writer.
     */
    private val selectedPosition = MutableLiveData<Int>(-1)
    private var onGoodsSelectedListener: OnGoodsSelectedListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        val inflate = LayoutInflater.from(context).inflate(R.layout.view_vip_goods, this, true)
        recyclerView = inflate.findViewById(R.id.rv_vip_goods)
        tv_goods_title = inflate.findViewById(R.id.tv_vip_goods_title)
        iv_goods = inflate.findViewById(R.id.iv_title)
        val layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        columnMode = when {
            MemberStatus.isVip() || MemberStatus.isPromotion() -> 1
            else -> 0
        }
    }

    fun bindViewModel(lifecycleOwner: LifecycleOwner, viewModel: GAccountViewModel) {
        // VIP shows the image and title header. Promotion replaces the title text with a drawable
        // at 12dp height. Any other status hides both and returns before observing, so no goods
        // are loaded.
        when {
            MemberStatus.isVip() -> {
                recyclerView.visibility = View.GONE
                iv_goods.visibility = View.VISIBLE
                tv_goods_title.visibility = View.VISIBLE
            }
            MemberStatus.isPromotion() -> {
                recyclerView.visibility = View.GONE
                iv_goods.visibility = View.GONE
                tv_goods_title.visibility = View.VISIBLE
                tv_goods_title.text = ""
                tv_goods_title.background = context.getDrawable(R.drawable.buy_together_discount)
                val lp = tv_goods_title.layoutParams as LayoutParams?
                lp?.apply {
                    height = DpUtil.dpToPx(12)
                }
            }
            else -> {
                iv_goods.visibility = View.GONE
                tv_goods_title.visibility = View.GONE
                // 其余情况不加载商品
                return
            }
        }
        // Each emitted list goes through onGoodsChanged; an empty one only hides the list.
        viewModel.vipGoods().observe(lifecycleOwner) {
            onGoodsChanged(it)
        }
        viewModel.loadVipGoods()
    }

    private fun onGoodsChanged(vipGoods: List<VipGoodsBean>) {
        if (vipGoods.isNotEmpty()) {
            setGoodsList(vipGoods)
        } else {
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * 设置商品列表
     * @param goodsList 商品数据列表
     */
    fun setGoodsList(goodsList: List<VipGoodsBean>?) {
        // The list starts hidden and unselected; it becomes visible only when at least one item
        // survives the filter below.
        recyclerView.visibility = View.GONE
        selectedPosition.value = -1
        if (goodsList.isNullOrEmpty()) {
            this@VipGoodsView.goodsList.clear()
        } else {
            this@VipGoodsView.goodsList.clear()
            // Only items with vip_type 40 are kept, and only for VIP or promotion members; for
            // anyone else the list stays empty and hidden. For example, types 10, 40 and 100 leave
            // just the 40 item.
            if (MemberStatus.isVip() || MemberStatus.isPromotion()) {
                val newList = mutableListOf<VipGoodsBean>()
                goodsList.forEach {
                    if (it.vip_type == 40) {
                        newList.add(it)
                    }
                }
                if (newList.isNotEmpty()) {
                    this@VipGoodsView.goodsList.addAll(newList)
                    recyclerView.visibility = View.VISIBLE
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }

    fun setSelectedPosition(pos: Int) {
        // Out-of-range positions are ignored, so a click on a stale index changes nothing.
        if (pos !in goodsList.indices) {
            return
        }
        val oldPos = selectedPosition.value ?: -1
        // With nothing selected, pos 2 checks item 2 and stores 2; tapping 2 again unchecks it and
        // stores -1; tapping 0 instead unchecks 2 and checks 0. Only rows whose check state
        // changed are rebound.
        val newPos = if (oldPos in goodsList.indices) {
            if (oldPos == pos) {
                // 重复选择，取消选中
                goodsList[oldPos].check(false)
                adapter.notifyItemChanged(oldPos)
                -1
            } else {
                // 选择不同商品
                goodsList[oldPos].check(false)
                adapter.notifyItemChanged(oldPos)
                goodsList[pos].check(true)
                adapter.notifyItemChanged(pos)
                pos
            }
        } else {
            // 首次选择
            goodsList[pos].check(true)
            adapter.notifyItemChanged(pos)
            pos
        }

        selectedPosition.value = newPos
        // The listener receives the newly selected bean, or null after a deselect.
        if (newPos >= 0) {
            onGoodsSelectedListener?.onGoodsSelected(goodsList[pos])
        } else {
            onGoodsSelectedListener?.onGoodsSelected(null)
        }
    }

    /**
     * 获取选中商品位置LiveData
     */
    fun getSelectedPositionLiveData(): LiveData<Int> = selectedPosition

    /**
     * 获取选中的商品
     */
    fun getSelectedGoods(): VipGoodsBean? {
        // Returns null when nothing is selected (-1) or when the stored position falls outside the
        // current list.
        return selectedPosition.value?.let {
            if (it >= 0 && it < goodsList.size) {
                goodsList[it]
            } else null
        }
    }

    /**
     * 设置商品选择监听器
     * @param listener 回调接口实现
     */
    fun setOnGoodsSelectedListener(listener: OnGoodsSelectedListener) {
        onGoodsSelectedListener = listener
    }

    /**
     * 商品选择回调接口
     */
    interface OnGoodsSelectedListener {
        fun onGoodsSelected(goods: VipGoodsBean?)
    }

    /**
     * 商品列表适配器
     */
    private inner class GoodsAdapter : RecyclerView.Adapter<GoodsViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoodsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_vip_goods, parent, false)
            // Whether the list has exactly one item is fixed when the holder is created, and this
            // switches bind to the right-side corner layout.
            return GoodsViewHolder(view, itemCount == 1)
        }

        override fun onBindViewHolder(holder: GoodsViewHolder, position: Int) {
            holder.bind(goodsList[position], position)
            // The listener is reset on every bind and captures this bind's position, which
            // setSelectedPosition bounds-checks.
            holder.itemView.setOnClickListener { onItemClick(position, it) }
            val lp = holder.itemView.layoutParams
            // In mode 1 the screen width is split evenly across the items minus 24dp; for example,
            // a 1080px screen with 2 items gives 540px less 24dp in pixels. Mode 0 uses a fixed
            // 140dp.
            if (columnMode == 1) {
                lp.width = resources.displayMetrics.widthPixels / itemCount -
                        DensityUtil.dpToPx(context, 24f)
            } else {
                lp.width = DensityUtil.dpToPx(context, 140f)
            }
            holder.itemView.layoutParams = lp
        }

        override fun getItemCount(): Int = goodsList.size

        private fun onItemClick(position: Int, view: View) {
            setSelectedPosition(position)
        }
    }

    /**
     * 商品列表项ViewHolder
     */
    private inner class GoodsViewHolder(itemView: View, private val isOneItem: Boolean) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.tv_title)
        val priceText: TextView = itemView.findViewById(R.id.tv_price) // 单价
        val totalText: TextView = itemView.findViewById(R.id.tv_total) // 合计
        val originalPriceText: TextView = itemView.findViewById(R.id.tv_original_price) // 原价
        val checkIcon: ImageView = itemView.findViewById(R.id.iv_check)
        val itemBackground: View = itemView.findViewById(R.id.item_bg)
        val leftCornerText: TextView = itemView.findViewById(R.id.iv_left_corner)
        val rightCornerText: TextView = itemView.findViewById(R.id.iv_right_corner)

        fun bind(goodsBean: VipGoodsBean, position: Int) {
            // 周期(长度)
            val titleT = when (goodsBean.vip_type) {
                10 -> "日费"
                40 -> "月费"
                60 -> "季费"
                80 -> "半年费"
                100 -> "年费"
                else -> goodsBean.title
            }
            // 价格单位
            val unitStr = when (goodsBean.unit) {
                "day" -> "/天"
                "month" -> "/月"
                "year" -> "/年"
                else -> ""
            }
            val priceT = String.format("¥%s%s", goodsBean.price, unitStr)
            // The total is the unit price times length, shown to one decimal; for example, price
            // "15" and length 3 give "合计: ¥45.0". A price that is not a number gives "合计: -".
            val totalT: String = try {
                val p = goodsBean.price.toFloat()
                val sum = p * goodsBean.length
                String.format("合计: ¥%.1f", sum)
            } catch (e: NumberFormatException) {
                "合计: -"
            }
            // The original price shows with a strikethrough only when it is present and differs
            // from the current price; otherwise its view is hidden.
            val originalT = if (goodsBean.original != null && goodsBean.original != goodsBean.price)
                String.format("原价%s元", goodsBean.original)
            else null

            titleText.text = titleT
            priceText.text = priceT
            totalText.text = totalT
            originalT?.let {
                originalPriceText.visibility = View.VISIBLE
                originalPriceText.text = it
                originalPriceText.paintFlags = originalPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } ?: run {
                originalPriceText.visibility = View.GONE
            }

            // A single item places the corner label on the right and moves the check icon to the
            // right edge with a 16dp end margin; several items use the left label.
            if (isOneItem) {
                rightCornerText.visibility = View.VISIBLE
                leftCornerText.visibility = View.GONE
                val lp = checkIcon.layoutParams as FrameLayout.LayoutParams
                lp.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
                lp.marginEnd = DensityUtil.dpToPx(context, 16f)
            } else {
                rightCornerText.visibility = View.GONE
                leftCornerText.visibility = View.VISIBLE
            }

            // 角标
            if (goodsBean.corner_mark != null && goodsBean.corner_mark!!.isNotEmpty()) {
                leftCornerText.text = goodsBean.corner_mark
                rightCornerText.text = goodsBean.corner_mark
            } else {
                leftCornerText.visibility = View.GONE
                rightCornerText.visibility = View.GONE
            }
            // Both labels get a gradient background that is built on each bind; they differ only
            // in the corner radii passed.
            val shapeBuilder = ShapeFactory.builder
            leftCornerText.background = shapeBuilder.forContext(itemView.context)
                .gradient(Color.parseColor("#FFC78A"), Color.parseColor("#F94F02"), GradientDrawable.Orientation.RIGHT_LEFT)
                .corners(0f, 7f, 0f, 0f)
                .build()
            rightCornerText.background = shapeBuilder.forContext(itemView.context)
                .gradient(Color.parseColor("#FFC78A"), Color.parseColor("#F94F02"), GradientDrawable.Orientation.RIGHT_LEFT)
                .corners(0f, 7f, 0f, 7f)
                .build()
            // The background and check icon take the bean's checked flag as their selected state,
            // which setSelectedPosition updates before rebinding the row.
            itemBackground.isSelected = goodsBean.isChecked()
            checkIcon.isSelected = goodsBean.isChecked()
        }
    }

    companion object

}
