package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.view.Gravity;

import com.galtenor.kxqp.gs.bean.PermissionBean;

import java.util.List;

/**
 * The permission list of {@link PermissionDialog} in its basic form (switch
 * "use_basic_permission_dialog"): the same list and button, centred on the screen instead of
 * sitting at the bottom.
 */
public class BasicPermissionDialog extends PermissionDialog {

    public BasicPermissionDialog(Context context, List<PermissionBean> permissionBeanList, OnPermissionConfirmListener listener) {
        super(context, permissionBeanList, listener);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }
}
