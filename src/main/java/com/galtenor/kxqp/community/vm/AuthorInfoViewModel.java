/*
 * Android ViewModel holding one private AuthorInfo LiveData, created empty, tied to the
 * Application it is constructed with.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.galtenor.kxqp.community.model.entity.AuthorInfo;

public class AuthorInfoViewModel extends AndroidViewModel {

    private final MutableLiveData<AuthorInfo> authorInfo = new MutableLiveData<>();

    public AuthorInfoViewModel(Application application) {
        super(application);
    }
}
