/*
 * Holds no state or logic of its own; it only passes the Application up to AndroidViewModel.
 */
package com.galtenor.kxqp.gs.ui.medal.vm;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

public class ExchangeViewModel extends AndroidViewModel {
    public ExchangeViewModel(@NonNull Application application) {
        super(application);
    }
}
