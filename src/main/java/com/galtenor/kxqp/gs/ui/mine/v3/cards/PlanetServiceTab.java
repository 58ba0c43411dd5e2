package com.galtenor.kxqp.gs.ui.mine.v3.cards;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.outvpn.OpRouter;

/**
 * The planet-service card: a row of entries like the recommend card's, each opening its action.
 */
public class PlanetServiceTab extends RecommendServiceCard {

    @Override
    public String getType() {
        return "planet-service";
    }

    @Override
    public void onClick(View v) {
        if (!(v.getTag() instanceof JSONObject) || fragment == null) {
            return;
        }
        String action = ((JSONObject) v.getTag()).getString("action");
        if (StringUtils.isEmpty(action)) {
            return;
        }
        OpRouter.create(fragment.getActivity()).navigate(action);
    }
}
