/*
 * Shows a bottom sheet that lists permissions in a vertical RecyclerView, with one button that
 * passes the current list to a confirm listener. The overrides give the base dialog its layout,
 * full width and wrap-content height, bottom gravity, an animation style, and cancelling on back
 * or by touching outside. initViews binds the views, sets the title and button label, and attaches
 * a PermissionAdapter built from the current list. setTitleText only stores a title for initViews,
 * whereas setDialogTitle also updates a view that already exists. updatePermissions swaps the list
 * and refreshes any adapter already built.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.GameUtil;
import com.galtenor.kxqp.gs.adapter.PermissionAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.BaseNoTitleDialog;
import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

/**
 * 权限dialog
 */
public class PermissionDialog extends BaseNoTitleDialog {
    /**
     * Read once in initViews; change it later through setDialogTitle.
     */
    private String title;
    public OnPermissionConfirmListener listener;
    public List<PermissionBean> permissions;
    public PermissionAdapter permissionAdapter;
    public RecyclerView recyclerView;
    public TextView topTitleView;

    public PermissionDialog(Context context, List<PermissionBean> permissionBeanList, OnPermissionConfirmListener listener) {
        super(context);
        this.permissions = permissionBeanList;
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewByName("recyclerview");
        topTitleView = (TextView) findViewByName("top_title_tv");

        // An empty title falls back to the default text only when a listener is present; otherwise
        // the layout's own text stays.
        if (TextUtils.isEmpty(title)) {
            if (listener != null) {
                topTitleView.setText(ResourceUtil2.getString(context, "permission_first_need_on"));
            }
        } else {
            topTitleView.setText(title);
        }

        Button button = (Button) findViewByName("ok_btn");
        int mainChannel = GameUtil.getIntance().getMainChannelIdOrDefault();
        int subChannel = GameUtil.getIntance().getSubChannelIdOrDefault();
        // The button label changes only for main channel 610036 with sub channel 8.
        if (610036 == mainChannel && 8 == subChannel) {
            button.setText(context.getString(R.string.go_authorize));
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    // Passes the field as it is at click time, so a list set by updatePermissions
                    // is the one confirmed.
                    listener.onConfirm(permissions);
                }
            }
        });

        // The adapter starts with whatever list is present when the views are built.
        permissionAdapter = new PermissionAdapter(context, permissions, false);
        WrapLinearLayoutManager linearLayoutManager = new WrapLinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(permissionAdapter);
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    /** Same as setTitleText; also shows the title when the dialog is already built. */
    public void setDialogTitle(String title) {
        setTitleText(title);
        if (topTitleView != null && !TextUtils.isEmpty(title)) {
            topTitleView.setText(title);
        }
    }

    /** Shows the given permissions in place of the present ones. */
    public void updatePermissions(List<PermissionBean> permissionBeans) {
        // Before initViews only the field changes, and initViews later builds the adapter from it.
        this.permissions = permissionBeans;
        if (permissionAdapter != null) {
            // A copy: the adapter clears its list before filling it, and it may be this one.
            permissionAdapter.setNewData(new java.util.ArrayList<>(permissionBeans));
        }
    }

    public void setListener(OnPermissionConfirmListener onPermissionConfirmListener) {
        this.listener = onPermissionConfirmListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.permission_get_dialog_layout_v2;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }

    @Override
    public boolean isCanceledOnOutside() {
        return true;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public String getAnimName() {
        return "main_menu_animstyle";
    }

    public interface OnPermissionConfirmListener {
        void onConfirm(List<PermissionBean> permissions);
    }

    /** The name PermissionManager gives {@link OnPermissionConfirmListener}. */
    public interface OnConfirmListener extends OnPermissionConfirmListener {
    }

}
