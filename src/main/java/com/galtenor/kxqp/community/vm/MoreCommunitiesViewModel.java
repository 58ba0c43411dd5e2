/*
 * An AndroidViewModel that keeps one private Boolean MutableLiveData and otherwise only passes the
 * Application to its base class.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class MoreCommunitiesViewModel extends AndroidViewModel {

    private final MutableLiveData<Boolean> flag = new MutableLiveData<>();


    public MoreCommunitiesViewModel(@NonNull Application application) {
        super(application);
    }

}
