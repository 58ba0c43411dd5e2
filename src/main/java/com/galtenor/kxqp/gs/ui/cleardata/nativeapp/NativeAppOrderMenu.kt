/*
 * Shows a drop-down popup that lists two sort types for native apps, codes 1 and 3, each with a
 * string label. The constructor inflates the layout, sets up a RecyclerView with 1dp grey
 * dividers, and wires item clicks to the itemSelected callback plus a BI click report. showMenu
 * marks the current type, redraws the rows, displays the popup below an anchor and reports that it
 * was shown.
 */
package com.galtenor.kxqp.gs.ui.cleardata.nativeapp

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.bytedancebi.bean.BiEventClick
import com.mibelor.bytedancebi.bean.BiEventDialogShow
import com.mibelor.ggspace.main.R
import com.mibelor.glide.DimensionUtils
import com.galtenor.kxqp.community.widgets.DividerItemDecoration
import com.galtenor.kxqp.gs.appstore.recommend.base.CommonBaseAdapter
import com.galtenor.kxqp.gs.appstore.recommend.holder.ViewHolder
import com.galtenor.kxqp.gs.helper.BiUploadHelper
import com.galtenor.kxqp.gs.util.DensityUtil

/**
 * @desc 本机应用排序筛选
 */
class NativeAppOrderMenu(context: Context, currentType: Int, itemSelected: ((Int, String) -> Unit)?) : PopupWindow(context) {

    /**
     * Holds the highlighted type, which showMenu overwrites before each display.
     */
    private val menuAdapter = MenuAdapter(context, currentType)

    init {
        contentView = LayoutInflater.from(context).inflate(R.layout.popu_native_app_order_menu, null)
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        val menuPopList = contentView.findViewById<RecyclerView>(R.id.menu_pop_list)
        menuPopList.layoutManager = LinearLayoutManager(context)
        val itemDecor = DividerItemDecoration(context)
        val color = Color.parseColor("#E5E5E5")

        // A ColorDrawable reports no intrinsic height of its own, so the override gives the
        // divider its 1dp thickness.
        itemDecor.setDrawable(object : ColorDrawable(color) {
            override fun getIntrinsicHeight(): Int {
                return DensityUtil.dip2px(context, 1f)
            }
        })

        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        menuPopList.addItemDecoration(itemDecor)
        menuPopList.adapter = menuAdapter
        // Focusable and outside-touchable together let a tap outside the popup dismiss it.
        setFocusable(true)
        setTouchable(true)
        setOutsideTouchable(true)
        // Receives the clicked row's position i. The label is looked up in the type-keyed map
        // using that position, and an empty string is passed when the map has no entry.
        menuAdapter.setOnItemClickListener { holder, i ,v ->
            itemSelected?.invoke(i, menuAdapter.getLabels()[i] ?: "")
            BiUploadHelper.getInstance().reportClick(BiEventClick().apply {
                current_page = "本机应用卸载"
                dialog_name = "本机应用筛选条件弹窗"
                button_name = if (i == 1) "使用频率" else "占用空间"
            })
        }
    }

    fun showMenu(anchor: View, filterPosition: Int) {
        menuAdapter.setCurrentType(filterPosition)
        // Every row's colour depends on currentType, so the whole list is rebound.
        menuAdapter.notifyDataSetChanged()
        // Anchored below the view and shifted 12dp to the left.
        super.showAsDropDown(anchor, DimensionUtils.dpToPx(-12), 0)
        BiUploadHelper.getInstance().reportDialogShowEvent(BiEventDialogShow().apply {
            current_page = "本机应用卸载"
            dialog_name = "本机应用筛选条件弹窗"
        })
    }

    class MenuAdapter(context: Context, private var currentType: Int): CommonBaseAdapter<Int>(context, ArrayList(), false) {

        /**
         * Keyed by type code, not by row position.
         */
        private val labels: Map<Int, String> = mutableMapOf<Int, String>().apply {
            put(1, mContext.getString(R.string.usage_frequency))
            put(3, mContext.getString(R.string.occupied_space_title))
        }

        init {
            // Sets the row order: position 0 holds type 1 and position 1 holds type 3.
            setNewData(mutableListOf(1, 3))
        }

        fun setCurrentType(type: Int) {
            currentType = type
        }

        fun getLabels(): Map<Int, String> {
            return labels
        }

        override fun convert(holder: ViewHolder, type: Int, position: Int) {
            val menuText = holder.findView<TextView>(R.id.menu_item)
            val label = labels[type]
            // A type with no label leaves the row unbound, keeping whatever text and colour the
            // view already had.
            if (TextUtils.isEmpty(label)) {
                return
            }
            menuText.setText(label)
            if (currentType == type) {
                menuText.setTextColor(ContextCompat.getColor(mContext, R.color.new_main_color))
            } else {
                menuText.setTextColor(ContextCompat.getColor(mContext, R.color.c1_black))
            }
        }

        override fun getItemLayoutId(): Int = R.layout.item_native_app_menu
    }
}
