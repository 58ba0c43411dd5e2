/*
 * Card showing category tags in a four-column grid and, below them, a horizontal list of apps for
 * the selected tag. onShow with a LazyLoadFragment binds the views and asks CategoryAppLoader for
 * categories; the loader's callbacks fill the tag and app adapters. Both adapters send clicks back
 * to onClick, which dispatches on the view's tag: a category starts an app load, and an app is
 * reported to CategoryClickHelper. setDisposable must run before onShow, because the loader and
 * the app adapter take the disposable held at bind time.
 */
package com.galtenor.kxqp.gs.ui.component.category;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.newappstore.Bean.AppCategory2;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.common.widget.TrackCardView;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;
import com.galtenor.kxqp.gs.view.progressbar.ProgressWheel;
import com.zero.support.recycler.divider.GridItemDecoration;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class CategoryCard extends TrackCardView implements ComponentCard, View.OnClickListener,
        CategoryAppLoader.LoadCallback {

    private CategoryTagAdapter tagAdapter;
    private CategoryAppAdapter appAdapter;

    private RecyclerView tagRecycler;
    private RecyclerView appRecycler;
    private CategoryAppLoader presenter;
    private CompositeDisposable disposables;
    private CategoryClickHelper listener;
    private ProgressWheel loadingWheel;

    public CategoryCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs on every onShow: adapters, loader and click helper are recreated and categories
     * reloaded. The item decoration is added only once, thanks to the count check.
     */
    private void bindViews(LazyLoadFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        //view binding
        View titleContainer = findViewById(R.id.op_category_header_more);
        tagRecycler = this.findViewById(R.id.op_category_tag_recycler);
        appRecycler = this.findViewById(R.id.op_category_app_recycler);
        loadingWheel = findViewById(R.id.op_category_app_loading);
        titleContainer.setVisibility(INVISIBLE);
        //data binding
        listener = new CategoryClickHelper(activity);

        // Vertical scrolling is disabled so the grid never scrolls inside the page; its height is
        // set by adjustTagHeight instead.
        LinearLayoutManager tagLayoutManager = new GridLayoutManager(activity,4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        // This 12 dp gap must match the spacing adjustTagHeight adds between rows, or the computed
        // height will be off.
        int spaceInPx = DensityUtil.dpToPx(activity,12);
        if (tagRecycler.getItemDecorationCount() == 0) {
            tagRecycler.addItemDecoration(new GridItemDecoration(4, spaceInPx, false));
        }
        tagRecycler.setLayoutManager(tagLayoutManager);
        tagAdapter = new CategoryTagAdapter(activity, this);
        tagRecycler.setAdapter(tagAdapter);

        LinearLayoutManager topLayoutManager = new LinearLayoutManager(
                activity, LinearLayoutManager.HORIZONTAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        appRecycler.setLayoutManager(topLayoutManager);
        appAdapter = new CategoryAppAdapter(activity, fragment.getViewTrackerRxBus(), disposables, this);
        appRecycler.setAdapter(appAdapter);

        //load tags
        presenter = new CategoryAppLoader(activity, disposables);
        presenter.loadCategories(activity,this);
    }

    @Override
    public void onShow(Fragment fragment) {
        // Other fragment types leave the card unbound, so its adapters stay null.
        if(fragment instanceof LazyLoadFragment){
            bindViews((LazyLoadFragment) fragment);
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onHide(Fragment fragment) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRefresh3() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onRemove() {
        setVisibility(GONE);
    }

    @Override
    public String getType() {
        return "category";
    }

    @Override
    public void setDisposable(CompositeDisposable compositeDisposable) {
        this.disposables = compositeDisposable;
    }

    @Override
    public void onCategoriesLoaded(List<AppCategory2> data) {
        // The card is hidden only when the new list is empty and no tags are shown yet. An empty
        // list after earlier tags clears them but keeps the card visible.
        if (ListUtil.isEmpty(data) && tagAdapter.getItemCount() <= 0) {
            setVisibility(GONE);
            return;
        }
        if (this.getVisibility() != VISIBLE) {
            this.setVisibility(VISIBLE);
        }
        tagAdapter.setTags(data);
        // The height is fixed once the grid has laid out its new items.
        scheduleHeightAdjust();
    }

    @Override
    public void onAppsLoaded(List<GaltenorAppInfo> data) {
        // The category label comes from whichever tag is selected when the result arrives.
        AppCategory2 selected = tagAdapter.getSelectedTag();
        appAdapter.setData(selected, data);
        // Starts each new list at its first app.
        appRecycler.scrollToPosition(0);
        if (loadingWheel.getVisibility() != View.GONE) {
            loadingWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        Object tag = view.getTag();
        // Checks tag views first, then the header by id, then app items. The header path opens the
        // selected category when it has a non-empty id, and the generic more page otherwise.
        if (tag instanceof AppCategory2) {
            onTagSelected((AppCategory2) tag);
        } else if (view.getId() == R.id.op_category_header_more) {
            if (tagAdapter != null) {
                AppCategory2 selectedTag = tagAdapter.getSelectedTag();
                if (selectedTag != null && !TextUtils.isEmpty(selectedTag.categoryId)) {
                    listener.onMoreClickCategory(selectedTag.categoryId);
                    return;
                }
            }
            listener.onMoreClick();
        } else if (tag instanceof GaltenorAppInfo) {
            GaltenorAppInfo galtenorAppInfo = (GaltenorAppInfo) tag;
            // The position is -1 when the app is no longer in the adapter's list.
            int position = appAdapter.getPosition(galtenorAppInfo);
            listener.onTodayRecommendClick(position, galtenorAppInfo);
        }
    }

    private void onTagSelected(AppCategory2 selected) {
        // The wheel is hidden again only by onAppsLoaded.
        loadingWheel.setVisibility(VISIBLE);
        tagAdapter.selectTag(selected);
        presenter.loadApps(selected, this);
    }

    private void scheduleHeightAdjust() {
        ViewTreeObserver observer = tagRecycler.getViewTreeObserver();
        // A dead observer throws on add or remove, so it is checked both here and inside the
        // callback.
        if (!observer.isAlive()) {
            return;
        }
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!observer.isAlive()) {
                    return true;
                }
                try {
                    adjustTagHeight(tagRecycler);
                } catch (Exception e) {
                    Log.d("CardFrameLayout", "failed in onPreDraw : " + e.getMessage());
                }
                // Removes itself after the first pass, so the height is computed once per category
                // load; returning true lets the frame draw.
                observer.removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    private void adjustTagHeight(RecyclerView tagRecycler) {
        // The height comes from the first laid-out child, so nothing changes before the grid has a
        // child of non-zero height.
        if (tagRecycler.getChildCount() <= 0) return;
        View childAt = tagRecycler.getChildAt(0);
        int childHeight = childAt.getHeight();
        if (childHeight <= 0) return;
        int count = tagAdapter.getItemCount();
        // Rows are the tag count divided by four, rounded up. For example, 10 tags with 40 px rows
        // and a 36 px gap give 3 rows and 40*3 + 36*2 = 192 px.
        int rows = count / 4 + (count % 4 > 0 ? 1 : 0);
        int spaceInPx = DensityUtil.dpToPx(this.getContext(),12);
        int height = childHeight* rows + spaceInPx * (rows - 1);
        tagRecycler.getLayoutParams().height = height;
    }

}
