/*
 * Base for RecyclerView adapters whose rows use the shared ViewHolder, carrying a replaceable
 * PageDes that starts as a fresh instance.
 */
package com.galtenor.kxqp.gs.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;

public abstract class BaseExposureAdapter extends RecyclerView.Adapter<ViewHolder> {

    public PageDes pageDes = new PageDes();

    public void setPageDes(PageDes pageDes) {
        this.pageDes=pageDes;
    }
}
