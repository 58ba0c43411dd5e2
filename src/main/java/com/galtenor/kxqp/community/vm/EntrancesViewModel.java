/*
 * Android view model whose only state is a private entrance LiveData, created empty in the
 * constructor, so it holds no value until one is set.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.entity.PlanetEntrance;

/**
 * Holds one PlanetEntrance LiveData.
 */
public class EntrancesViewModel extends AndroidViewModel {
    private final MutableLiveData<PlanetEntrance> entranceInfo;

    public EntrancesViewModel(Application application) {
        super(application);
        entranceInfo = new MutableLiveData<>();
    }
}
