package com.galtenor.kxqp.gs.ui.accelerate;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.acl.reward.event.RewardCallbackResult;
import com.galtenor.kxqp.gs.bean.ResourcePosition;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.ui.account.AccountItem;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.ProcessManager;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.widget.AccountToastView;
import com.zero.support.core.AppContext;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.task.Response;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.CompositeDisposable;

/**
 * Data of AccelerateActivity: the acceleration state, the measured speed of the game's node, the
 * game's extra data, its promo slot and the signed-in accounts.
 */
public class AccelerateViewModel extends ViewModel {
    private final MutableLiveData<AccelerateState> state = new MutableLiveData<>();
    private final MutableLiveData<SpeedUpInfo> speedInfo = new MutableLiveData<>();
    private final MutableLiveData<AppExtraBean> appExtra = new MutableLiveData<>();
    private final MutableLiveData<RewardCallbackResult> rewardResult = new MutableLiveData<>();
    private final MutableLiveData<ResourcePosition> resourcePosition = new MutableLiveData<>();
    private final MutableLiveData<List<AccountToastView.AccountInfo>> accountList = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public LiveData<AccelerateState> getState() {
        return state;
    }

    public void setState(AccelerateState value) {
        state.postValue(value);
    }

    public LiveData<SpeedUpInfo> getSpeedInfo() {
        return speedInfo;
    }

    /** Shows the speed last measured for the game, if any. */
    public void initSpeedInfo(String pkg, String area) {
        refreshSpeedInfo(pkg, area, false);
    }

    /** Publishes the speed AccelerateManager holds for the game, when it holds one. */
    public void refreshSpeedInfo(String pkg, String area, boolean fresh) {
        SpeedUpInfo info = AccelerateManager.getInstance().getInfo(pkg);
        if (info != null) {
            speedInfo.postValue(info);
        }
    }

    public LiveData<AppExtraBean> getAppExtra(final String pkg) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                appExtra.postValue(AppRepository.getInstance(AppContext.getContext()).getAppExtra(pkg));
            }
        });
        return appExtra;
    }

    public LiveData<RewardCallbackResult> getRewardResult() {
        return rewardResult;
    }

    public LiveData<ResourcePosition> getResourcePosition() {
        return resourcePosition;
    }

    /** Loads the promo slot the server has for the game's acceleration page. */
    public void loadResourcePosition(Context context, String pkg) {
        boolean gamerState = GSUtil.hasLaunchedGame(context);
        boolean wxInstalled = PackageManagerHelper.getInstance(context).getNativePackageInfo("com.tencent.mm", 0) != null;
        ApiManager2.create(ServerApi.class)
                .getPromotion("accelerate", pkg, gamerState ? 1 : 0, wxInstalled ? 1 : 0)
                .observe(new com.zero.support.core.observable.Observer<Response<ResourcePosition>>() {
                    @Override
                    public void onChanged(Response<ResourcePosition> response) {
                        resourcePosition.postValue(response == null ? null : response.getData());
                    }
                });
    }

    public LiveData<List<AccountToastView.AccountInfo>> getAccountList() {
        return accountList;
    }

    /** Lists the accounts signed in to the virtual space. */
    public void loadAccountList(Context context) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<AccountToastView.AccountInfo> list = new ArrayList<>();
                for (AccountItem item : GSUtil.getAllAccounts()) {
                    if (item != null && item.account != null && !TextUtils.isEmpty(item.account.name)) {
                        list.add(new AccountToastView.AccountInfo(item.account.name, null, item.account.name, 0));
                    }
                }
                accountList.postValue(list);
            }
        });
    }

    /** Disconnects the game's proxy and ends the acceleration. */
    public void stopAccelerate(final GaltenorAppInfo appInfo) {
        final String pkg = appInfo == null ? null : appInfo.getAppPackageName();
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                ProcessManager.switchConnectState(AppContext.getContext(), false, false, false, pkg, null);
                if (pkg != null) {
                    AccelerateManager.getInstance().removeInfo(pkg);
                }
                state.postValue(AccelerateState.HALT);
            }
        });
    }

    @Override
    protected void onCleared() {
        disposables.clear();
    }
}
