package com.galtenor.kxqp.gs.ui.add;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * The tabbed add-games screen and what its presenter asks of it.
 */
public interface AddGamesContract {
    interface NewAddGamesView {
        void showPages(List<Fragment> fragments, List<String> tabTitles);

        Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

        void showProgress();

        void hideProgress();
    }
}
