package com.galtenor.kxqp.gs.ui.medal.helper;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.gs.ui.mine.v3.menu.MineRecommendProvider;
import com.galtenor.kxqp.gs.util.SwitchConfig;

/**
 * Whether the game-currency mall is open, as LiveData that follows the server switches
 * (SwitchConfig), so an entrance can show or hide itself when they change.
 */
public class CurrencyMallRepository implements SwitchConfig.SwitchChangeListener {
    private static volatile CurrencyMallRepository instance;
    private final Context context;
    private final MutableLiveData<MallConfig> mallConfig = new MutableLiveData<>();

    private CurrencyMallRepository(Context context) {
        this.context = context;
        mallConfig.setValue(new MallConfig(MineRecommendProvider.shouldShowGameMall(context)));
        SwitchConfig.getInstance(context).addSwitchListener(this);
    }

    public static CurrencyMallRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (CurrencyMallRepository.class) {
                if (instance == null) {
                    instance = new CurrencyMallRepository(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public LiveData<MallConfig> getMallConfig() {
        return mallConfig;
    }

    @Override
    public void onSwitchChanged() {
        mallConfig.postValue(new MallConfig(MineRecommendProvider.shouldShowGameMall(context)));
    }

    public static class MallConfig {
        public final boolean open;

        public MallConfig(boolean open) {
            this.open = open;
        }
    }
}
