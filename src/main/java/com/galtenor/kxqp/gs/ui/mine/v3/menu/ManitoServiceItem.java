package com.galtenor.kxqp.gs.ui.mine.v3.menu;

/**
 * The manito-service card: its entries come from its own asset config, filtered like the
 * recommend card's.
 */
public class ManitoServiceItem extends MineRecommendProvider {

    @Override
    protected String getConfigPath() {
        return "config/mine/mine_manito_service.json";
    }
}
