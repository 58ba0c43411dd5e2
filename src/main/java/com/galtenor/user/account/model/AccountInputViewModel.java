/*
 * Holds one ProtocolTextBuilder per view model instance, so the agreement text it caches is built
 * once and reused for as long as the view model lives.
 */
package com.galtenor.user.account.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class AccountInputViewModel extends AndroidViewModel {

    private ProtocolTextBuilder protocolBuilder = new ProtocolTextBuilder();

    public ProtocolTextBuilder getProtocolBuilder() {
        return protocolBuilder;
    }

    public AccountInputViewModel(Application application) {
        super(application);
    }
}
