/*
 * Push-notification settings screen. It shows an on/off switch and, when push is on, three
 * delivery-location options. The screen observes the view model's setting LiveData and redraws
 * from each value. User actions go to the view model: the switch through setPushEnabled, and the
 * location options through setPushType with code 0, 1 or 2. Every action is also reported to the
 * click tracker, and the page name is supplied for tracking.
 */
package com.galtenor.kxqp.im.ui

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.databinding.ActivityFighterPushSettingBinding
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.track.BaseTrackActivity
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.gs.view.other.SwitchButton
import com.galtenor.kxqp.im.entity.PushSetting
import com.galtenor.kxqp.im.vm.FighterPushSettingViewModel

class FighterPushSettingActivity : BaseTrackActivity(), View.OnClickListener {

    /**
     * `NONE` skips synchronisation; in the code shown, this is read only from Activity callbacks.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityFighterPushSettingBinding.inflate(layoutInflater)
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(this).get(FighterPushSettingViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        StatusBarHelper.setTranslucent(this)
        StatusBarHelper.setLightMode(this)

        // The observer is registered before loadSetting is called, so the loaded setting reaches
        // renderState.
        viewModel.settingLiveData.observe(this) {
            renderState(it)
        }
        viewModel.loadSetting()

        binding.switchPush.setOnCheckedChangeListener(this::onSwitchChanged)
        binding.tvAll.setOnClickListener(this)
        binding.tvApp.setOnClickListener(this)
        binding.tvGame.setOnClickListener(this)
    }

    /**
     * The switch row is shown once any setting arrives. When push is off, the type row is hidden
     * and the option selection is left as it was. A type outside 0–2 also leaves the selection
     * unchanged.
     */
    private fun renderState(settings: PushSetting) {
        binding.vPushSwitch.visibility = View.VISIBLE
        if (settings.pushSwitch) {
            binding.switchPush.isChecked = true
            binding.vType.visibility = View.VISIBLE
            // 0: everywhere, 1: inside the app only, 2: inside games only
            when (settings.type) {
                0 -> {
                    binding.tvApp.isSelected = false
                    binding.tvGame.isSelected = false
                    binding.tvAll.isSelected = true
                }

                1 -> {
                    binding.tvGame.isSelected = false
                    binding.tvAll.isSelected = false
                    binding.tvApp.isSelected = true
                }

                2 -> {
                    binding.tvApp.isSelected = false
                    binding.tvAll.isSelected = false
                    binding.tvGame.isSelected = true
                }
            }
        } else {
            binding.switchPush.isChecked = false
            binding.vType.visibility = View.GONE
        }
    }

    /**
     * Each toggle is tracked with an on or off label and then forwarded, and the view model
     * receives the new state.
     */
    private fun onSwitchChanged(view: SwitchButton, isChecked: Boolean) {
        ViewTracker.trackClick(binding.root, if (isChecked) "开启推送" else "关闭推送")
        viewModel.setPushEnabled(isChecked)
    }

    /**
     * Tracker.onClick runs before the fast-click check, so clicks that are suppressed are still
     * recorded.
     */
    override fun onClick(view: View) {
        var layout = view
        Tracker.onClick(layout)
        if (ClickGuard.isFastClick(layout)) return
        // The tracking event is attributed to the root view instead of the tapped option. Clicks
        // on any other view fall through and do nothing.
        if (layout == binding.tvAll) {
            layout = binding.root
            ViewTracker.trackClick(layout, "提醒位置-全部")
            viewModel.setPushType(0)
        } else if (layout == binding.tvApp) {
            layout = binding.root
            ViewTracker.trackClick(layout, "提醒位置-op内（不包括游戏内）")
            viewModel.setPushType(1)
        } else if (layout == binding.tvGame) {
            layout = binding.root
            ViewTracker.trackClick(layout, "提醒位置-游戏内")
            viewModel.setPushType(2)
        }
    }

    /**
     * Page name that the base tracking activity attaches to this screen's events.
     */
    override fun trackParams(params: TrackParams) {
        params.setPageName("推送设置页")
    }
}
