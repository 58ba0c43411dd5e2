/*
 * Renders one app row in a category list by reusing the ranking row binder with three changes: it
 * widens the icon margins after inflation, hides app size, rank number and download info when the
 * app data is read, and loads the icon as a bitmap with a default fallback.
 */
package com.galtenor.kxqp.gs.newappstore.ui.category.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.mibelor.glide.ImageLoader;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.component.ranking.RankItemBinder;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

public class CategoryAppItem extends RankItemBinder {

    @Override
    public View createView(ViewGroup container, LayoutInflater inflater) {
        View view = super.createView(container, inflater);
        resetIconMargin(view);
        return view;
    }

    private void resetIconMargin(View itemView) {
        // The margins are changed only when the icon container sits in a LinearLayout. Any other
        // parent type keeps its inflated margins.
        ViewGroup.LayoutParams params = itemView.findViewById(R.id.search_result_item_icon_container).getLayoutParams();
        if (!(params instanceof LinearLayout.LayoutParams)) {
            return;
        }
        ((LinearLayout.LayoutParams) params).leftMargin = ((LinearLayout.LayoutParams) params).rightMargin = AssetJsonReader.dpToPx(itemView.getContext(),12.0F);
    }

    @Override
    protected GaltenorAppInfo getAppInfo(Context context, JSONObject itemJson) {
        GaltenorAppInfo appInfo = super.getAppInfo(context, itemJson);
        // These flags are superclass fields set after super.getAppInfo has run. Every row bound by
        // this class therefore shows no size, no rank index and no download info.
        hideAppSize = true;
        hideRankIndex = true;
        hideDownloadInfo = true;
        return appInfo;
    }

    @Override
    protected void loadIcon(View view, GaltenorAppInfo appInfo) {
        ImageView iconView = view.findViewById(R.id.search_result_item_icon);
        // context comes from the superclass. If the icon path fails to load, default_icon_v1 is
        // shown instead.
        ImageLoader.with(context)
                .asBitmap()
                .load(appInfo.getIconPath())
                .error(R.drawable.default_icon_v1)
                .into(iconView);
    }

}
