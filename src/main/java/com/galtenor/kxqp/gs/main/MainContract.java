/*
 * Declares two nested interfaces: view operations added to BasePresenter, and a load callback
 * reporting an error, completion or a boolean result.
 */
package com.galtenor.kxqp.gs.main;

import com.galtenor.kxqp.gs.base.BasePresenter;

public interface MainContract {
    interface PresenterView extends BasePresenter {
        void refresh();

        void showDialog(String title, String message, Runnable runnable);

        void setLoading(boolean loading);

        void dismiss();

        void reload();
    }

    interface LoadCallback {

        void onError(String message);

        void onComplete();

        void onResult2(boolean result);
    }

}
