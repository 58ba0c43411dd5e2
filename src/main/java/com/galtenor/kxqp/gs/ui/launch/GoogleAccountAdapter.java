/*
 * Binds AccountItem rows for a horizontal account strip. The row at position 0 is drawn as an
 * add-account entry with a fixed icon and label, and every other row shows the account name beside
 * a generated letter avatar. The green dot follows each item's active flag, so callers change
 * which account looks selected by setting that flag and refreshing the adapter.
 */
package com.galtenor.kxqp.gs.ui.launch;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.appstore.common.ViewHolder;
import com.galtenor.kxqp.gs.base.BaseRecyclerAdapter;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.ui.view.drawable.IconDrawableBuilder;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.List;

public class GoogleAccountAdapter extends BaseRecyclerAdapter<AccountItem> {

    public GoogleAccountAdapter(Context context, List<AccountItem> list) {
        super(context, list);
    }

    @Override
    protected void bindItem(ViewHolder holder, int position) {
        AccountItem item = getItem(position);
        ImageView iv = (ImageView) holder.findView(ResourceUtil2.getId(context, "iv_avatar"));
        ImageView dot = (ImageView) holder.findView(ResourceUtil2.getId(context, "iv_green_dot"));
        TextView name = (TextView) holder.findView(ResourceUtil2.getId(context, "tv_name"));
        // Position 0 is treated as the add entry whatever item sits there, so the list handed in
        // must keep a placeholder at index 0.
        if (position == 0) {
            name.setTextColor(Color.parseColor("#4285F4"));
            iv.setImageResource(ResourceUtil2.getDrawableId(context, "icon_add_google"));
            name.setText(ResourceUtil2.getString(context, "add_account"));
        } else {
            name.setTextColor(Color.parseColor("#333333"));
            // Only rows whose item has an account get a name and avatar set here.
            if (item.account != null) {
                name.setText(item.account.name);

                String text;
                // The avatar letter is the first character upper-cased, e.g. "alice" gives "A". A
                // null name or a one-character name falls back to "G", because the length must
                // exceed 1.
                if (item.account.name != null && item.account.name.length() > 1) {
                    text = item.account.name.substring(0, 1).toUpperCase();
                } else {
                    text = "G";
                }
                // A 46dp square drawable in the add entry's blue, with the letter in white at
                // 20sp, replaces the avatar image.
                IconDrawableBuilder builder = new IconDrawableBuilder()
                        .setWidth(DensityUtil.dpToPx(context, 46.0F))
                        .setHeight(DensityUtil.dpToPx(context, 46.0F))
                        .setColor(Color.parseColor("#4285F4"))
                        .setText(text)
                        .setTextColor(Color.WHITE)
                        .setTextSize(DensityUtil.spToPx(context, 20.0F));
                iv.setImageDrawable(builder.build(context));
            }
        }
        // This runs for every row, including position 0, so the dot always mirrors the item's
        // flag.
        dot.setVisibility(item.active ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutType(int viewType, ViewGroup parent) {
        return R.layout.item_google_account;
    }
}
