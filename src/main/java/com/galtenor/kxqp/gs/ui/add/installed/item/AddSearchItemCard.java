/*
 * Reuses SearchItemCard's view for import-page search results and, after inflation, resizes only
 * the icon container to a 44dp square.
 */
package com.galtenor.kxqp.gs.ui.add.installed.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.component.searchresult.SearchItemCard;

public class AddSearchItemCard extends SearchItemCard {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        View view = super.createView(parent, inflater);
        adjustIconSize(view);
        return view;
    }

    /**
     * If the icon container has no layout params, its size is left unchanged. Otherwise width and
     * height get the same value, which AssetJsonReader.dpToPx converts to pixels.
     */
    private void adjustIconSize(View root) {
        View icon = root.findViewById(R.id.search_result_item_icon_container);
        ViewGroup.LayoutParams params = icon.getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = params.width = AssetJsonReader.dpToPx(root.getContext(), 44.0F);
    }

}
