/*
 * Shows a grid of candidate games, lets the user tick the ones to import, and hands the ticked
 * ones to GuideImportManager. The `items` list is passed to the adapter in initId and is also read
 * by the data-set observer, onItemClick and importSelectedGames. initId wires the views and
 * registers the observer. initAfterPresenter then loads the starting list and pre-ticks its first
 * entries. Each toggle notifies the adapter, which makes the observer re-check the import button;
 * the import click trims `items` down to the ticked entries, reports them, imports them and closes
 * the screen.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.ui.make_money.DeepBaseActivity;
import com.galtenor.kxqp.gs.util.StatisticsManager2;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;

public class GuideImportActivity extends DeepBaseActivity implements AdapterView.OnItemClickListener, GuideImportContract.GuideImportView {

    private GridView gridView;
    private Button importButton;
    private List<GuideItem> items = new ArrayList<>();
    private GuideAdapter adapter;
    private boolean imported = false;
    /**
     * Runs on every adapter change notification and enables the import button only while at least
     * one entry in `items` is ticked. An empty list leaves the button disabled.
     */
    private DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            boolean selected = false;
            for (GuideItem item : items) {
                if (item.selected) {
                    selected = true;
                    break;
                }
            }
            importButton.setEnabled(selected);
        }

        @Override
        public void onInvalidated() {

        }
    };

    @Override
    public void onClick(int tag) {
        // The tags come from findIdAndSetTag in initId: 0 is the back view (skip) and 1 is the
        // import button.
        switch (tag) {
            case 0:
                StatisticsManager2.getInstance().reportEvent(mContext, 36000, 2, "点击跳过");
                finish();
                break;
            case 1:
                StatisticsManager2.getInstance().reportEvent(mContext, 36000, 1, "点击一键导入");
                importSelectedGames();
                break;
        }
    }

    private void importSelectedGames() {
        // Once an import has run, later clicks do nothing, so a repeated click before finish()
        // takes effect cannot import twice.
        if (imported) {
            return;
        }
        // Removing through the iterator trims `items` in place without a
        // ConcurrentModificationException. Example: [A ticked, B unticked, C ticked] leaves items
        // = [A, C] and selectedJson = [A.json, C.json].
        ListIterator<GuideItem> iterator = items.listIterator();
        JSONArray selectedJson = new JSONArray();
        while (iterator.hasNext()) {
            GuideItem guideItem = iterator.next();
            if (!guideItem.selected) {
                iterator.remove();
            } else {
                selectedJson.put(guideItem.json);
            }
        }
        StatisticsManager2.getInstance().reportEvent(mContext, 36000, 3, "选择的游戏列表", selectedJson.toString());
        // The manager receives the trimmed list, so only ticked games are imported.
        GuideImportManager.getInstance(mContext).importGames(items);
        imported = true;
        finish();
    }

    @Override
    public String getLayoutName() {
        return "activity_guide_import";
    }

    @Override
    public BasePresenter initPresenter() {
        return createPresenter();
    }

    public GuideImportContract.GuideImportPresenter createPresenter() {
        return new GuideImportPresenterImpl(mContext, this);
    }

    @Override
    protected void initId() {
        gridView = (GridView) findId("grid_view");
        TextView tvDesc = (TextView) findId("tv_desc");
        // These tags must match the cases in onClick.
        importButton = (Button) findIdAndSetTag("btn_import", 1);
        View back = findIdAndSetTag("back", 0);
        back.setOnClickListener(this);
        importButton.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        adapter = new GuideAdapter(mContext, items);
        // The observer is registered here, before initAfterPresenter loads the list, so the
        // adapter's later change notifications reach the button check.
        adapter.registerDataSetObserver(adapterObserver);
        gridView.setAdapter(adapter);

        if (GSUtil.showGuideImportDesc(mContext)) {
            tvDesc.setText(ResourceUtil2.getString(mContext, "guide_import_title_desc"));
        }
        if (GSUtil.isNewStyle(mContext)){
            tvDesc.setTextColor(Color.parseColor("#333333"));
        }

        if (ThemeColors.isNewStore(mContext)) {
            if (importButton != null) {
                ThemeColors.setButtonBackground(importButton, ResourceUtil2.getDrawable(mContext, "btn_select_22_selector_new_store"));
            }
            if (back != null) {
                back.setBackgroundColor(ThemeColors.mainColor);
            }
        }
    }

    @Override
    protected void initAfterPresenter() {
        super.initAfterPresenter();
        loadInitialList();
    }

    private void loadInitialList() {
        // The "appList" extra may be absent or empty, and in that case the manager's candidate
        // list is used instead.
        List<GuideItem> list = (List<GuideItem>) getIntent().getSerializableExtra("appList");
        if (ListUtil.isEmpty(list)) {
            list = GuideImportManager.getInstance(mContext).getCandidateList();
        }
        if (!ListUtil.isEmpty(list)) {
            // 默认勾选前几个。
            int maxPosition = GSUtil.isNewStyle(mContext) ? 8 : 4;
            // Ticks at most the first maxPosition entries. Example: a 3-entry list in new style
            // (max 8) ticks i = 0..2, then i = 3 exceeds size-1 = 2 and the loop breaks.
            for (int i = 0; i < maxPosition; i++) {
                if (i <= list.size() - 1) {
                    list.get(i).selected = true;
                } else {
                    break;
                }
            }
            adapter.setData(list);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Tracker.onItemClick(adapterView, view, position, id);
        // `position` indexes `items`, so this relies on the adapter showing that same list.
        GuideItem guideItem = items.get(position);
        guideItem.selected = !guideItem.selected;
        // The notify both redraws the grid and triggers adapterObserver, which updates the import
        // button's enabled state.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager singleton and detaches the observer that was registered in initId.
        GuideImportManager.getInstance(mContext).release();
        if (adapter != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }
    }
}
