/*
 * Card view that shows a plugin list under a header with a title, red dot, retry button and switch
 * text. Its views are found in onFinishInflate, where a non-scrolling vertical list is bound to a
 * PluginAdapter. When the card is shown inside a LazyLoadFragment it builds a PluginConfigLoader,
 * which calls back onConfigLoaded to fill the header and rows. Other code then works with the card
 * through getters and item methods that delegate to the adapter.
 */
package com.galtenor.kxqp.gs.ui.component.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.ComponentCard;
import com.galtenor.kxqp.gs.ui.component.common.widget.TrackCardView;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginBean;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginHeaderBean;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginItemBean;
import com.galtenor.kxqp.gs.view.other.SwitchTextView;
import com.galtenor.kxqp.task.store.common.LazyLoadFragment;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class PluginCard extends TrackCardView implements ComponentCard, PluginConfigLoader.Callback {

    public PluginBean pluginBean;
    private View redDot;
    private TextView retryButton;
    private SwitchTextView switchText;
    private TextView cardTitle;
    private RecyclerView recycler;
    private PluginAdapter adapter;
    private PluginConfigLoader loader;
    private Context context;

    public PluginCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        cardTitle = findViewById(R.id.op_plugin_download_header_title);
        redDot = findViewById(R.id.op_plugin_download_header_reddot);
        retryButton = findViewById(R.id.op_plugin_download_header_retry);
        switchText = findViewById(R.id.op_plugin_download_header_switcher);

        recycler = findViewById(R.id.op_plugin_download_recycler);
        Context context = getContext();
        // Vertical scrolling is turned off so the rows do not scroll inside the card.
        RecyclerView.LayoutManager llm = new LinearLayoutManager(context, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recycler.setLayoutManager(llm);
        adapter = new PluginAdapter(context);
        recycler.setAdapter(adapter);
    }

    private void loadConfig(LazyLoadFragment fragment) {
        // The fragment's context is kept because reloadItems passes it back to the loader later.
        this.context = fragment.getContext();
        // A new loader is made on every onShow, so each show re-reads the config and replaces the
        // rows.
        loader = new PluginConfigLoader();
        loader.load(context, this);
    }

    @Override
    public void setDisposable(CompositeDisposable disposable) {

    }

    @Override
    public void onShow(Fragment fragment) {
        if (fragment instanceof LazyLoadFragment) {
            loadConfig((LazyLoadFragment) fragment);
        }
    }

    @Override
    public void onHide(Fragment fragment) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRemove() {
        setVisibility(GONE);
    }

    @Override
    public String getType() {
        return "plugin";
    }

    @Override
    public void onRefresh3() {
        setVisibility(VISIBLE);
    }

    @Override
    public void onConfigLoaded(PluginBean pluginBean) {
        // The loader passes null when no config was read or parsed; the card then stays as it was.
        if (pluginBean == null) {
            return;
        }
        this.pluginBean = pluginBean;
        bindHeader(pluginBean.headerBean);
        adapter.setItems(pluginBean.items);
    }

    private void bindHeader(PluginHeaderBean headerBean) {
        if (headerBean == null) {
            return;
        }
        // Each header view is written only when its value differs from the bean; an empty title
        // keeps the current text.
        if (!TextUtils.isEmpty(headerBean.title) && !headerBean.title.equals(cardTitle.getText())) {
            cardTitle.setText(headerBean.title);
        }
        if (headerBean.switchState != switchText.getState()) {
            switchText.setState(headerBean.switchState);
        }

        // showRedDot false uses GONE, which removes the dot from layout rather than only hiding
        // it.
        int visibility = headerBean.showRedDot ? VISIBLE : GONE;
        if (redDot.getVisibility() != visibility) {
            redDot.setVisibility(visibility);
        }
    }

    /**
     * Goes straight to onConfigLoaded without the loader, so titles are not picked from the
     * switcher titles here; the beans are shown as given.
     */
    public void setData(PluginBean pluginBean) {
        onConfigLoaded(pluginBean);
    }

    /**
     * Needs onShow to have run first, since loader and context are only set there; re-picks each
     * title and rebinds all rows.
     */
    public void reloadItems() {
        loader.applyTitles(context, adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    public PluginItemBean getItem(int id) {
        return adapter.findItemById(id);
    }

    public void refreshItem(PluginItemBean itemBean) {
        adapter.refreshItem(itemBean);
    }

    public void setSwitcherState(int state) {
        adapter.setSwitcherState(state);
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public TextView getCardTitleView() {
        return cardTitle;
    }

    public View getRedDotView() {
        return redDot;
    }

    public SwitchTextView getSwitchTextView() {
        return switchText;
    }

    public TextView getRetryButton() {
        return retryButton;
    }

    public int[][] getProgressList() {
        return adapter.getProgressValues();
    }

    public List<Integer> getDownSwitcherState() {
        return adapter.getSwitcherStates();
    }
}
