/*
 * Presenter for the discover page that loads the home section list, and one section's app list,
 * through the inherited requestData helper and NewStoreRepository. getAppCategoryList wraps each
 * outcome in a DataRefreshResult and sends it to the view. getAppList instead forwards its result
 * to a callback the caller supplies. release drops the view so that late callbacks skip it.
 */
package com.galtenor.kxqp.gs.newappstore.presenter;

import android.content.Context;

import com.galtenor.kxqp.gs.base.BasePresenter;
import com.galtenor.kxqp.gs.discover.presenter.BaseCallback;
import com.galtenor.kxqp.gs.discover.presenter.DataRequest;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.newappstore.Bean.DataRefreshResult;
import com.galtenor.kxqp.gs.newappstore.heleper.NewAppStoreModelHelper;
import com.galtenor.kxqp.gs.newappstore.heleper.NewAppStoreModelHelper.AppModel;
import com.galtenor.kxqp.gs.newappstore.heleper.NewAppStoreModelHelper.CategoryModel;
import com.galtenor.kxqp.gs.newappstore.nozzle.DiscoverContract;
import com.galtenor.kxqp.gs.newappstore.repository.NewStoreRepository;
import com.galtenor.kxqp.gs.util.GoogleAccountHelper;

import java.util.List;

public class DiscoverPresenter extends com.galtenor.kxqp.gs.discover.presenter.BasePresenter implements
        BasePresenter, DiscoverContract.Presenter {

    private DiscoverContract.View mView;

    public DiscoverPresenter(Context context, DiscoverContract.View view) {
        super(context);
        mView = view;
    }

    /**
     * Only clears mView; pending getAppCategoryList callbacks then find null and do nothing.
     */
    @Override
    public void release() {
        mView = null;
    }

    @Override
    public void getAppCategoryList(boolean refresh,int page, int refreshCount) {

        requestData(new DataRequest<List<CategoryModel>>() {
                    @Override
                    public ResponseData<List<CategoryModel>> request() {
                        return NewStoreRepository.getInstance(context).getStoreAppList(context, page, refreshCount);
                    }
                },
                new BaseCallback<List<CategoryModel>>() {
                    @Override
                    public void onStart() {
                        if (mView != null && refresh) {
                            mView.onRequest();
                        }
                    }

                    @Override
                    public void onResult(List<CategoryModel> result, Object... args) {
                        // Success and failure both reach the view through applyList and are told
                        // apart by the success flag. On failure, msg holds the error text and data
                        // stays unset.
                        if (mView != null) {
                            DataRefreshResult<List<CategoryModel>> dataRefreshResult = new DataRefreshResult<>();
                            dataRefreshResult.success = true;
                            dataRefreshResult.data = result;
                            mView.applyList(dataRefreshResult);
                        }
                    }

                    @Override
                    public void onError(String e) {
                        if (mView != null) {
                            DataRefreshResult<List<CategoryModel>> dataRefreshResult = new DataRefreshResult<>();
                            dataRefreshResult.success = false;
                            dataRefreshResult.msg = e;
                            mView.applyList(dataRefreshResult);
                        }
                    }
                });
    }


    /**
     * Unlike getAppCategoryList, nothing here checks mView, so guarding after release is left to
     * the caller's callback.
     */
    @Override
    public void getAppList(String id, String categoryId, int page, String styleType, String ver,
            BaseCallback<List<NewAppStoreModelHelper.AppModel>> callback) {
        requestData(new DataRequest<List<AppModel>>() {
                    @Override
                    public ResponseData<List<AppModel>> request() {
                        // getChildAppList is called statically, whereas the category list goes
                        // through NewStoreRepository.getInstance.
                        ResponseData<List<AppModel>> result =
                                NewStoreRepository.getChildAppList(context,
                                        id, categoryId, page, styleType, ver);
                        return result;
                    }
                }, callback);
    }


    /**
     * Switches to reginId and opens the store for pkgName without blocking the caller.
     */
    public void startGooglePlay(final Context context, final String pkgName, final String reginId) {
        // Runs on the worker handler and uses tag, both inherited from BaseUIPresenter.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                GoogleAccountHelper.switchRegionAndOpenStore(context, reginId, pkgName, tag);
            }
        });
    }

    /**
     * Nothing is loaded up front; data comes only from the get methods.
     */
    @Override
    public void initData() {

    }

}
