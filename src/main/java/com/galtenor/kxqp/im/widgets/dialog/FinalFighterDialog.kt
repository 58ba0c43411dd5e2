/*
 * Confirmation dialog for whether a fighter order was cleared. The user picks "finished" or
 * "unfinished" and, for finished, attaches a team screenshot and a clear screenshot, then submits
 * both through the activity-scoped FighterViewModel. The view model's loadingState drives the
 * result: true closes the dialog and false re-enables the confirm button. Call order matters:
 * newInstance stores the ids, onCreate reads them into the view model, and onCreateDialog builds
 * the view once and starts observing. Picker results come back through onActivityResult and fill
 * the two path fields. checkInput reads those fields and the two toggles to validate input and to
 * style the confirm button.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogFinalFighterBinding
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ParentProvider
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.PhotoFilters
import com.galtenor.kxqp.gs.helper.PermissionHelper
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.ImageEngine as PhotoSelectorEngine
import com.galtenor.kxqp.gs.ui.photo_selector_v2.engine.impl.GlideEngine as PhotoSelectorCallback
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSpec
import com.galtenor.kxqp.gs.ui.photo_selector_v2.PhotoSelector
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.vm.FighterViewModel

class FinalFighterDialog : DialogFragment(), View.OnClickListener, ParentProvider {

    companion object {
        /**
         * Both ids travel in the arguments Bundle, so they survive the fragment being recreated,
         * which constructor parameters would not.
         */
        fun newInstance(roomId: Int, orderId: Int): FinalFighterDialog {
            val dialog = FinalFighterDialog()
            val args = Bundle()
            args.putInt("room_id", roomId)
            args.putInt("order_id", orderId)
            dialog.arguments = args
            return dialog
        }
    }

    private var dialog: Dialog? = null
    private var viewModel: FighterViewModel? = null
    private var roomId: Int = 0
    private var orderId: Int = 0
    private var binding: DialogFinalFighterBinding? = null
    private var teamPhotoPath: String? = null
    private var clearPhotoPath: String? = null
    private var photoEngine: PhotoSelectorEngine? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the view model and its loadingState are shared with the host
        // and outlive this dialog.
        viewModel = ViewModelProviders.of(requireActivity()).get(FighterViewModel::class.java)
        // Falls back to 0 when there are no arguments or the key is absent.
        roomId = arguments?.getInt("room_id") ?: 0
        orderId = arguments?.getInt("order_id") ?: 0
        // The view model takes the room id as its fighterId, as a string.
        viewModel?.fighterId = roomId.toString()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The binding and dialog are cached in fields, so a second onCreateDialog on this instance
        // reuses them and binds the click listeners only once.
        if (binding == null) {
            binding = DialogFinalFighterBinding.inflate(layoutInflater)
        }
        if (dialog == null) {
            dialog = Dialog(requireActivity(), R.style.pop_custom_dialog_theme)
            bindClickListeners()
            dialog?.setContentView(binding!!.root)
            dialog?.window?.let { window: Window ->
                ViewTracker.setParamsProvider(window.decorView, this)
                // Width is the screen width minus 40dp of margin. For example, a 1080px screen at
                // 3x density gives 1080 - 120 = 960px. Height wraps the content.
                window.setLayout(
                    window.context.resources.displayMetrics.widthPixels - DisplayUtils.dpToPx(40f), ViewGroup.LayoutParams.WRAP_CONTENT
                )
                window.setWindowAnimations(R.style.pop_window_translate_animation)
            }
        }
        // Runs on every onCreateDialog, with the fragment as owner. The same observer instance is
        // removed again in onDestroyView.
        viewModel?.loadingState?.observe(this, dismissObserver)
        binding?.root?.let { ViewTracker.trackAppClick(it) }
        return dialog!!
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onCreateDialog
     * registers it.
     */
    private val dismissObserver = Observer<Boolean> {
        if (it) {
            dismissAllowingStateLoss()
        } else {
            binding?.confirm?.isEnabled = true
        }
    }

    private fun bindClickListeners() {
        binding?.unfinished?.setOnClickListener(this)
        binding?.finished?.setOnClickListener(this)
        binding?.vTeamScreenshot?.setOnClickListener(this)
        binding?.vFinishScreenshot?.setOnClickListener(this)
        binding?.confirm?.setOnClickListener(this)
    }

    /**
     * Passes a fixed tag, which the show override uses to detect a duplicate.
     */
    fun showDialog(manager: FragmentManager) {
        show(manager, "FinalFighterDialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Does nothing if this instance is already added or any fragment with the same tag is in
        // the manager. commitAllowingStateLoss lets the dialog be shown even after the host saved
        // its state.
        if (!isAdded && manager.findFragmentByTag(tag) == null) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Closes the dialog, hides the VoiceRoomHelper2 joining dialog and stops observing
     * loadingState, so a later emission cannot reach a dead view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        VoiceRoomHelper2.dismissJoiningDialog()
        viewModel?.loadingState?.removeObserver(dismissObserver)
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The click is still reported to Tracker before a rapid repeat tap is dropped.
        if (ClickGuard.isFastClick(v)) return
        val focusView: TextView?
        when {
            // The unfinished and finished buttons behave as a radio pair: selecting one clears the
            // other. The checkInput result is ignored here and is called only to restyle the
            // confirm button.
            v == binding?.unfinished -> {
                ViewTracker.trackClick(v, "未通关按钮")
                focusView = binding?.finished
                if (focusView?.isSelected == true) {
                    focusView.isSelected = false
                }
                v.isSelected = true
                checkInput()
            }
            v == binding?.finished -> {
                ViewTracker.trackClick(v, "通关按钮")
                focusView = binding?.unfinished
                if (focusView?.isSelected == true) {
                    focusView.isSelected = false
                }
                v.isSelected = true
                checkInput()
            }
            v == binding?.vTeamScreenshot -> {
                // Storage permission comes first. Request code 1 marks the team slot and 2 the
                // clear slot, which onActivityResult relies on.
                PermissionHelper.requestWriteStoragePermission(v.context) {
                    openPhotoPicker(1)
                }
            }
            v == binding?.vFinishScreenshot -> {
                PermissionHelper.requestWriteStoragePermission(v.context) {
                    openPhotoPicker(2)
                }
            }
            v == binding?.confirm -> {
                ViewTracker.trackClick(v, "确定按钮")
                // A non-blank string means invalid input. It is shown as a toast and nothing is
                // submitted.
                val error = checkInput()
                if (error.isNotBlank()) {
                    ToastUtil.showToast(context, error)
                    return
                }
                // Disabled before submitting so a second tap cannot submit twice; only a false
                // loadingState turns it back on.
                v.isEnabled = false
                if (binding?.finished?.isSelected == true) {
                    if (teamPhotoPath.isNullOrBlank()) {
                        ToastUtil.showToast(context, "请选择截图")
                        return
                    }
                    if (clearPhotoPath.isNullOrBlank()) {
                        ToastUtil.showToast(context, "请选择截图")
                        return
                    }
                }
                // The first argument is true only when finished is selected. The paths are passed
                // whatever was chosen, so an unfinished submit may still carry earlier picks.
                viewModel?.settleFighter(binding?.finished?.isSelected == true, teamPhotoPath, clearPhotoPath)
            }
        }

    }

    /**
     * Returns an empty string when the input is valid, otherwise the first failing message. Checks
     * run in order: a choice must be made, then, only for finished, the team path and then the
     * clear path must be set. The confirm button's selected state mirrors the result.
     */
    private fun checkInput(): String {
        // Without a view there is nothing to validate, so an error message is returned.
        val binding = binding ?: return "数据异常"
        if (!binding.unfinished.isSelected && !binding.finished.isSelected) {
            binding.confirm.isSelected = false
            return "请选择是否通关"
        }
        if (binding.finished.isSelected) {
            if (teamPhotoPath.isNullOrBlank()) {
                binding.confirm.isSelected = false
                return "请上传组队截图"
            }
            if (clearPhotoPath.isNullOrBlank()) {
                binding.confirm.isSelected = false
                return "请上传通关截图"
            }
        }
        binding.confirm.isSelected = true
        return ""
    }

    /**
     * Up to two images may be picked, so one pick can fill both slots. The engine is created once
     * and reused.
     */
    private fun openPhotoPicker(requestCode: Int) {
        if (photoEngine == null) {
            photoEngine = PhotoSelectorCallback()
        }
        PhotoSelector.from(this).choose(PhotoSpec.ofImage()).countable(true).theme(R.style.Matisse_Theme)
            .spanCount(3).singleMediaType(true).maxSelectable(2)
            .addFilter(PhotoFilters.getOversizeFilter())
            .imageEngine(photoEngine!!).forResult(requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or a missing Intent leaves both paths unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        val photoList = PhotoSelector.obtainPathResult(data)
        if (photoList.isNullOrEmpty()) return
        // The first picked photo fills the slot that was tapped, a second one fills the other slot
        when (requestCode) {
            1 -> {
                teamPhotoPath = photoList[0]
                ImageLoader.with(this).load(teamPhotoPath!!)
                    .error(R.drawable.default_banner_ic)
                    .into(binding?.teamScreenshot)
                // For example, tapping the team slot and picking [a, b] gives team = a and clear =
                // b. Picking only [a] sets the team path and keeps the old clear path.
                if (photoList.size >= 2) {
                    clearPhotoPath = photoList[1]
                    ImageLoader.with(this).load(clearPhotoPath!!)
                        .error(R.drawable.default_banner_ic)
                        .into(binding?.finishScreenshot)
                }
            }
            2 -> {
                clearPhotoPath = photoList[0]
                ImageLoader.with(this).load(clearPhotoPath!!)
                    .error(R.drawable.default_banner_ic)
                    .into(binding?.finishScreenshot)
                if (photoList.size >= 2) {
                    teamPhotoPath = photoList[1]
                    ImageLoader.with(this).load(teamPhotoPath!!)
                        .error(R.drawable.default_banner_ic)
                        .into(binding?.teamScreenshot)
                }
            }
        }
        // Restyles the confirm button now that the paths may have changed.
        checkInput()
    }

    /**
     * The parent is the hosting activity, but only if it implements Trackable; otherwise this
     * returns null.
     */
    override fun provideParent(): Trackable? {
        return ActivityUtils.toActivity(context) as? Trackable
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("【大神】通关确认弹窗")
        params.setPageType("弹窗")
        // Source, room and order ids are added only when no Trackable parent can supply context.
        if (provideParent() == null) {
            params.setPageSource("启动页")
            params.setRoomId(roomId.toString())
            params.putExtra("order_id", orderId.toString())
        }
    }

}
