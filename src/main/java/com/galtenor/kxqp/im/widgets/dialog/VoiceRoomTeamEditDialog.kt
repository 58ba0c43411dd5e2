/*
 * Shows a full-screen form for a voice room's name and team requirements, used either to publish a
 * new room or to update an existing one, depending on the "publish" argument. The room name comes
 * from the activity-scoped VoiceRoomViewModel. The requirement list and its load state come from
 * the activity-scoped TeamRequirementsViewModel and feed a MultiAdapter grid. Submitting sends the
 * name, the cached room id, the game id and the selected requirement ids to createRoom or
 * editRoom. publishObserver then reads the result and either dismisses or re-enables the button.
 * onCreateDialog must set publish before it picks which result LiveData to observe, and
 * onDestroyView relies on the same flag to remove that observer.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.helper.SoftKeyboardHelper
import com.galtenor.kxqp.community.vm.TeamRequirementsViewModel
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel

/**
 * 语音房间编辑对话框
 */
class VoiceRoomTeamEditDialog : DialogFragment(), View.OnClickListener {

    private var dialog: Dialog? = null

    private var rootView: View? = null
    private var closeView: View? = null
    private var loadingView: View? = null
    private var nameInput: EditText? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MultiAdapter? = null
    private var submitView: TextView? = null
    private var roomViewModel: VoiceRoomViewModel? = null
    private var teamViewModel: TeamRequirementsViewModel? = null
    /**
     * Cached by showRoomName. submit reads its id and gameId, falling back to 0 for both while it
     * is still null.
     */
    private var roomInfo: VoiceRoomInfo? = null

    /**
     * 是否是创建新房间，由调用方传入
     */
    private var publish = false


    companion object {
        @JvmStatic
        fun create(
            planetId: Int,
            tagIds: String?,
            publish: Boolean = false
        ): VoiceRoomTeamEditDialog {
            return VoiceRoomTeamEditDialog().apply {
                arguments = Bundle().apply {
                    putInt("planetId", planetId)
                    putString("tagIds", tagIds)
                    putBoolean("publish", publish)
                }
            }
        }
    }

    private val roomObserver = Observer<VoiceRoomInfo> {
        showRoomName(it)
    }
    /**
     * Shared by inviteResult and roomNameUpdate, with only one of them observed at a time. Null or
     * false re-enables the submit button that submit disabled, so the user can retry.
     */
    private val publishObserver = Observer<Boolean> {
        if (it != null && it) {
            SoftKeyboardHelper.hideKeyboardForView(nameInput)
            dismissAllowingStateLoss()
        } else {
            submitView?.isEnabled = true
        }
    }
    private val stateObserver = Observer<Int> {
        if (it != null) {
            LoadingStateHelper.updateAdapterState(adapter, it)
            // The adapter receives every non-null state. Only states 1 and 2 swap the loading view
            // for the list; any other value leaves loadingView showing.
            if (it == 1 || it == 2) {
                loadingView?.visibility = View.GONE
                recyclerView?.visibility = View.VISIBLE
            }
        }
    }

    private fun showRoomName(it: VoiceRoomInfo) {
        roomInfo = it
        nameInput?.setText(it.name)
    }

