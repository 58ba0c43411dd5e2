/*
 * Shows a full-screen voice room settings panel and opens a separate editor for each setting the
 * user taps. Room data flows from the activity-scoped VoiceRoomViewModel.data LiveData through
 * roomObserver into bindRoomInfo, which caches it in roomInfo and fills the views. Click handlers
 * read that cached roomInfo and pass its id and current value to the matching VoiceRoomHelper
 * dialog. The dialog and its binding are built once per fragment; the observer is added in
 * onCreateDialog and removed in onDestroyView.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogVoiceRoomDeitBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.ViewTracker
import com.mibelor.tuivoiceroom.model.impl.room.service.VoiceRoomManager
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.ClipboardHelper
import com.galtenor.kxqp.gs.ui.medal.helper.AvatarManager
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.im.VoiceRoomHelper
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel

class VoiceRoomEditDialog : DialogFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun create(): VoiceRoomEditDialog {
            return VoiceRoomEditDialog()
        }
    }

    /**
     * Inflated on first access and then reused, so it needs an attached context. If onCreateDialog
     * runs again, the cached dialog keeps showing this same view tree.
     */
    private val binding by lazy(LazyThreadSafetyMode.NONE) {
        DialogVoiceRoomDeitBinding.inflate(LayoutInflater.from(context))
    }

    private val roomObserver = Observer<VoiceRoomInfo> {
        bindRoomInfo(it)
    }

    private fun bindRoomInfo(info: VoiceRoomInfo) {
        // roomInfo is stored before lockSwitch is set below, so the checked-change listener sees
        // info.isPublic == isChecked and does nothing for this programmatic update.
        roomInfo = info
        // The game icon is hidden when the URL is null or empty. Otherwise it is loaded with a
        // placeholder and made visible.
        if (info.gameIcon.isNullOrEmpty()) {
            binding.gameImage.visibility = View.GONE
        } else {
            ImageLoader.with(context)
                .load(info.gameIcon)
                .placeholder(R.drawable.default_icon_v1)
                .into(binding.gameImage)
            binding.gameImage.visibility = View.VISIBLE
        }
        // A null or blank game name falls back to a prompt text, so the row still reads as
        // tappable.
        binding.gameText.text = if (info.gameName.isNullOrBlank()) "选择游戏" else info.gameName
        ImageLoader.with(context)
            .load(info.avatar)
            .placeholder(AvatarManager.getDefaultAvatarRes())
            .into(binding.roomImage)
        binding.roomNameText.text = info.name
        binding.roomIdText.text = "房间：${info.id}"
        binding.welcomeText.text = info.greeting
        binding.lockSwitch.isChecked = info.isPublic
        // The password row is visible only while isPublic is true, so it tracks the checked state
        // of lockSwitch.
        binding.passwordLayout.visibility = if (!info.isPublic) View.GONE else View.VISIBLE
        binding.passwordText.text = info.password
        binding.maxPlayersText.text = info.maxPlayers.toString()
    }

    private var dialog: Dialog? = null
    private var viewModel: VoiceRoomViewModel? = null
    private var roomInfo: VoiceRoomInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so room updates made from other screens in the same activity
        // also reach this dialog through data.
        viewModel = ViewModelProviders.of(requireActivity()).get(VoiceRoomViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog is built only on the first call, so content, listeners and window setup
        // happen once per fragment instance.
        if (dialog == null) {
            dialog = Dialog(requireContext(), R.style.dialog_fullscreen).also {
                StatusBarHelper.applyToWindow(it.window)
                it.setContentView(binding.root)
                bindClickListeners()
                it.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                it.window?.setWindowAnimations(R.style.pop_window_translate_animation)
            }
        }
        // Called on every onCreateDialog with the fragment as owner. LiveData ignores adding the
        // same observer again with the same owner.
        viewModel?.data?.observe(this, roomObserver)
        return dialog!!
    }

    private fun bindClickListeners() {
        // contentView matches no branch in onClick, so taps inside the panel are consumed there
        // and do not reach root, whose click dismisses the dialog.
        binding.contentView.setOnClickListener(this)
        binding.root.setOnClickListener(this)
        binding.closeImage.setOnClickListener(this)

        binding.roomNameText.setOnClickListener(this)
        binding.roomIdText.setOnClickListener(this)
        binding.welcomeText.setOnClickListener(this)
        binding.lockSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            val info = roomInfo
            // This only reacts when the switch differs from the stored state. Each callback sets
            // the switch back to info.isPublic, which matches again, so the listener does not loop.
            if (info != null && info.isPublic != isChecked) {
                if (info.isPublic) {
                    // Whichever way the user flips the switch, the callback puts it back. Its
                    // lasting state only changes when bindRoomInfo receives a new VoiceRoomInfo.
                    VoiceRoomHelper.fetchRoomInfo(requireActivity(), info.id) {
                        // 此处开关强制保持 打开状态
                        binding.lockSwitch.isChecked = true
                    }
                } else {
                    VoiceRoomHelper.showPasswordDialog(requireActivity(), info.id, info.password) {
                        // 此处开关强制保持 关闭状态
                        binding.lockSwitch.isChecked = false
                    }
                }
            }
        }
        binding.passwordText.setOnClickListener(this)
        binding.maxPlayersText.setOnClickListener(this)
        binding.changeGameLayout.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the observe call in onCreateDialog, so a destroyed view no longer receives
        // room updates.
        viewModel?.data?.removeObserver(roomObserver)
    }

    override fun onClick(v: View) {
        // The click is recorded before the fast-click check, so repeated taps that are dropped are
        // still tracked.
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        if (v == binding.closeImage || v == binding.root) {
            dismissAllowingStateLoss()
        } else if (v == binding.roomNameText) {
            // Each edit branch needs the cached roomInfo. Before the first emission from data,
            // these taps do nothing.
            val info = roomInfo
            if (info != null) {
                VoiceRoomHelper.showRenameDialog(requireActivity(), info.id, info.name)
            }
        } else if (v == binding.roomIdText) {
            val info = roomInfo
            if (info != null) {
                ClipboardHelper.copyText(
                    "op_voice_room_id",
                    info.id.toString(),
                    "已复制房间ID：${info.id}"
                )
            }
        } else if (v == binding.welcomeText) {
            val info = roomInfo
            if (info != null) {
                VoiceRoomHelper.showWelcomeDialog(requireActivity(), info.id, info.greeting)
            }
        } else if (v == binding.passwordText) {
            val info = roomInfo
            if (info != null) {
                VoiceRoomHelper.showPasswordDialog(requireActivity(), info.id, info.password)
            }
        } else if (v == binding.maxPlayersText) {
            val info = roomInfo
            if (info != null) {
                VoiceRoomHelper.showMaxPlayersDialog(requireActivity(), info.id, info.maxPlayers)
            }
        } else if (v == binding.changeGameLayout) {
            // When the manager does not allow switching, the tap is ignored without feedback. The
            // picker uses childFragmentManager, so it belongs to this dialog.
            if (VoiceRoomManager.getInstance().canSwitchGame()) {
                // 可以切换游戏
                ViewTracker.trackClick(v, "游戏名按钮")
                VoiceRoomSwitchPlanetDialog.newInstance().showDialog(childFragmentManager)
            }
        }
    }


    /**
     * Uses a fixed tag, so callers can look up this dialog by that tag in the same
     * FragmentManager.
     */
    fun showIn(fragmentManager: FragmentManager) {
        show(fragmentManager, "EditVoiceRoom")
    }
}
