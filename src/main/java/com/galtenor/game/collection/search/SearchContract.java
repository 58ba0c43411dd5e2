/*
 * Callbacks the search screen receives from the presenter when an add finishes.
 */
package com.galtenor.game.collection.search;

public class SearchContract {
    interface SearchResultView {
        // 添加游戏到收藏夹的结果回调
        void onAddResult(boolean isSuccess, String imageUrl, long appId);

        // 已经添加到收藏夹中了
        void onAlreadyAdded(long appId);
    }
}
