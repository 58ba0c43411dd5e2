/*
 * Shows a static screen of VIP privileges: a back button, a list of five fixed privilege rows and
 * an open button. getLayout supplies the content view by resource name, and initId, which needs
 * that view in place, finds the child views through ResourceUtil2, installs the list adapter and
 * registers this activity for clicks. Clicks arrive in singleClick, where both buttons close the
 * screen. When the new store theme is active, the header, the open button and every row's text
 * take ThemeColors.mainColor.
 */
package com.galtenor.kxqp.gs.ui.pay;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.newappstore.theme.ThemeColors;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

public class ActivityVipDetail extends GSBaseActivity {
    @Override
    protected void initId() {
        // Each lookup here must find its view in activity_vip_detail, because the result is used
        // at once; only top_frame below is allowed to be missing.
        backButton = findViewById(ResourceUtil2.getId(this, "iv_back"));
        backButton.setOnClickListener(this);

        privilegeList = findViewById(ResourceUtil2.getId(this, "lv_detail"));
        privilegeList.setAdapter(new PrivilegeAdapter());

        openButton = findViewById(ResourceUtil2.getId(this, "btn_open"));
        openButton.setOnClickListener(this);

        // Only the new store theme restyles anything; otherwise the layout's own colors and the
        // button's own background stay.
        if (ThemeColors.isNewStoreTheme(this)) {
            View topFrame = findViewById(ResourceUtil2.getId(this, "top_frame"));
            if (topFrame != null) {
                topFrame.setBackgroundColor(ThemeColors.mainColor);
            }
            Drawable withdrawBtn = ResourceUtil2.getDrawable(mContext, "bg_withdraw_btn_new_store");
            ThemeColors.applyBackground(openButton, withdrawBtn);
        }
    }

    @Override
    protected View getLayout() {
        return ResourceUtil2.getLayoutView(this, "activity_vip_detail");
    }

    /**
     * No presenter is used; all behavior stays in this activity.
     */
    @Override
    public BasePresenter initPresenter() {
        return null;
    }

    @Override
    public boolean customAnimation() {
        return false;
    }

    @Override
    public boolean deepStatus() {
        return true;
    }

    /**
     * Ids are compared with the fields set in initId, so this relies on initId having run; the
     * open button, like back, just finishes the activity.
     */
    @Override
    public void singleClick(View v) {
        if (v.getId() == backButton.getId()) {
            finish();
        } else if (v.getId() == openButton.getId()) {
            finish();
        }
    }

    private ImageView backButton;
    private ListView privilegeList;
    private Button openButton;

    /**
     * Serves a fixed list built once in the constructor; getItemId returns the position, which
     * stays stable because the list never changes.
     */
    class PrivilegeAdapter extends BaseAdapter {

        List<PrivilegeItem> items;

        /**
         * Each item gets its icon id resolved by the drawable names privilege_1 to privilege_5;
         * only the fourth and fifth items carry subtitle text.
         */
        PrivilegeAdapter() {
            items = new ArrayList<>();
            items.add(new PrivilegeItem("",
                    "", ResourceUtil2.getDrawableId(ActivityVipDetail.this, "privilege_1")));
            items.add(new PrivilegeItem("",
                    "", ResourceUtil2.getDrawableId(ActivityVipDetail.this, "privilege_2")));
            items.add(new PrivilegeItem("",
                    "", ResourceUtil2.getDrawableId(ActivityVipDetail.this, "privilege_3")));
            items.add(new PrivilegeItem("",
                    "下载应用支持导入本机", ResourceUtil2.getDrawableId(ActivityVipDetail.this, "privilege_4")));
            items.add(new PrivilegeItem("",
                    "启动页长按应用，可在手机桌面添加图标。桌面即可一键启动应用",
                    ResourceUtil2.getDrawableId(ActivityVipDetail.this, "privilege_5")));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows with the view-holder pattern: a new row is inflated from item_vip_detail
         * and its three child views are cached in a PrivilegeViewHolder stored as the tag, while a
         * recycled row gets its holder back from the tag, so the id lookups run once per row view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PrivilegeViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(ActivityVipDetail.this).
                        inflate(ResourceUtil2.getLayoutId(ActivityVipDetail.this, "item_vip_detail"), null);
                viewHolder = new PrivilegeViewHolder();
                viewHolder.titleView = convertView.findViewById(ResourceUtil2.getId(ActivityVipDetail.this, "tv_title"));
                viewHolder.subtitleView = convertView.findViewById(ResourceUtil2.getId(ActivityVipDetail.this, "tv_sub_title"));
                viewHolder.iconView = convertView.findViewById(ResourceUtil2.getId(ActivityVipDetail.this, "iv_detail"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PrivilegeViewHolder) convertView.getTag();
            }
            PrivilegeItem item = items.get(position);
            viewHolder.titleView.setText(item.title);
            viewHolder.subtitleView.setText(item.subtitle);
            viewHolder.iconView.setImageResource(item.iconRes);
            if (ThemeColors.isNewStoreTheme(mContext)) {
                viewHolder.titleView.setTextColor(ThemeColors.mainColor);
                viewHolder.subtitleView.setTextColor(ThemeColors.mainColor);
            }
            return convertView;
        }
    }

    class PrivilegeViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
    }

    class PrivilegeItem {
        String title;
        String subtitle;
        int iconRes;

        public PrivilegeItem(String title, String subtitle, int iconRes) {
            this.title = title;
            this.subtitle = subtitle;
            this.iconRes = iconRes;
        }
    }

}
