/*
 * Base for cards that the container engine builds and binds; it is not a Fragment itself, but
 * keeps the host Fragment and the engine passed to its setters for subclasses to use. Subclasses
 * build their view in createView, fill it in bindView and name themselves through getType.
 */
package com.galtenor.kxqp.gs.ui.container.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.ui.container.ContainerEngine;

public abstract class BaseCardFragment {

    protected Fragment fragment;

    protected ContainerEngine engine;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setEngine(ContainerEngine engine) {
        this.engine = engine;
    }

    /**
     * Returns the host's PageDes only when the host is a BaseLazyFragment; a null or other host
     * gets a new empty PageDes.
     */
    public PageDes getPageDes() {
        if (fragment instanceof BaseLazyFragment) {
            BaseLazyFragment baseLazyFragment = (BaseLazyFragment) fragment;
            return baseLazyFragment.getPageDes();
        } else {
            return new PageDes();
        }
    }

    public abstract View createView(ViewGroup parent, LayoutInflater inflater);

    public abstract void bindView(View view, JSONObject data, int position);

    public void onVisible(boolean visible) {

    }

    public abstract String getType();
}
