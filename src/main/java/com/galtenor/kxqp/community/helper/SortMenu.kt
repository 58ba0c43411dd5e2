/*
 * Shows a sort picker in an OptionsPopup below an anchor and reports the chosen label's position
 * back through selectSort. Its items are built once from the view model's sort labels. The popup
 * exists only when a non-null Activity is given; without it, or without labels, show does nothing.
 */
package com.galtenor.kxqp.community.helper

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.galtenor.kxqp.community.vm.AbsSortViewModel
import com.galtenor.kxqp.community.widgets.dialog.OptionsPopup
import com.galtenor.kxqp.community.widgets.dialog.OptionsPopup.PopupItem

class SortMenu(
    act: Activity?,
    private val viewModel: AbsSortViewModel?
) {
    private val backgroundColor by lazy(LazyThreadSafetyMode.NONE) {
        Color.parseColor("#F6F7F9")
    }

    private var options: MutableList<PopupItem>? = null
    private var dialog: OptionsPopup? = null

    private val color: Int get() = backgroundColor

    init {
        act?.let { OptionsPopup(it) }?.also { dialog = it }
    }

    private fun buildOptions(): MutableList<PopupItem>? {
        // Options are built only on the first successful call, so later label changes are not
        // picked up. A null or empty label list leaves options null, so the next call tries again.
        if (options == null) {
            val data = viewModel?.getSortLabels()?.value
            if (data.isNullOrEmpty()) return null

            options = ArrayList<PopupItem>()
            for (item in data) {
                if (TextUtils.isEmpty(item)) continue
                options?.add(PopupItem(item, Color.BLACK) {
                    onOptionSelected(item)
                })
            }
        }
        return options
    }

    private fun onOptionSelected(item: String) {
        if (TextUtils.isEmpty(item)) return

        val data = viewModel?.getSortLabels()?.value
        if (data.isNullOrEmpty()) return

        // The index is taken from the full label list, empty labels included. For example, labels
        // ["Hot", "", "New"] give two items, and picking "New" calls selectSort(2).
        viewModel?.selectSort(data.indexOf(item))
    }

    fun show(
        anchor: View,
    ) {
        val items = buildOptions() ?: return
        if (items.isEmpty() || dialog == null) return
        // The selection is left as is when no sort type or index is available, which falls back to
        // -1.
        val selectedValue = viewModel?.getSortType()?.value?.index ?: -1
        if (selectedValue >= 0) {
            dialog?.setSelectedIndex(selectedValue)
        }
        dialog?.apply {
            setSelectedColor(color)
            setItems(items)
            showBelow(anchor)
        }

    }


}
