/*
 * Shows two linked wheels: the first lists PickerGroup items, and the second lists the children of
 * the group selected in the first. bindData fills the first wheel, applies the requested indexes
 * when they are in range, and loads the matching children. Scrolling the first wheel reloads the
 * second wheel with the new group's children at index 0. firstIndex and secondIndex read the
 * wheels' current positions.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.listerner.PickerGroup
import com.galtenor.kxqp.community.widgets.wheelview.ListWheelAdapter
import com.galtenor.kxqp.community.widgets.wheelview.WheelView

class TwoPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val firstAdapter: ListWheelAdapter
    private val secondAdapter: ListWheelAdapter

    private val firstWheel: WheelView
    private val secondWheel: WheelView

    init {
        inflate(context, R.layout.view_picker_impression_label, this)
        firstWheel = findViewById(R.id.wv_first)
        secondWheel = findViewById(R.id.wv_second)
        firstAdapter = ListWheelAdapter()
        firstWheel.setAdapter(firstAdapter)

        secondAdapter = ListWheelAdapter()
        secondWheel.setAdapter(secondAdapter)

        firstWheel.setOnItemSelectedListener { wheelView, index ->
            Log.e("TwoPickerView", "selected: $index")
            // A non-PickerGroup item gives null, which clears the second wheel's items.
            val first = firstAdapter.getItem(index) as? PickerGroup
            bindChild(first, 0)
        }
    }

    fun bindData(data: List<PickerGroup>?, firstIndex: Int, secondIndex: Int) {
        firstAdapter.setItems(data)
        var first: Int
        // An out-of-range index falls back to group 0 for the children without moving the first
        // wheel; with 3 groups and firstIndex 5, group 0's children are shown.
        if (firstIndex < 0 || firstIndex >= firstAdapter.getItemCount()) {
            first = 0
        } else {
            firstWheel.currentItem = firstIndex
            first = firstIndex
        }
        Log.e("Picker", "bindData: $firstIndex")
        val group = firstAdapter.getItem(first) as? PickerGroup
        bindChild(group, secondIndex)
    }

    private fun bindChild(first: PickerGroup?, selectedIndex: Int) {
        Log.e("Picker", "bindChild: $first-$selectedIndex")
        secondAdapter.setItems(first?.pickerChildren)
        // secondIndex is applied only within the new child count; otherwise the wheel keeps its
        // current position.
        if (selectedIndex >= 0 && selectedIndex < secondAdapter.getItemCount()) {
            secondWheel.currentItem = selectedIndex
        }
    }

    /**
     * Reports the wheel's position directly, not a checked index into the bound data.
     */
    val firstIndex: Int
        get() = firstWheel.currentItem

    val secondIndex: Int
        get() = secondWheel.currentItem
}
