/*
 * Full-screen dialog fragment with a two-level picker for a classify and its child plate, backed
 * by an activity-scoped ArticleClassifyViewModel. newInstance stores three ids in the arguments.
 * onCreateDialog builds the dialog once, observes load state and data, copies the ids into the
 * view model and starts a load. Load results toggle the retry view and feed the picker. Save
 * writes the picker's two indices to the view model rather than returning them from the dialog,
 * and onDestroyView removes the observers.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogTwoPickerBinding
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.PlanetClassify
import com.galtenor.kxqp.community.vm.ArticleClassifyViewModel
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper

class ArticleClassifyPickerDialog : DialogFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(planetId: Int, classifyId: Int, classifyChildId: Int): ArticleClassifyPickerDialog {
            return ArticleClassifyPickerDialog().also {
                it.arguments = Bundle().apply {
                    putInt("planet_id", planetId)
                    putInt("classify_id", classifyId)
                    putInt("classify_child_id", classifyChildId)
                }
            }
        }
    }

    /**
     * Fetched from the activity rather than the fragment, so the loaded data and the selection
     * outlive this dialog and are shared with anything else in the same activity that asks for
     * this view model.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        ViewModelProviders.of(requireActivity()).get(ArticleClassifyViewModel::class.java)
    }
    private val binding: DialogTwoPickerBinding by lazy(LazyThreadSafetyMode.NONE) {
        DialogTwoPickerBinding.inflate(layoutInflater)
    }
    /**
     * Cached so a repeat onCreateDialog call reuses the same Dialog; the lazy binding is likewise
     * built only once per fragment instance.
     */
    private var dialog: Dialog? = null
    private var planetId = 0
    private var classifyId = 0
    private var classifyChildId = 0
    private val loadingObserver = Observer<Int> { updateLoading(it) }
    private val classifyObserver = Observer<List<PlanetClassify>> { updateClassifyList(it) }

    /**
     * Every load-state value hides the spinner; retry then shows for any value other than 1, null
     * included.
     */
    private fun updateLoading(integer: Int?) {
        binding.vLoading.isVisible = false
        binding.vRetry.isVisible = integer != 1
    }

    private fun updateClassifyList(list: List<PlanetClassify>?) {
        // Positions the picker from the indices the view model holds, not from the ids read from
        // the arguments.
        binding.vPicker.bindData(list, viewModel.selectedClassifyIndex, viewModel.selectedPlateIndex)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dialog = this.dialog
        if (dialog == null) {
            dialog = Dialog(requireActivity(), R.style.dialog_fullscreen)
            dialog.window?.apply {
                StatusBarHelper.adjustWindow(this)
                setWindowAnimations(R.style.pop_window_translate_animation)
            }
            dialog.setContentView(binding.root)
            bindClickListeners()
            this.dialog = dialog
        }
        // Registered with this fragment as owner on each call; onDestroyView removes both
        // observers explicitly.
        viewModel.loadState.observe(this, loadingObserver)
        viewModel.data.observe(this, classifyObserver)
        // read arguments
        arguments?.let {
            planetId = it.getInt("planet_id")
            classifyId = it.getInt("classify_id")
            classifyChildId = it.getInt("classify_child_id")
        }
        // update values
        viewModel.categoryType = planetId
        viewModel.selectedClassifyId = classifyId
        viewModel.selectedPlateId = classifyChildId
        // load data
        resetAndLoad()
        return dialog
    }

    private fun bindClickListeners() {
        binding.root.setOnClickListener(this)
        binding.vCancel.setOnClickListener(this)
        binding.vSave.setOnClickListener(this)
        binding.ivBackground.setOnClickListener(this)
        binding.vRetry.setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.loadState.removeObserver(loadingObserver)
        viewModel.data.removeObserver(classifyObserver)
        dialog?.apply {
            if (isShowing) dialog?.dismiss()
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) {
            return
        }
        // Cancel and a tap on the root dismiss without touching the view model, so the earlier
        // selection stays in place.
        if (v === binding.vCancel || v === binding.root) {
            dismissAllowingStateLoss()
        } else if (v === binding.vSave) {
            // Commits the picker's current first and second indices before closing.
            viewModel.selectPosition(binding.vPicker.firstIndex, binding.vPicker.secondIndex)
            dismissAllowingStateLoss()
        } else if (v === binding.vRetry) {
            resetAndLoad()
        }
    }

    private fun resetAndLoad() {
        // Shows the spinner and hides retry while loading; updateLoading reverses this once
        // loadState emits.
        binding.vRetry.isVisible = false
        binding.vLoading.isVisible = true
        viewModel.loadData()
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, "AClassifyPickerDialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Returns early if this instance is already added or if any fragment already has the same
        // tag, so repeated calls don't stack dialogs.
        if (isAdded || manager.findFragmentByTag(tag) != null) {
            return
        }
        manager.beginTransaction().apply {
            add(this@ArticleClassifyPickerDialog, tag)
            commitAllowingStateLoss()
        }
    }
}
