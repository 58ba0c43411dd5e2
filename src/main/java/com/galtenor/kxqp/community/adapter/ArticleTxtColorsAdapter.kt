/*
 * Shows the colour choices for post text as a single-select row of ColorView swatches. setColors
 * replaces the list of colour strings, and selectedPosition marks the one checked swatch, starting
 * at the first. A tap first moves the selection and then reports the index and colour string to
 * clickListener. A fast repeated tap, as judged by ClickGuard, is ignored.
 */
package com.galtenor.kxqp.community.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.widgets.ColorView

/**
 * Desc：发帖文字颜色
 */
class ArticleTxtColorsAdapter : RecyclerView.Adapter<ArticleTxtColorsAdapter.TxtColorViewHolder>() {

    private var colors: List<String>? = null
    /**
     * Index of the checked swatch; it is kept across setColors, so a shorter new list can leave it
     * past the end.
     */
    private var selectedPosition = 0
    var clickListener: OnItemClickListener2<String>? = null

    fun setColors(colors: List<String>?) {
        this.colors = colors
        notifyDataSetChanged()
    }

    /**
     * 切换选中位置，刷新旧位置和新位置
     */
    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) return
        val old = selectedPosition
        selectedPosition = position
        // Only the two affected rows are rebound; moving from 0 to 3 refreshes rows 0 and 3. The
        // range checks skip an index that no longer exists, such as -1 or one past a shrunk list.
        if (old in 0 until itemCount) notifyItemChanged(old)
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TxtColorViewHolder {
        return TxtColorViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_article_txt_colors, parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: TxtColorViewHolder, position: Int) {
        holder.bind(getColor(position), selectedPosition == position)
    }

    override fun getItemCount() = colors?.size ?: 0

    private fun getColor(position: Int) = colors?.get(position)

    inner class TxtColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val colorView: ColorView = itemView.findViewById(R.id.v_color)

        init {
            itemView.setOnClickListener {
                if (ClickGuard.isFastClick(it)) return@setOnClickListener
                val position = adapterPosition
                if (position >= 0) {
                    setSelectedPosition(position)
                    clickListener?.onClick(position, getColor(position))
                }
            }
        }

        fun bind(color: String?, selected: Boolean) {
            // A null or empty string falls back to the default colour; any other string must be in
            // a form Color.parseColor accepts, since it throws otherwise.
            colorView.color = Color.parseColor(if (color.isNullOrEmpty()) "#333333" else color)
            colorView.checked = selected
        }
    }
}
