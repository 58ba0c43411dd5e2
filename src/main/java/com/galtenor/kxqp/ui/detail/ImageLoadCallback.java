package com.galtenor.kxqp.ui.detail;

/**
 * Result of RankingDetailPresenter.loadImage: onResult gets "" when the detail's first image
 * loaded, onError the reason it did not.
 */
public interface ImageLoadCallback {
    void onResult(String str);

    void onError(String str);
}
