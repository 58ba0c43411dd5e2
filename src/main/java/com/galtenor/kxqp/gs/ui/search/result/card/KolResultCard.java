/*
 * Renders a search-kol card that shows only the icon of the SearchBean stored under "searchBean"
 * in the card data. BaseCardFragment drives the card through createView, bindView and getType.
 */
package com.galtenor.kxqp.gs.ui.search.result.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.GlideUtil;

public class KolResultCard extends BaseCardFragment {

    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.search_result_kol_layout, parent, false);
    }

    @Override
    public void bindView(View container, JSONObject data, int position) {
        ImageView imageView = container.findViewById(R.id.search_result_kol_image);
        Object dataObj = data.get("searchBean");
        // A missing key or any other value type returns early, which leaves the image untouched.
        if (!(dataObj instanceof SearchBean)) return;

        SearchBean userInfo = (SearchBean) dataObj;
        GlideUtil.loadIcon(imageView.getContext(), userInfo.getIcon(), imageView);
    }

    @Override
    public String getType() {
        return "search-kol";
    }
}