    private val listObserver = Observer<List<AdapterItem>> {
        adapter?.submitList(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomViewModel = ViewModelProviders.of(requireActivity()).get(VoiceRoomViewModel::class.java)
        teamViewModel =
            ViewModelProviders.of(requireActivity()).get(TeamRequirementsViewModel::class.java)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Built once per fragment instance. A later call reuses the cached dialog and the views
        // bound to it, so bindViews runs only once.
        if (dialog == null) {
            dialog = Dialog(requireContext(), R.style.dialog_fullscreen).apply {
                StatusBarHelper.applyToWindow(this.window)
                val rootView =
                    LayoutInflater.from(context)
                        .inflate(R.layout.dialog_voice_room_team_edit, null)
                bindViews(rootView)
                setContentView(rootView)
                window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                window?.setWindowAnimations(R.style.pop_window_translate_animation)
            }
        }
        roomViewModel?.data?.observe(this, roomObserver)
        teamViewModel?.loadState?.observe(this, stateObserver)
        teamViewModel?.data?.observe(this, listObserver)
        teamViewModel?.let {
            // A missing planetId argument falls back to 0. The tag ids string is passed through as
            // is, and null is allowed.
            it.setRequirementType(arguments?.getInt("planetId") ?: 0)
            it.setSelectedIdsText(arguments?.getString("tagIds"))
            // publish is only assigned inside this let block, so it keeps its default of false
            // when teamViewModel is null.
            publish = arguments?.getBoolean("publish") ?: false
        }
        // The flag picks which result LiveData drives publishObserver. onDestroyView has to pick
        // the same one for removeObserver to match.
        if (publish) {
            roomViewModel?.inviteResult?.observe(this, publishObserver)
        } else {
            roomViewModel?.roomNameUpdate?.observe(this, publishObserver)
        }
        submitView?.text = if (publish) "发布房间" else "更新房间"
        // Shows the spinner and starts loadData. stateObserver hides the spinner once a load state
        // of 1 or 2 arrives.
        showLoading()
        return dialog!!
    }

    private fun bindViews(rootView: View) {
        this.rootView = rootView
        this.closeView = rootView.findViewById(R.id.v_close)
        this.loadingView = rootView.findViewById(R.id.v_loading)
        this.nameInput = rootView.findViewById(R.id.et_room_name)
        this.recyclerView = rootView.findViewById(R.id.rv_requirements)
        val adapter = MultiAdapter().apply {
            noLoadMore()
            // A retry from the adapter's error state goes through showLoading, which shows the
            // spinner again and reloads the requirements.
            setRetryListener { retry() }
        }
        this.adapter = adapter
        recyclerView?.apply {
            this.layoutManager =
                MultiSpanSizeLookupHelper.createQuadGridManager(context, adapter)
            this.adapter = adapter
        }
        this.submitView = rootView.findViewById(R.id.v_submit)

        rootView.findViewById<View>(R.id.v_background).setOnClickListener(this)
        rootView.setOnClickListener(this)
        closeView?.setOnClickListener(this)
        submitView?.setOnClickListener(this)
        // Posted so that it runs after the first layout pass, when the window's visible frame and
        // the button's layout params are available.
        submitView?.post {
            adjustSubmitMargin(rootView)
        }
    }

    private fun retry() {
        showLoading()
    }

    private fun adjustSubmitMargin(rootView: View) {
        // 底部导航栏保持原样
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect)
        val navigationBarHeight = DisplayUtils.getNavigationBarHeight(rootView.context, rect.bottom)
        // isAdded is checked because the posted runnable may run after the fragment has been
        // detached. With a navigation bar present, the bottom margin from the layout is kept.
        if (navigationBarHeight <= 0 && isAdded) {
            // 底部无导航栏需修改间距尺寸
            submitView?.run {
                (this.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                    it.bottomMargin = DisplayUtils.dpToPx(16f)
                    this.layoutParams = it
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        roomViewModel?.data?.removeObserver(roomObserver)
        teamViewModel?.loadState?.removeObserver(stateObserver)
        teamViewModel?.data?.removeObserver(listObserver)
        // Mirrors the branch in onCreateDialog. It depends on publish not having changed since
        // then.
        if (publish) {
            roomViewModel?.inviteResult?.removeObserver(publishObserver)
        } else {
            roomViewModel?.roomNameUpdate?.removeObserver(publishObserver)
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The click is tracked before the fast-click guard, so dropped repeat taps are still
        // recorded. Tapping the root or close view dismisses without submitting.
        if (ClickGuard.isFastClick(v)) return
        if (v == closeView || v == rootView) {
            dismissAllowingStateLoss()
        } else if (v == submitView) {
            submit()
        }
    }

    private fun submit() {
        val roomName = nameInput?.text?.toString()
        // Only null or empty text is rejected. A name made only of spaces passes this check and is
        // sent as it is.
        if (roomName.isNullOrEmpty()) {
            ToastUtil.showToast(context, "请输入房间名称")
            return
        }
        // Disabled until publishObserver reports a result, which blocks duplicate submissions. If
        // roomViewModel is null, nothing is sent and the button stays disabled.
        submitView?.isEnabled = false
        roomViewModel?.run {
            val id = roomInfo?.id ?: 0
            val gameId = roomInfo?.gameId ?: 0
            // getSelectedIds is read at submit time, so it reflects whatever the user has toggled
            // in the grid up to now.
            val requirementIds = teamViewModel?.getSelectedIds() ?: ""
            if (publish) {
                createRoom(id, roomName, gameId, requirementIds)
            } else {
                editRoom(id, roomName, gameId, requirementIds)
            }
        }
    }

    private fun showLoading() {
        loadingView?.visibility = View.VISIBLE
        // Every call asks the view model to load again. The result reaches the adapter through
        // listObserver and the spinner state through stateObserver.
        teamViewModel?.loadData()
    }


    /**
     * Uses a fixed tag, so callers can look up this dialog by that tag in the same
     * FragmentManager.
     */
    fun showIn(fragmentManager: FragmentManager) {
        show(fragmentManager, "EditVoiceRoomTeam")
    }
}
