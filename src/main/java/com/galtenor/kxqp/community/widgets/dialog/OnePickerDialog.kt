/*
 * Full-screen picker dialog around a OnePickerView that holds either a string list or a parcelable
 * list. The chosen value is passed back through an activity-scoped OnePickerViewModel. The
 * set*Arguments methods write the list and index into the arguments and the fields, and push them
 * to the picker if it already exists. onCreate reads them back from the arguments. onCreateDialog
 * builds the Dialog once, caches it and reapplies the items on every call. Save sends the picker's
 * choice. Cancel and the root view only dismiss. onDestroyView replaces an empty or missing
 * selection with null.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.vm.OnePickerViewModel
import com.galtenor.kxqp.community.widgets.OnePickerView
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper

class OnePickerDialog : DialogFragment(), View.OnClickListener {

    /**
     * This private field, not DialogFragment's own dialog, is what onCreateDialog reuses and
     * onDestroyView dismisses.
     */
    private var dialog: Dialog? = null
    private var backgroundView: View? = null
    private var cancelView: View? = null
    private var saveView: View? = null
    private var pickerView: OnePickerView? = null
    /**
     * Star-projected because it holds either Strings or Parcelables, depending on which setter was
     * used.
     */
    private var items: List<*>? = null
    private var index: Int = 0
    private var viewModel: OnePickerViewModel? = null

    companion object

    /**
     * Safe to call before the dialog exists. pickerView is then null, so the items are applied
     * later in onCreateDialog.
     */
    fun setStringArguments(list: ArrayList<String>?, index: Int) {
        arguments = Bundle().apply {
            putStringArrayList("key_data_str", list)
            putInt("key_index", index)
        }
        items = list
        this.index = index
        pickerView?.setItems(list, index)
    }

    /**
     * Same flow as setStringArguments, but the list is stored under "key_data". onCreate uses this
     * list only when no string list is present.
     */
    fun setParcelableArguments(list: ArrayList<out Parcelable>?, index: Int) {
        arguments = Bundle().apply {
            putParcelableArrayList("key_data", list)
            putInt("key_index", index)
        }
        items = list
        this.index = index
        pickerView?.setItems(list, index)
    }

    fun showIn(manager: FragmentManager) {
        show(manager, "OnePickerDialog")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Skips the add when this fragment is already added or another fragment already holds the
        // tag, so repeated calls show it only once.
        if (!isAdded && manager.findFragmentByTag(tag) == null) {
            val transaction = manager.beginTransaction()
            transaction.add(this, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so other code in the same activity that uses OnePickerViewModel
        // receives the selection.
        viewModel = ViewModelProviders.of(requireActivity()).get(OnePickerViewModel::class.java)
        arguments?.run {
            // The string list takes priority. If neither list exists, items stays null. The index
            // defaults to 0 when missing.
            items = getStringArrayList("key_data_str")
            if (items == null) {
                items = getParcelableArrayList<android.os.Parcelable>("key_data")
            }
            index = getInt("key_index")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built on the first call only. Later calls return the cached dialog.
        if (dialog == null) {
            val context = requireActivity()
            val dialog = Dialog(context, R.style.dialog_fullscreen)
            dialog.window?.run {
                StatusBarHelper.applyStatusBar(this)
                setWindowAnimations(R.style.pop_window_translate_animation)
            }
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_one_picker, null)
            initViews(view)
            dialog.setContentView(view)
            this.dialog = dialog
        }
        // Runs on every call, so items set after the dialog was built still reach the picker.
        pickerView?.setItems(items, index)
        return dialog!!
    }

    private fun initViews(root: View) {
        // The root is also backgroundView, so a tap on it dismisses the dialog the same way cancel
        // does.
        root.setOnClickListener(this)
        backgroundView = root
        cancelView = root.findViewById<View>(R.id.v_cancel).also {
            it.setOnClickListener(this)
        }
        saveView = root.findViewById<View>(R.id.v_save).also {
            it.setOnClickListener(this)
        }
        pickerView = root.findViewById(R.id.v_picker)
        // This view matches no branch in onClick, so a tap on it does nothing and does not reach
        // the root's dismiss.
        root.findViewById<View>(R.id.iv_background).setOnClickListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses the cached dialog if it is still visible when the view is destroyed.
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        // 无有效选择时回传 null
        val value = viewModel?.selection?.value
        // For example, a selection of "" or null is reset to select(null), while any value with
        // non-empty text is kept.
        if (value == null || value.toString().isEmpty()) {
            viewModel?.select(null)
        }
    }

    override fun onClick(v: View) {
        if (!ClickGuard.isFastClick(v)) {
            if (v == cancelView || v == backgroundView) {
                dismissAllowingStateLoss()
            } else if (v == saveView) {
                // Sends whatever getChoose returns, which may be null, then dismisses.
                viewModel?.select(pickerView?.getChoose())
                dismissAllowingStateLoss()
            }
        }
    }
}
