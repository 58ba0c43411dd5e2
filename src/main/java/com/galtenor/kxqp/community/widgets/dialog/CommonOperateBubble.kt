/*
 * PopupWindow that lists text options in a RecyclerView, each option with its own colour and
 * Runnable. Callers configure it through chained setters that each return the bubble, then call
 * setOptions, whose notifyDataSetChanged rebinds the list. The adapter reads the bubble's fields
 * only when it creates or binds a row. Text size, padding and minimum width are read when a row is
 * created, while the selected index, background and text colour are read on each bind. Tapping a
 * row runs that option's action and dismisses the popup.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.databinding.BubbleCommonOperateBinding
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils

class CommonOperateBubble
/*
    初始化特定的显示样式
     */
constructor(context: Context) : PopupWindow(context) {
    private val binding: BubbleCommonOperateBinding = BubbleCommonOperateBinding.inflate(LayoutInflater.from(context))
    private val adapter: OptionAdapter = OptionAdapter()
    private val options: ArrayList<OperateOption> = ArrayList()
    // -1 matches no adapter position, so by default no row is highlighted.
    private var selectedIndex = -1
    private var selectedBackground: Drawable? = null
    private var selectedBackgroundColor = 0
    private var selectedTextColor = 0

    /*
    非点击操作项的字体大小
     */
    private var textSize = 12f

    /*
    每个按钮的内间距
     */
    private var padding = 8f

    /*
    菜单的最小宽度
     */
    private var minWidth = 72f

    init {
        contentView = binding.bubbleRoot
        // Transparent background with a 6 dp inset on the right, so the popup draws no frame of
        // its own.
        setBackgroundDrawable(InsetDrawable(ColorDrawable(Color.TRANSPARENT), 0, 0, DisplayUtils.dpToPx(6f), 0))
        // With both flags set, a touch outside the popup or the back key dismisses it.
        isFocusable = true
        isOutsideTouchable = true
        update()
        val recyclerView = binding.rvOperate
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    // Takes effect on the next bind, such as the one setOptions triggers; an index outside the
    // list highlights nothing.
    fun setSelectedIndex(index: Int): CommonOperateBubble {
        selectedIndex = index
        return this
    }

    fun setSelectedBackground(drawable: Drawable?): CommonOperateBubble {
        selectedBackground = drawable
        return this
    }

    fun setSelectedTextColor(color: Int): CommonOperateBubble {
        selectedTextColor = color
        return this
    }

    fun setTextSize(size: Float): CommonOperateBubble {
        textSize = size
        return this
    }

    fun setMinWidth(width: Float): CommonOperateBubble {
        minWidth = width
        return this
    }

    // A null list keeps the current options but still refreshes, which rebinds rows with any newly
    // set selection or colours.
    fun setOptions(list: List<OperateOption>?): CommonOperateBubble {
        if (null != list) {
            options.clear()
            options.addAll(list)
        }
        adapter.notifyDataSetChanged()
        return this
    }

    inner class OptionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        fun getOption(position: Int): OperateOption? {
            // Any position out of range gives null instead of throwing, including the -1
            // adapterPosition a holder reports while it is not bound; bind then skips the row and
            // a click runs nothing.
            return if (position >= 0 && position < options.size) options[position] else null
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createOptionViewHolder(parent, viewType)
        }

        fun createOptionViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val textView = TextView(parent.context)
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.gravity = Gravity.CENTER
            // The single-float setTextSize uses sp, and padding and minWidth are converted from
            // dp, all when the row is created.
            textView.setTextSize(textSize)
            val p = DisplayUtils.dpToPx(padding)
            textView.setPadding(p, p, p, p)
            textView.minWidth = DisplayUtils.dpToPx(minWidth)
            return OptionViewHolder(textView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindOption(holder as OptionViewHolder, position)
        }

        fun bindOption(holder: OptionViewHolder, position: Int) {
            holder.bind(position)
            // A drawable takes priority over a colour. Unselected rows are set to null, so a
            // recycled holder doesn't keep an earlier highlight.
            if (null != selectedBackground) {
                holder.itemView.background = if (position == selectedIndex) selectedBackground else null
            } else if (selectedBackgroundColor != 0) {
                holder.itemView.setBackgroundColor(if (position == selectedIndex) selectedBackgroundColor else Color.TRANSPARENT)
            }
        }

        override fun getItemCount(): Int {
            return options.size
        }

        inner class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
            private val label: TextView = itemView as TextView

            fun bind(position: Int) {
                val option = getOption(position)
                if (option != null) {
                    label.text = option.name
                    // 0 counts as unset, so the selected row falls back to the option's own colour
                    // unless a non-zero colour was given.
                    if (position == selectedIndex && selectedTextColor != 0) {
                        label.setTextColor(selectedTextColor)
                    } else {
                        label.setTextColor(option.textColor)
                    }
                }
            }

            override fun onClick(v: View) {
                Tracker.onClick(v)
                if (ClickGuard.isFastClick(v)) {
                    return
                }
                // The position is read at click time, so the option matches where the row
                // currently sits in the list.
                val option = getOption(adapterPosition)
                option?.action?.run()
                // The popup is dismissed after every accepted tap, even when no option is found.
                dismiss()
            }

            init {
                itemView.setOnClickListener(this)
            }
        }
    }

    /*
    用于设置操作项的内容
     */
    class OperateOption(val name: String, val textColor: Int, val action: Runnable)
}
