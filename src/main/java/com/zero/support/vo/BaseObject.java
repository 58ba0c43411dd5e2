/*
 * Base recycler item that is observable for data binding and handles clicks. Item clicks and long
 * clicks coming from an ItemViewHolder are forwarded to the View listener methods, so a subclass
 * overrides onClick or onLongClick once for both paths.
 */
package com.zero.support.vo;

import android.view.View;

import androidx.databinding.BaseObservable;
import androidx.databinding.ObservableBoolean;

import com.bytedance.applog.tracker.Tracker;
import com.zero.support.recycler.ItemViewHolder;
import com.zero.support.recycler.RecyclerItem;

/**
 * 需要在onClickListener中自定义点击方法
 * 长按需要在onLongClickListener中自定义方法
 */
public class BaseObject extends BaseObservable implements View.OnClickListener, View.OnLongClickListener, RecyclerItem {

    /**
     * Per-item UI flags for data binding; transient keeps them out of serialization. Only selected
     * has accessors here; enabled starts true and the others start false.
     */
    private final transient ObservableBoolean selected=new ObservableBoolean();
    private final transient ObservableBoolean expanded=new ObservableBoolean();
    private final transient ObservableBoolean visible=new ObservableBoolean();
    private final transient ObservableBoolean enabled=new ObservableBoolean(true);
    private final transient ObservableBoolean focused=new ObservableBoolean();

    private final transient ObservableBoolean loading=new ObservableBoolean();

    public boolean isSelected(){return selected.get();}

    /**
     * Returns the live observable so a layout can bind to it and refresh whenever setSelected
     * runs.
     */
    public ObservableBoolean getSelectedObservable(){return selected;}

    public void setSelected(boolean value){
        this.selected.set(value);
    }






    /**
     * Sends recycler item clicks to the View click method, so a single onClick override handles
     * both.
     */
    @Override
    public void onItemClick(View v, ItemViewHolder holder){
       onClick(v);
    }

    @Override
    public boolean onItemLongClick(View v, ItemViewHolder holder){
       return onLongClick(v);
    }

    /**
     * Reports the click to the Tracker; an override that does not call super drops that report.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
    }


    /**
     * Returns false so a long press is not consumed unless a subclass handles it.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
