package com.galtenor.kxqp.gs.ui.setting;

import android.content.Context;
import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;

import com.mibelor.ggspace.main.BR;
import com.mibelor.ggspace.main.R;
import com.mibelor.permissions.core.PermissionChecker;
import com.mibelor.permissions.core.PermissionUtils;
import com.zero.support.recycler.ItemViewHolder;
import com.zero.support.vo.BaseObject;

/**
 * One row of the privacy permission screen: a permission, whether it is granted, and the action
 * that opens its system setting.
 */
public class PermissionCell extends BaseObject {
    private final String name;
    private final String description;
    private final String[] permissions;
    private String actionText;

    public PermissionCell(String name, String description, String... permissions) {
        this.name = name;
        this.description = description;
        this.permissions = permissions;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Bindable
    public String getActionText() {
        return actionText;
    }

    /**
     * Selected while the permission is granted.
     */
    public ObservableBoolean getSelected() {
        return getSelectedObservable();
    }

    /**
     * Reads the permission's current state; called whenever the screen comes back to the front.
     */
    public void refresh(Context context) {
        boolean granted = true;
        for (String permission : permissions) {
            granted &= PermissionChecker.isGranted(context, permission);
        }
        setSelected(granted);
        actionText = context.getString(granted ? R.string.permission_manager_granted : R.string.permission_manager_go_setting);
        notifyPropertyChanged(BR.actionText);
    }

    /**
     * Opens the system screen where the permission is granted or withdrawn.
     */
    public void onClick(View view, ItemViewHolder holder) {
        Context context = view.getContext();
        context.startActivity(PermissionUtils.getSettingIntent(context, PermissionUtils.asList(permissions)));
    }
}
