/*
 * Shows two wheels inflated from one layout, each fed by its own ListWheelAdapter. Callers load
 * both lists and their starting positions with setOptions, may move the wheels later with
 * setCurrentItems, and read the selection back through getFirstChoose and getSecondChoose, which
 * resolve each wheel's current index through its adapter. setOptions refills the adapters'
 * existing item lists in place instead of replacing the adapters.
 */
package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.community.widgets.wheelview.ListWheelAdapter;
import com.galtenor.kxqp.community.widgets.wheelview.WheelView;

import java.util.List;

/**
 * 选择印象标签
 */
public class PickerImpressionLabelLayout extends ConstraintLayout {
    private WheelView firstWheel;
    private WheelView secondWheel;
    private ListWheelAdapter firstAdapter;
    private ListWheelAdapter secondAdapter;

    public PickerImpressionLabelLayout(@NonNull Context context) {
        this(context, null);
    }

    public PickerImpressionLabelLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerImpressionLabelLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        final View root = inflate(context, R.layout.view_picker_impression_label, this);

        this.firstWheel = root.findViewById(R.id.wv_first);
        this.secondWheel = root.findViewById(R.id.wv_second);
        firstAdapter = new ListWheelAdapter();
        secondAdapter = new ListWheelAdapter();
        this.firstWheel.setAdapter(firstAdapter);
        this.secondWheel.setAdapter(secondAdapter);
    }

    /**
     * 设置候选项
     */
    public void setOptions(List<?> firstOptions, int firstSelected, List<?> secondOptions, int secondSelected) {
        // The list is cleared even when firstOptions is null or empty, so such input leaves the
        // first wheel with no items.
        this.firstAdapter.items.clear();
        if (firstOptions != null && !firstOptions.isEmpty()) {
            this.firstAdapter.items.addAll(firstOptions);
        }
        // The adapter is notified before the selection is set; a negative index leaves the wheel's
        // position as it was.
        this.firstAdapter.notifyDataChanged();

        // Only negative indexes are skipped here; unlike setCurrentItems, this path does not check
        // the index against the list size.
        if (firstSelected >= 0) {
            this.firstWheel.setCurrentItem(firstSelected);
        }

        this.secondAdapter.items.clear();
        if (secondOptions != null && !secondOptions.isEmpty()) {
            this.secondAdapter.items.addAll(secondOptions);
        }
        this.secondAdapter.notifyDataChanged();

        if (secondSelected >= 0) {
            this.secondWheel.setCurrentItem(secondSelected);
        }
    }

    /**
     * 设置当前选中的项目
     */
    public void setCurrentItems(int firstSelected, int secondSelected) {
        // Each wheel moves on its own, and only when its index lies in [0, size); with three
        // items, 3 or -1 leave that wheel unchanged while the other wheel may still move.
        if (firstAdapter.items != null
                && firstSelected >= 0 && firstSelected < firstAdapter.items.size()) {
            this.firstWheel.setCurrentItem(firstSelected);
        }
        if (secondAdapter.items != null
                && secondSelected >= 0 && secondSelected < secondAdapter.items.size()) {
            this.secondWheel.setCurrentItem(secondSelected);
        }
    }

    /**
     * 当前的第一项
     */
    @Nullable
    public Object getFirstChoose() {
        // The wheel's current index is resolved through the adapter, so the result reflects
        // whatever setOptions last loaded.
        return this.firstAdapter.getItem(this.firstWheel.getCurrentItem());
    }

    /**
     * 当前的第二项
     */
    @Nullable
    public Object getSecondChoose() {
        return this.secondAdapter.getItem(this.secondWheel.getCurrentItem());
    }
}
