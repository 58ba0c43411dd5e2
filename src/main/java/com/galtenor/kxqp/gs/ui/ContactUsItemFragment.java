/*
 * Lists every QQ group from a parent group's sub_type list, using its own page and row layouts.
 * The list must be assigned to qqInfoList before the view is set up. setupView then builds one
 * item per group with its position as tagId, so the inherited click handler opens that group or
 * its own nested sub-groups.
 */
package com.galtenor.kxqp.gs.ui;

import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.swipe.resource.SwipeResourceUtil;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUsItemFragment extends ContactUsFragment {
    public Fragment self;

    @Override
    protected int getLayoutId() {
        return SwipeResourceUtil.getLayoutId(context, "contact_us_item_fragment");
    }

    @Override
    protected void setupView() {

        self = this;
        // With no list assigned, the page stays empty.
        if (qqInfoList != null) {
            loadQqInfo(qqInfoList);
        }
    }

    @Override
    public void loadQqInfo(List<ContactUsFragment.QqInfo> qqInfos) {
        //如果qq没有信息的话，就不显示组件
        if (qqInfos.isEmpty()) {
            return;
        }
        this.qqInfoList = qqInfos;
        // This header becomes visible only when at least one group exists.
        TextViewUtils.findView("tv_1", rootView).setVisibility(View.VISIBLE);
        List<ContactItem> items = new ArrayList<>();
        for (int i = 0; i < qqInfos.size(); i++) {
            QqInfo qqInfo = qqInfos.get(i);
            LogUtil2.debug("ContactUsFragment", "loadQQInfo: " + qqInfo.toString());
            items.add(new ContactItem(
                    qqInfo.name,
                    qqInfo.qq,
                    2, true, "ic_qq_group", i + ""));

        }
        GridView lvQQGroupNumber = (GridView) TextViewUtils.findView("lv_1", rootView);
        lvQQGroupNumber.setAdapter(new ContactAdapter(context, items, "contact_us_item_item"));
    }
}
