/*
 * Declares a callback that receives a loaded list of app categories or a signal that loading
 * failed.
 */
package com.galtenor.kxqp.ui.detail;

import com.galtenor.kxqp.bitmap.model.AppCategory;

import java.util.List;

public interface CategoryContract {

    interface CategoryCallback {

        void onCategoriesLoaded(List<AppCategory> list);

        void onLoadFailed();

    }

}
