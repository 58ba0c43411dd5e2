/*
 * Shows a full-screen dialog where the user picks fighter-order requirements, chooses a free or
 * paid price, and submits the order. onCreate gets three activity-scoped view models and reads the
 * planet id. onCreateDialog builds the dialog once, subscribes to the view models' LiveData and
 * starts loading. The observers push list items, the selected child's count and price, and loading
 * or close signals back into the views. The create button sends the collected values to
 * FighterViewModel.createFighter, and every observer is removed in onDestroyView.
 */
package com.galtenor.kxqp.im.widgets.dialog

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.DialogCreateFighterOrderBinding
import com.mibelor.tracker.ParentProvider
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.adapter.base.AdapterItem
import com.galtenor.kxqp.community.adapter.base.MultiAdapter
import com.galtenor.kxqp.community.adapter.helper.MultiSpanSizeLookupHelper
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.helper.DisplayUtils
import com.galtenor.kxqp.community.helper.LoadingStateHelper
import com.galtenor.kxqp.community.model.entity.TeamRequirementChild
import com.galtenor.kxqp.community.vm.TeamRequirementsFighterViewModel
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.medal.helper.StatusBarHelper
import com.galtenor.kxqp.im.VoiceRoomHelper2
import com.galtenor.kxqp.im.entity.VoiceRoomInfo
import com.galtenor.kxqp.im.vm.FighterViewModel
import com.galtenor.kxqp.im.vm.VoiceRoomViewModel

/**
 * 描述：语音房 - 创建打手订单 浮层
 */
class CreateFighterOrderDialog : DialogFragment(), View.OnClickListener, ParentProvider {

    /**
     * Inflated only once, so a second onCreateDialog call reuses the same views and their state.
     */
    private var binding: DialogCreateFighterOrderBinding? = null

    /**
     * Kept so repeated onCreateDialog calls return the same Dialog and setupViews runs just once.
     */
    private var dialog: Dialog? = null
    private var voiceRoomViewModel: VoiceRoomViewModel? = null
    private var teamRequirementsViewModel: TeamRequirementsFighterViewModel? = null
    private var fighterViewModel: FighterViewModel? = null
    private var roomInfo: VoiceRoomInfo? = null

    /**
     * Read from the "planet_id" argument; a value of 0 or less makes loadData show an empty list
     * without making a request.
     */
    private var planetId: Int = 0

    private var adapter: MultiAdapter? = null

    /**
     * Becomes -1 when the radio group reports neither option, which also keeps the create button
     * disabled.
     */
    private var payType = 0 // 0-免费，1-付费

    // 人数
    private var peopleCount: Int = 0

    // 付费单价
    private var unitPrice: Float = 0f

    /**
     * Only gameId is used, when the order is created; if no room info has arrived, 0 is sent.
     */
    private val roomInfoObserver = Observer<VoiceRoomInfo> {
        roomInfo = it
    }

    /**
     * Any non-null state hides the loading view; state 6 also hides the requirement list.
     */
    private val statusObserver = Observer<Int> {
        if (it == null) return@Observer
        LoadingStateHelper.updateAdapterState(adapter, it)
        binding?.vLoading?.visibility = View.GONE
        binding?.rvRequirements?.visibility = if (it == 6) View.GONE else View.VISIBLE
    }

    private val listObserver = Observer<List<AdapterItem>> {
        adapter?.submitList(it)
    }

    /**
     * A null child gives a count of 0 and a price of 0, so the label shows "-元/人" and the button
     * stays disabled.
     */
    private val childObserver = Observer<TeamRequirementChild> { child ->
        peopleCount = child?.number ?: 0
        binding?.tvUserCount?.text = peopleCount.toString()
        unitPrice = child?.price ?: 0f
        binding?.rbUnfree?.text = if (unitPrice <= 0f) "-元/人" else "${unitPrice}元/人"
        updateConfirmButton()
    }

    /**
     * True closes the dialog; false re-enables the create button that onClick disabled.
     */
    private val closeObserver = Observer<Boolean> {
        if (it) {
            dismissAllowingStateLoss()
        } else binding?.vCreate?.isEnabled = true
    }

    /**
     * Opens the identify page for the current user on this planet.
     */
    private val refreshObserver = Observer<Unit> {
        CommunityWebHelper.openIdentifyGod(
            context,
            CommunityWebHelper.getUserId(context),
            planetId
        )
    }

    /**
     * For example, "free" checked with a count of 3 enables the button, while any count of 0 or no
     * checked option disables it.
     */
    private fun updateConfirmButton() {
        val rbChecked = (binding?.rgPrice?.checkedRadioButtonId ?: -1) != -1
        binding?.vCreate?.isEnabled = rbChecked && peopleCount != 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the activity's provider, so these instances are shared with other users of
        // the same activity.
        voiceRoomViewModel = ViewModelProviders.of(requireActivity()).get(VoiceRoomViewModel::class.java)
        teamRequirementsViewModel = ViewModelProviders.of(requireActivity()).get(TeamRequirementsFighterViewModel::class.java)
        fighterViewModel = ViewModelProviders.of(requireActivity()).get(FighterViewModel::class.java)
        planetId = arguments?.getInt("planet_id") ?: 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (binding == null) binding = DialogCreateFighterOrderBinding.inflate(layoutInflater)
        if (dialog == null) {
            dialog = Dialog(requireActivity(), R.style.dialog_fullscreen)
            val window = dialog!!.window
            StatusBarHelper.setTransparentStatusBar(window)
            setupViews()
            dialog!!.setContentView(binding!!.root)
            window?.let {
                ViewTracker.setParamsProvider(it.decorView, this)
                // 填满屏幕
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // 添加动画
                it.setWindowAnimations(R.style.pop_window_translate_animation)
            }
        }
        // Registered on every onCreateDialog call with this fragment as owner; onDestroyView
        // removes them.
        voiceRoomViewModel?.roomInfoLiveData()?.observe(this, roomInfoObserver)
        teamRequirementsViewModel?.loadState?.observe(this, statusObserver)
        teamRequirementsViewModel?.data?.observe(this, listObserver)
        teamRequirementsViewModel?.selectedChildLiveData?.observe(this, childObserver)
        fighterViewModel?.loadingState?.observe(this, closeObserver)
        fighterViewModel?.godOnlyEvent?.observe(this, refreshObserver)
        loadData()
        binding?.root?.let { ViewTracker.observeDefault(it) }
        return dialog!!
    }

