/*
 * Loads the game list and the per-game exchange codes on IO threads and exposes them as LiveData.
 * loadTips fetches the games, picks the remembered one or the first, and calls loadCodes for it;
 * selectTip does the same for a user choice. Values are sent with postValue, and a generation
 * counter lets only the newest codes request publish.
 */
package com.galtenor.kxqp.gs.ui.exchangecode;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.exchange.ExchangeCode;
import com.galtenor.kxqp.gs.exchange.ExchangeTip;
import com.galtenor.kxqp.gs.exchange.ExchangeDataUtil;
import com.galtenor.kxqp.gs.thpool.ThreadPool;

import java.util.List;

public class ExchangeCodeViewModel extends AndroidViewModel {

    /**
     * Written only through postValue, so the IO threads can update them.
     */
    public MutableLiveData<List<ExchangeTip>> tips = new MutableLiveData<>();
    public MutableLiveData<List<ExchangeCode>> codes = new MutableLiveData<>();
    public MutableLiveData<ExchangeTip> selectedTip = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Each loadCodes increments this under the instance lock. A worker publishes only if the
     * counter still equals its own value. Example: game A gets 1, then game B gets 2. When A's
     * fetch ends, it sees 2 and drops both its list and its loading=false, so the bar stays until
     * B's result arrives.
     */
    private int codesGeneration;

    public ExchangeCodeViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Boolean> getLoadingLiveData() {
        return loading;
    }

    public LiveData<List<ExchangeCode>> getCodesLiveData() {
        return codes;
    }

    public LiveData<List<ExchangeTip>> getTipsLiveData() {
        return tips;
    }

    public LiveData<ExchangeTip> getSelectedTipLiveData() {
        return selectedTip;
    }

    /**
     * 加载兑换码数据
     */
    public void loadCodes(String packageName) {
        final int generation;
        // The same lock guards the worker's comparison. loadCodes is called from selectTip and
        // from the loadTips worker.
        synchronized (this) {
            generation = ++codesGeneration;
            loading.postValue(true);
        }
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<ExchangeCode> list = ExchangeDataUtil.getCodesByGame(packageName);
                synchronized (ExchangeCodeViewModel.this) {
                    if (generation != codesGeneration) {
                        return;
                    }
                    // Codes are posted before loading=false, so observers see the new list before
                    // the bar hides.
                    codes.postValue(list);
                    loading.postValue(false);
                }
            }
        });
    }

    public void loadTips() {
        // 在后台线程中加载数据
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                // 加载游戏列表
                List<ExchangeTip> tipList = ExchangeDataUtil.getTips();
                // Posted before any selection, so the popup has the list early; a null list is
                // posted as is.
                tips.postValue(tipList);

                // 优先选择已记录的游戏，否则选择第一个
                String selectedPkg = ExchangeDataUtil.getSelectedPkg();
                // The first tip whose package matches the remembered one wins; otherwise the first
                // tip is chosen. A null or empty list selects nothing, so no codes are loaded and
                // loading is never set.
                if (!selectedPkg.isEmpty()) {
                    ExchangeTip tip = tipList == null ? null : tipList.stream().filter(t -> t.getPkgname().equals(selectedPkg)).findFirst().orElse(null);
                    if (tip != null) {
                        selectedTip.postValue(tip);
                        loadCodes(tip.getPkgname());
                        return;
                    }
                }
                if (tipList != null && !tipList.isEmpty()) {
                    ExchangeTip tip = tipList.get(0);
                    selectedTip.postValue(tip);
                    loadCodes(tip.getPkgname());
                }
            }
        });
    }

    public void selectTip(ExchangeTip tip) {
        // The selection is posted before the codes are requested, so the header updates while they
        // load.
        selectedTip.postValue(tip);
        loadCodes(tip.getPkgname());
    }
}
