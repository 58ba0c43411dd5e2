package com.galtenor.kxqp.community.helper;

import android.content.Context;
import android.view.View;

import com.galtenor.kxqp.gs.ui.mine.v3.menu.MineRecommendProvider;

/**
 * Shows or hides entrances by the feature switches they depend on.
 */
public class FeatureSwitchHelper {

    /** Community entrances follow the community's entrance visibility. Null views are skipped. */
    public static void updateVisibility(View... views) {
        int visibility = CommunityHelper.getEntranceVisibility();
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** Articles (posts) belong to the community: shown when its entrances are. */
    public static boolean isArticleEnabled() {
        return CommunityHelper.getEntranceVisibility() == View.VISIBLE;
    }

    /** The game-mall entrance, by the same rule as the mine tab's game-mall item. */
    public static void updateGameMallVisibility(Context context, View gameMallView) {
        if (gameMallView != null) {
            gameMallView.setVisibility(MineRecommendProvider.shouldShowGameMall(context) ? View.VISIBLE : View.GONE);
        }
    }
}
