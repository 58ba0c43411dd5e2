/*
 * Paged view model of strings whose only work is to give PageViewModel a KeywordListRepository
 * built from the Application in initRepository.
 */
package com.galtenor.kxqp.community.vm;

import android.app.Application;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.community.repository.KeywordListRepository;
import com.galtenor.kxqp.community.vm.base.PageViewModel;

public class GameCardAttrsViewModel extends PageViewModel<String> {

    public GameCardAttrsViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    protected void initRepository() {
        repository = new KeywordListRepository(getApplication());
    }
}
