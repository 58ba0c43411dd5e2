/*
 * Binds an input type T to a result list of RecyclerItem through ResourceViewModel.
 */
package com.zero.support.recycler.tools;

import com.zero.support.app.ResourceViewModel;
import com.zero.support.recycler.RecyclerItem;

import java.util.List;

public abstract class ListViewModel<T> extends ResourceViewModel<T, List<RecyclerItem>> {
}
