/*
 * Shows a full-screen dialog that lists maps from its arguments and reports the tapped map to a
 * VoiceRoomListViewModel. newInstance stores the owner and the map list. onCreate then resolves
 * the view model from the owner when it is a Fragment, or else from the activity. onCreateDialog
 * builds the dialog once, wires the list and click handlers in initView, and loads the map list
 * from the arguments on every call. A map tap calls onRequirementSelected and closes the dialog,
 * as do taps on the root and the close button.
 */
package com.galtenor.kxqp.community.widgets

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.TeamRequirementChildAdapter
import com.galtenor.kxqp.community.adapter.base.OnItemClickListener2
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.im.vm.VoiceRoomListViewModel

/**
 * 切换地图弹框
 */
class SwitchGameMapDialog : DialogFragment(), View.OnClickListener {
    /**
     * Kept only in memory by newInstance; it is not written to the arguments, so an instance the
     * system recreates has a null owner and falls back to the activity.
     */
    private var owner: LifecycleOwner? = null

    private var dialog: Dialog? = null
    private var rootView: View? = null
    private var closeView: View? = null
    private var mapList: RecyclerView? = null
    private var mapAdapter: TeamRequirementChildAdapter? = null

    private var viewModel: VoiceRoomListViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Using the owner fragment's scope means selections reach that fragment's copy of the view
        // model rather than the activity's.
        viewModel = if (owner is Fragment) {
            ViewModelProviders.of(owner as Fragment)
                .get(VoiceRoomListViewModel::class.java)
        } else {
            ViewModelProviders.of(requireActivity())
                .get(VoiceRoomListViewModel::class.java)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog and its views are built once per instance; later calls reuse them and only
        // refresh the list.
        if (dialog == null) {
            val dialog = Dialog(requireContext(), R.style.dialog_fullscreen)
            StatusBarHelper.setWindowStyle(dialog.window)
            val contentView = LayoutInflater.from(dialog.context)
                .inflate(R.layout.dialog_switch_game_map, null)
            initView(contentView)
            dialog.setContentView(contentView)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.window?.setWindowAnimations(R.style.pop_window_translate_animation)
            this.dialog = dialog
        }

        // Reads the list stored under "maps" by newInstance; a null list from newInstance is
        // submitted as null.
        mapAdapter?.submitList(
            arguments?.getParcelableArrayList("maps")
        )
        return dialog!!
    }

    private fun initView(view: View) {
        rootView = view
        closeView = view.findViewById(R.id.v_close)
        mapList = view.findViewById(R.id.rv_maps)
        // Items are not marked selectable; a tap forwards the child to the view model and then
        // dismisses, with state loss allowed.
        mapAdapter = TeamRequirementChildAdapter().apply {
            selectable = false
            itemClickListener = OnItemClickListener2 { _, child ->
                viewModel?.onRequirementSelected(child)
                dismissAllowingStateLoss()
            }
        }
        mapList?.apply {
            layoutManager = object : LinearLayoutManager(context) {}
            adapter = mapAdapter
        }

        // The background gets a listener, but onClick only dismisses for rootView and closeView,
        // so taps on the background do not close the dialog.
        view.findViewById<View>(R.id.v_background).setOnClickListener(this)
        view.setOnClickListener(this)
        closeView?.setOnClickListener(this)

        // Posted so the window frame and navigation bar height are read after the view is laid
        // out.
        mapList?.post {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)

            // no navigation bar at the bottom: keep the list off the screen edge
            if (DisplayUtils.getNavigationBarHeight(view.context, r.bottom) <= 0 && isAdded) {
                mapList?.apply {
                    (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                        // Reassigning layoutParams applies the new 16dp margin.
                        bottomMargin = DisplayUtils.dpToPx(16f)
                    }?.let { layoutParams = it }
                }
            }
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        // Both the close button and the full-screen root dismiss.
        if (v == closeView || v == rootView) {
            dismissAllowingStateLoss()
        }
    }

    fun showIn(fm: FragmentManager) {
        show(fm, "SwitchGameMapDialog")
    }

    companion object {
        @JvmStatic
        fun newInstance(owner: LifecycleOwner?, maps: List<TeamRequirementChild?>?): SwitchGameMapDialog {
            val dialog = SwitchGameMapDialog()
            dialog.owner = owner
            val args = Bundle()
            // The list is copied into an ArrayList so any list type can be stored in the arguments.
            args.putParcelableArrayList("maps", maps?.let { ArrayList<TeamRequirementChild?>(it) })
            dialog.arguments = args
            return dialog
        }
    }
}
