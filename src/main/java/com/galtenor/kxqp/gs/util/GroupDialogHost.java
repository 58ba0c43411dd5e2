package com.galtenor.kxqp.gs.util;

import androidx.fragment.app.FragmentActivity;

import com.mibelor.view.dialog.ContainerDialog;

/**
 * The screen that shows a game-group dialog (DialogHelper.showExitGameGroupDialog) and hears
 * when one was shown.
 */
public interface GroupDialogHost {

    FragmentActivity getActivity();

    void onGroupDialogShown(boolean fromUser, ContainerDialog dialog);
}