    private fun setupViews() {
        adapter = MultiAdapter()
        adapter?.noLoadMore()
        adapter?.setRetryListener { loadData() }
        // The grid layout gets the adapter so the helper can size each span per item.
        binding?.rvRequirements?.layoutManager = MultiSpanSizeLookupHelper.createQuadGridManager(
            binding!!.root.context, adapter
        )
        binding?.rvRequirements?.adapter = adapter

        binding?.vBackground?.setOnClickListener(this)
        // vBackground also reaches onClick but matches no branch, so tapping it does nothing,
        // while tapping root closes the dialog.
        binding?.root?.setOnClickListener(this)
        binding?.vClose?.setOnClickListener(this)
        binding?.vCreate?.setOnClickListener(this)

        // 如果没有navigation_bar存在
        binding?.vCreate?.post {
            // Posted so that layout has finished before the visible frame is measured; without a
            // navigation bar, the button gets a 16dp bottom margin.
            val rect = Rect()
            binding?.root?.getWindowVisibleDisplayFrame(rect)
            if (DisplayUtils.getNavigationBarHeight(binding!!.root.context, rect.bottom) <= 0) {
                // The posted block can run after the fragment is detached, so views are changed
                // only while it is added.
                if (isAdded) {
                    binding?.vCreate?.run {
                        layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.also { lp ->
                            lp.bottomMargin = DisplayUtils.dpToPx(16F)
                        }
                    }
                }
            }
        }

        // Each change in the price choice re-checks whether the button can be enabled.
        binding?.rgPrice?.setOnCheckedChangeListener { _, checkedId ->
            payType = when (checkedId) {
                R.id.rb_free -> 0
                R.id.rb_unfree -> 1
                else -> -1
            }
            updateConfirmButton()
        }
    }

    private fun loadData() {
        // An empty list is shown and the loading view is left hidden, because no load state will
        // arrive to hide it.
        if (planetId <= 0) {
            adapter!!.submitList(null)
            return
        }
        binding?.vLoading?.visibility = View.VISIBLE
        teamRequirementsViewModel?.setFighterType(planetId)
        teamRequirementsViewModel?.loadData()
    }

    fun showDialog(manager: FragmentManager) {
        show(manager, "CreateFighterOrder")
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Skips a second add under the same tag; commitAllowingStateLoss avoids an exception when
        // the state has already been saved.
        if (isAdded || manager.findFragmentByTag(tag) != null) {
            return
        }
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }

    override fun onResume() {
        super.onResume()
        // Re-checks after resume, because the radio group may have had its checked state restored.
        updateConfirmButton()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        voiceRoomViewModel?.roomInfoLiveData()?.removeObserver(roomInfoObserver)
        teamRequirementsViewModel?.loadState?.removeObserver(statusObserver)
        teamRequirementsViewModel?.data?.removeObserver(listObserver)
        teamRequirementsViewModel?.selectedChildLiveData?.removeObserver(childObserver)
        fighterViewModel?.loadingState?.removeObserver(closeObserver)
        fighterViewModel?.godOnlyEvent?.removeObserver(refreshObserver)
        // Dismisses a dialog that is still showing so it does not outlive its views.
        if (dialog?.isShowing == true){
            dialog!!.dismiss()
        }
        VoiceRoomHelper2.dismissJoiningDialog()
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        // The click is tracked first, then repeated fast clicks are dropped.
        if (ClickGuard.isFastClick(v)) return
        if (v == binding?.vClose || v == binding?.root) {
            dismiss()
            return
        }
        if (v == binding?.vCreate) {
            // Stays disabled until closeObserver reports false or the dialog closes, which
            // prevents duplicate orders.
            binding?.vCreate?.isEnabled = false
            fighterViewModel?.run {
                // The unit price is sent only for paid orders; missing ids or names are sent as
                // empty strings.
                createFighter(
                    roomInfo?.gameId ?: 0,
                    teamRequirementsViewModel?.getSelectedIds() ?: "",
                    peopleCount,
                    if (payType == 1) unitPrice else 0f,
                    teamRequirementsViewModel?.getSelectedNames() ?: "",
                )
            }
        }
    }

    override fun provideParent(): Trackable? {
        // The tracking parent is the hosting activity, and only when that activity implements
        // Trackable.
        return ActivityUtils.toActivity(context) as? Trackable
    }

    override fun trackParams(params: TrackParams) {
        params.setPageName("自强房-创建带打弹窗")
        params.setElementName("弹窗")
    }

    companion object {
        /**
         * Stores the planet id under the key that onCreate reads back.
         */
        fun newInstance(planetId: Int): CreateFighterOrderDialog {
            val f = CreateFighterOrderDialog()
            val bundle = Bundle()
            bundle.putInt("planet_id", planetId)
            f.arguments = bundle
            return f
        }
    }
}
