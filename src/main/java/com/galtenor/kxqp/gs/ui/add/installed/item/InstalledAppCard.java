/*
 * Card for one installed app in the import list. It binds the AddGameBean stored under
 * "addGameBean" to the icon, name and checkbox, reports the card's exposure, and toggles the
 * bean's checked flag on click. The host fragment receives exposure and selection events only if
 * it implements SelectionCallback. The checkbox shows the bean's flag, so a rebound view shows the
 * toggled value.
 */
package com.galtenor.kxqp.gs.ui.add.installed.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap.AppModel;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;

import java.io.File;

public class InstalledAppCard extends BaseCardFragment implements View.OnClickListener {
    /**
     * Must equal the "type" the builder writes and the key the manager registers.
     */
    public static final String TYPE = "installed-app";

    public interface SelectionCallback {
        void onSelectionChanged(String packageName, boolean selected);
        void reportGameExposure(View v, AppModel model);
    }

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.add_item, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        Context context = view.getContext();
        Object result = json.get("addGameBean");
        // Binding is skipped when there is no bean, so the view keeps what an earlier bind set.
        if (!(result instanceof AddGameBean)) {
            return;
        }
        AddGameBean bean = (AddGameBean) result;
        // The bean is the tag so that onClick can reach it without a position lookup.
        view.setTag(bean);
        view.setOnClickListener(this);

        ImageView icon = view.findViewById(R.id.icon);
        TextView name = view.findViewById(R.id.game_name);
        CheckBox checkBox = view.findViewById(R.id.check_box);
        File file = new File(bean.iconPath);
        // The icon loads from a local file path. Using versionCode as the signature makes a new
        // app version reload instead of showing a cached image.
        ImageLoader.with(context).load(file).roundedCorners(12)
                .signature(bean.versionCode).into(icon);
        name.setText(bean.appName);
        checkBox.setChecked(bean.checked);

        // The exposure record carries the package, fixed page and area labels, and the card's list
        // position.
        AppModel model = new AppModel();
        model.pkg = bean.packageName;
        model.fromPage = "导入页";
        model.fromPageArea = "导入页_本机应用";
        model.fromPageAreaPosition = position;
        if (fragment instanceof SelectionCallback) {
            ((SelectionCallback)fragment).reportGameExposure(view, model);
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        Object tag = v.getTag();
        if (!(tag instanceof AddGameBean)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.select_all) {
            toggleSelection(v, (AddGameBean) tag);
        }
    }

    /**
     * Flips the bean's flag first, then the checkbox, then sends the new state to the host.
     */
    private void toggleSelection(View v, AddGameBean data) {
        CheckBox checkBox = v.findViewById(R.id.check_box);
        data.checked = !data.checked;
        checkBox.setChecked(data.checked);
        if (fragment instanceof SelectionCallback) {
            ((SelectionCallback)fragment).onSelectionChanged(data.packageName, data.checked);
        }

    }

}
