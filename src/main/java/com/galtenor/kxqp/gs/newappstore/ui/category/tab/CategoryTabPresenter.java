/*
 * Wires a vertical RecyclerView of category tabs to a TabAdapter and a CategoryTabLoader.
 * Construction builds the list and starts the first load. Each result goes into the adapter and is
 * reported to the listener as whether any tabs exist, and the same listener receives tab
 * selections through the adapter.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category.tab;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.List;

public class CategoryTabPresenter implements CategoryTabLoader.TabsCallback {

    private Context context;
    private CategoryTabLoader loader;
    private TabAdapter adapter;
    private boolean loading;
    CategoryTabListener callback;

    public CategoryTabPresenter(Context context, RecyclerView view, CategoryTabListener callback) {
        this.context = context;
        // Must be assigned before setupRecycler, which passes callback to the adapter.
        this.callback = callback;
        setupRecycler(context, view);
    }

    private void setupRecycler(Context context, RecyclerView view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        adapter = new TabAdapter(callback);
        view.setLayoutManager(layoutManager);
        view.setAdapter(adapter);
        loader = new CategoryTabLoader();
        // This first load does not set the loading flag; only load() sets it.
        loader.loadTabs(context, this);
    }

    @Override
    public void onTabsLoaded(List<AppCategory2> items) {
        // Arrives on the main thread, as the loader posts it there. Clearing the flag lets load()
        // fetch again.
        loading = false;
        // A null or empty result leaves the adapter's current tabs in place, yet the listener
        // still hears hasData false.
        adapter.setItems(items);
        callback.onContentChanged(!ListUtil.isEmpty(items));
    }

    public void load() {
        // Ignores calls while a load() request is still pending.
        if (loading) {
            return;
        }
        loading = true;
        loader.loadTabs(context, this);
    }

    public void selectTab(String category) {
        adapter.selectTabByName(category);
    }

    public interface CategoryTabListener{

        void onTabSelected(AppCategory2 tab);

        boolean isBusy();

        void onContentChanged(boolean hasData);

    }

}
