/*
 * Card for the "error-refresh" type. It swaps the parent's error view for a guide to the
 * read-app-list permission, whose check button opens the host activity's permission settings.
 */
package com.galtenor.kxqp.gs.ui.add.installed.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.container.card.ErrorRefreshCard;
import com.galtenor.kxqp.gs.util.PermissionNoticeUtil;

public class PermissionCard extends ErrorRefreshCard {

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_guide_read_app_list_permisson, parent, false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        View permission = view.findViewById(R.id.op_guide_read_app_list_check_btn);
        permission.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.op_guide_read_app_list_check_btn) {
            openSettings(v);
        }
    }

    /**
     * Opens the settings for the fragment's activity, and the clicked view is not used.
     */
    private void openSettings(View v) {
        PermissionNoticeUtil.openPermissionSettings(fragment.getActivity());
    }
}
