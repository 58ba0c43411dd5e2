package com.galtenor.kxqp.gs.launch;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Lifecycle listener of LaunchViewModel's DispatchFragment. It keeps the launch settings' selected
 * proxy name across a recreation of the activity: the name is written to the saved state and read
 * back when the state is restored. The other lifecycle events need nothing.
 */
public class RoomNameChecker implements DispatchFragment.LifecycleListener {
    private static final String KEY_SELECTED_PROXY = "launch_selected_proxy";
    private LaunchSettings launchSettings;

    public void setLaunchSettings(LaunchSettings launchSettings) {
        this.launchSettings = launchSettings;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onSaveState(Bundle bundle) {
        if (launchSettings != null && bundle != null && !TextUtils.isEmpty(launchSettings.getSharedText())) {
            bundle.putString(KEY_SELECTED_PROXY, launchSettings.getSharedText());
        }
    }

    @Override
    public void onRestoreState(Bundle bundle) {
        if (launchSettings != null && bundle != null && bundle.containsKey(KEY_SELECTED_PROXY)) {
            launchSettings.setSharedText(bundle.getString(KEY_SELECTED_PROXY));
        }
    }

    @Override
    public void onStart3() {
    }

    @Override
    public void onResume3() {
    }

    @Override
    public void onPause3() {
    }

    @Override
    public void onStop3() {
    }

    @Override
    public void onDestroy3() {
    }
}
