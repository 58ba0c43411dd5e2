package com.galtenor.kxqp.community.widgets.wheelview;

import androidx.annotation.Nullable;

import com.galtenor.kxqp.community.listerner.PickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 以列表为数据的滚轮适配器：PickerItem 显示其名称，其他对象显示 toString；修改 items 后调用 notifyDataChanged
 */
public class ListWheelAdapter implements WheelView.WheelAdapter {
    public final List<Object> items = new ArrayList<>();
    WheelView wheelView;

    public void setItems(@Nullable List<?> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (wheelView != null) {
            wheelView.onDataChanged();
        }
    }

    @Nullable
    public Object getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getText(int position) {
        Object item = getItem(position);
        if (item instanceof PickerItem) {
            return ((PickerItem) item).getPickerName();
        }
        return item == null ? "" : item.toString();
    }
}
