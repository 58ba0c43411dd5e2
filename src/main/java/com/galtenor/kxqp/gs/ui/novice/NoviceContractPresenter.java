package com.galtenor.kxqp.gs.ui.novice;

import android.content.Context;

import com.galtenor.kxqp.gs.ui.banner.AppListsData;
import com.galtenor.kxqp.gs.ui.banner.InterestAppModel;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the label step's choices off the main thread and turns the picks into interest apps.
 * InterestAppActivity builds it without a view, only to release it with the page.
 */
public class NoviceContractPresenter implements NoviceContract.Presenter {
    private final Context context;
    private final NoviceLabelSource source;
    private NoviceContract.View2 view;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public NoviceContractPresenter(Context context, NoviceContract.View2 view) {
        this.context = context;
        this.view = view;
        this.source = new NoviceLabelSource();
    }

    public NoviceContractPresenter(Context context, NoviceLabelSource source) {
        this.context = context;
        this.source = source;
    }

    @Override
    public void initData() {
        if (view == null) {
            return;
        }
        disposables.add(Observable.fromCallable(() -> source.loadAppLists(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    if (view != null) {
                        view.bindAppLists(data);
                    }
                }, error -> {
                    if (view != null) {
                        view.bindAppLists(new AppListsData());
                    }
                }));
    }

    @Override
    public void onLabelsSelected(List gameItems, List appItems) {
        if (view == null) {
            return;
        }
        InterestAppModel model = source.toInterestApps(gameItems, appItems);
        view.openInterestApps(!model.isEmpty(), model);
    }

    @Override
    public void release() {
        disposables.clear();
        view = null;
    }
}
