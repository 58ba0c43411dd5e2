/*
 * Builds plugin card data from the bundled JSON asset and reports it synchronously to a callback.
 * load reads and parses the asset, fills each item's display title, then calls back, passing null
 * when nothing was read or parsed.
 */
package com.galtenor.kxqp.gs.ui.component.plugin;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginBean;
import com.galtenor.kxqp.gs.ui.component.plugin.bean.PluginItemBean;
import com.galtenor.kxqp.gs.util.SwitchConfig;

import java.util.List;

public class PluginConfigLoader {
    public void load(Context context, Callback callback) {
        String configText = AssetJsonReader.readAssetText(context, "config/op_plugin_download_config.json");
        PluginBean pluginBean = null;
        if (configText != null) {
            pluginBean = JSON.parseObject(configText, PluginBean.class);
        }
        if (pluginBean != null) {
            applyTitles(context, pluginBean.items);
        }
        if (callback != null) {
            callback.onConfigLoaded(pluginBean);
        }
    }

    public void applyTitles(Context context, List<PluginItemBean> items) {
        if (items == null) {
            return;
        }
        // SwitchConfig is read once per call; when enabled every item shows switcherTitle,
        // otherwise unswitcherTitle, overwriting any earlier title.
        boolean isOpEnabled = SwitchConfig.getInstance(context).isSwitcherEnabled();
        for (PluginItemBean itemBean : items) {
            itemBean.title = isOpEnabled ? itemBean.switcherTitle : itemBean.unswitcherTitle;
        }
    }

    public interface Callback {
        void onConfigLoaded(PluginBean pluginBean);
    }
}
