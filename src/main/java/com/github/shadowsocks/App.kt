/*
 * Application startup. It initialises RoomCallback with LaunchActivity, enables vector drawables
 * from resources and links IconListPreference to a bottom-sheet dialog. It also disables the
 * MainActivity component. Configuration changes are passed on to RoomCallback.
 */
package com.github.shadowsocks

import android.app.Application
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import com.github.shadowsocks.preference.BottomSheetPreferenceDialogFragment
import com.github.shadowsocks.preference.IconListPreference
import com.takisoft.preferencex.PreferenceFragmentCompat

class App : Application() {
    override fun onCreate() {
        super.onCreate()

        RoomCallback.init(this, LaunchActivity::class)

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // After this, PreferenceFragmentCompat screens open IconListPreference entries in
        // BottomSheetPreferenceDialogFragment.
        PreferenceFragmentCompat.registerPreferenceFragment(IconListPreference::class.java, BottomSheetPreferenceDialogFragment::class.java)

        val flags = packageManager.getComponentEnabledSetting(ComponentName(this, MainActivity::class.java))
        // Reading the state first means the component is changed only while it is not yet
        // disabled. DONT_KILL_APP keeps the running process alive when the change is made.
        if (flags != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            packageManager.setComponentEnabledSetting(ComponentName(this, MainActivity::class.java),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        RoomCallback.onConfigChanged()
    }
}
