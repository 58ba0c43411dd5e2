/*
 * Shows a permission list as a bottom sheet with a confirm button that passes the current list to
 * a PermissionActionView callback. The overridden getters supply the layout, full-width
 * wrap-content size, bottom gravity, cancel flags and animation style name to the base dialog.
 * initView binds views by resource name, sets the title, and builds a vertical RecyclerView with a
 * PermissionAdapter. setTitle has to come before initView to show. notifyDialog needs the adapter
 * that initView creates, and it replaces the list that the confirm button later sends.
 */
package com.galtenor.kxqp.gs.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.adapter.PermissionAdapter;
import com.galtenor.kxqp.gs.appstore.recommend.common.WrapLinearLayoutManager;
import com.galtenor.kxqp.gs.base.PermissionBaseDialog;
import com.galtenor.kxqp.gs.bean.PermissionBean;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class FirstPermissionDialog extends PermissionBaseDialog {
    private String mTitle;
    /**
     * May be replaced through setPermissionActionView. It must be non-null when the confirm button
     * is tapped.
     */
    public PermissionActionView mPermissionActionView;
    public TextView mTextView;
    public PermissionAdapter mPermissionAdapter;
    public RecyclerView mRecyclerView;
    public List<PermissionBean> mPermissionBeanList;

    public FirstPermissionDialog(Context context, List<PermissionBean> list, PermissionActionView mPermissionActionView) {
        super(context);
        mPermissionBeanList = list;
        this.mPermissionActionView = mPermissionActionView;
    }

    @Override
    public int getLayoutName() {
        return R.layout.permission_get_dialog_layout_v2;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public boolean getCancel() {
        return true;
    }

    @Override
    public boolean getOutCancel() {
        return true;
    }

    @Override
    public String getWindowAnimationIdString() {
        // The animation style is named by a string, not a resource id.
        return "main_menu_animstyle";
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) bindViewById("recyclerview");
        mTextView = (TextView) bindViewById("top_title_tv");
        // With no custom title, the default string is set only when an action view exists.
        // Otherwise the layout's own text stays.
        if (TextUtils.isEmpty(mTitle)) {
            if (mPermissionActionView != null) {
                mTextView.setText(ResourceUtil2.getString(mContext, "permission_first_need_on"));
            }
        } else {
            mTextView.setText(mTitle);
        }
        bindViewById("ok_btn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends whichever list is current at tap time, including one swapped in by
                // notifyDialog.
                mPermissionActionView.checkPermissions(mPermissionBeanList);
            }
        });
        mPermissionAdapter = new PermissionAdapter(mContext, mPermissionBeanList, false);
        WrapLinearLayoutManager wrapLinearLayoutManager = new WrapLinearLayoutManager(mContext);
        wrapLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(wrapLinearLayoutManager);
        mRecyclerView.setAdapter(mPermissionAdapter);
    }

    /**
     * Read only in initView, so calling this afterwards does not change the text on screen.
     */
    public void setTitle(String s) {
        mTitle = s;
    }


    public void notifyDialog(List<PermissionBean> list) {
        mPermissionBeanList = list;
        // The adapter exists only after initView, so calling this earlier throws a
        // NullPointerException.
        mPermissionAdapter.setNewData(mPermissionBeanList);
    }

    public interface PermissionActionView {
        void checkPermissions(List<PermissionBean> list);
    }

    public void setPermissionActionView(PermissionActionView permissionActionView) {
        this.mPermissionActionView = permissionActionView;
    }
}
