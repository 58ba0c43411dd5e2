package com.galtenor.kxqp.community.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.community.widgets.wheelview.ListWheelAdapter;
import com.galtenor.kxqp.community.widgets.wheelview.WheelView;

import java.util.List;

/**
 * 单列滚轮选择：setItems 设置候选项与选中位置，getChoose 取当前选中的候选项
 */
public class OnePickerView extends FrameLayout {
    private final WheelView wheelView;
    private final ListWheelAdapter adapter = new ListWheelAdapter();

    public OnePickerView(Context context) {
        this(context, null);
    }

    public OnePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheelView = new WheelView(context);
        wheelView.setAdapter(adapter);
        addView(wheelView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * An index outside the list leaves the wheel on its current item.
     */
    public void setItems(@Nullable List<?> items, int index) {
        adapter.setItems(items);
        if (index >= 0 && index < adapter.getItemCount()) {
            wheelView.setCurrentItem(index);
        }
    }

    @Nullable
    public Object getChoose() {
        return adapter.getItem(wheelView.getCurrentItem());
    }
}
