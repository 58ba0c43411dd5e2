/*
 * Shows one action button whose image and click action follow the Fighter that FighterViewModel
 * publishes through LiveData. bindViewModel must be called before any data arrives. setFighter
 * turns the status, and whether the current user owns the room, into a state constant, and onClick
 * acts on that state: start, ready, cancel ready, or open the final dialog. Each kind of hint
 * bubble is shown at most three times, counted in shared preferences through one TipState shared
 * by all instances. fighterCount and fighterIndex, set by the host, feed the final dialog.
 */
package com.galtenor.kxqp.im.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.mibelor.ggspace.main.databinding.ViewFighterOperatesBinding
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.util.ToastUtil
import com.galtenor.kxqp.im.entity.Fighter
import com.galtenor.kxqp.im.vm.FighterViewModel
import com.galtenor.kxqp.im.widgets.dialog.FighterTipDialog
import com.galtenor.kxqp.im.widgets.dialog.FinalFighterDialog
import com.zero.support.core.AppContext

/**
 * 拼车操作按钮，按拼车状态展示开始、准备、取消准备或结算
 */
class FighterOperatesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), View.OnClickListener {

    /**
     * Must be above 0 when the finish action is clicked, or only a toast is shown.
     */
    @JvmField
    var fighterCount = 0
    @JvmField
    var fighterIndex = 0

    private val binding: ViewFighterOperatesBinding
    private var fighterViewModel: FighterViewModel? = null
    /**
     * Written by setFighter and its helpers, read by onClick. With STATE_UNKNOWN no when-branch
     * matches, so a click does nothing.
     */
    private var state = STATE_UNKNOWN

    init {
        binding = ViewFighterOperatesBinding.inflate(LayoutInflater.from(context), this)
        // Stays hidden until a non-null Fighter with status 1 or 10 arrives.
        visibility = GONE
        orientation = VERTICAL
        binding.operateIcon.setOnClickListener(this)
    }

    fun bindViewModel(owner: LifecycleOwner, viewModel: FighterViewModel) {
        fighterViewModel = viewModel
        // The observation is scoped to owner's lifecycle, and each new Fighter rebuilds the button
        // through setFighter.
        viewModel.fighterLiveData.observe(
            owner, ::setFighter
        )
    }

    private fun setFighter(data: Fighter?) {
        if (data == null) {
            visibility = GONE
            return
        }
        // Status 1 gives the owner the start layout and everyone else the ready layout. Status 10
        // gives the owner the finish action and others a disabled icon. Any other status hides the
        // view.
        when (data.status) {
            1 -> {
                val isHost = !UserPreferenceHelper.isDifferentUser(
                    context, data.roomOwnerId
                )
                if (isHost) {
                    setupCreated(data)
                } else {
                    setupReady(data)
                }
                visibility = VISIBLE
            }
            10 -> {
                // isDifferentUser returning true means the current user is not the room owner, the
                // opposite of isHost above.
                if (UserPreferenceHelper.isDifferentUser(context, data.roomOwnerId)) {
                    state = STATE_UNKNOWN
                    binding.operateIcon.setImageResource(
                        if (data.isUserFlagged) R.drawable.ic_cancel_ready_fighter_disable
                        else R.drawable.ic_ready_fighter_disable
                    )
                } else {
                    // Only the room owner can reach the finish action.
                    state = STATE_FINISH
                    binding.operateIcon.setImageResource(R.drawable.ic_final_fighter)
                }
                // Hides the tip text itself, not tipContainer as the status-1 helpers do.
                binding.tip.visibility = GONE
                visibility = VISIBLE
            }
            else -> {
                visibility = GONE
            }
        }
    }

    /**
     * The start action is enabled only when isReadyToStart holds, and the image and state are
     * chosen together in one expression.
     */
    private fun setupCreated(fighter: Fighter) {
        binding.operateIcon.setImageResource(
            if (fighter.isReadyToStart) {
                state = STATE_START
                R.drawable.ic_start_fighter
            } else {
                state = STATE_UNKNOWN
                R.drawable.ic_start_fighter_disable
            }
        )
        // Because && short-circuits, the start-tip counter advances only when no slots remain.
        if (!fighter.hasRemainingSlots()
            && TipState.checkStartTip(tips)
        ) {
            binding.tip.text = "如果玩家已到齐，请点击“开始带打”哦"
            binding.tipContainer.visibility = VISIBLE
        } else {
            binding.tipContainer.visibility = GONE
        }
    }

    private fun setupReady(fighter: Fighter) {
        val hasSlots = fighter.hasRemainingSlots()
        // Priority order: a flagged user gets cancel-ready even when the room is full, otherwise
        // open slots give ready, otherwise the icon is disabled.
        val isReady = fighter.isUserFlagged
        binding.operateIcon.setImageResource(
            if (isReady) {
                state = STATE_CANCEL_READY
                R.drawable.ic_cancel_ready_fighter
            } else if (hasSlots) {
                state = STATE_READY
                R.drawable.ic_ready_fighter
            } else {
                state = STATE_UNKNOWN
                R.drawable.ic_ready_fighter_disable
            }
        )
        // The tip check comes last, so its counter increments only when the user has a level, is
        // not ready and slots are open.
        if (fighter.userLevel > 0
            && !isReady && hasSlots
            && TipState.checkReadyTip(tips)
        ) {
            binding.tip.text = ""
            binding.tipContainer.visibility = VISIBLE
        } else {
            binding.tipContainer.visibility = GONE
        }
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        if (v == binding.operateIcon) {
            when (state) {
                STATE_START -> {
                    ViewTracker.trackClick(v, "开始带打按钮")
                    // startFighter runs only after the dialog's listener reports true.
                    FighterTipDialog(context)
                        .setListener { continued ->
                            if (continued) {
                                fighterViewModel?.startFighter()
                            }
                        }.show()
                }
                STATE_READY -> {
                    ViewTracker.trackClick(v, "")
                    fighterViewModel?.readyFighter()
                }
                STATE_CANCEL_READY -> {
                    ViewTracker.trackClick(v, "")
                    fighterViewModel?.cancelReadyFighter()
                }
                STATE_FINISH -> {
                    // Both guards return before tracking, so a missing count or a context that
                    // isn't a FragmentActivity only shows a toast.
                    if (fighterCount <= 0) {
                        ToastUtil.showToast(context, "")
                        return
                    }
                    val activity = ActivityUtils.toFragmentActivity(context)
                    if (activity == null) {
                        ToastUtil.showToast(context, "")
                        return
                    }
                    ViewTracker.trackClick(v, "")
                    val dialog = FinalFighterDialog.newInstance(fighterCount, fighterIndex)
                    dialog.showDialog(activity.supportFragmentManager)
                }
            }
        }
    }

    /**
     * Holds no fields, and its counts live in preferences, so they persist across views and app
     * launches.
     */
    private class TipState {

        fun checkStartTip(): Boolean {
            return checkStartTip("start_fighter_tip_count", 3)
        }

        fun checkReadyTip(): Boolean {
            return checkStartTip("ready_fighter_tip_count", 3)
        }

        companion object {
            @JvmStatic
            fun checkStartTip(state: TipState): Boolean {
                return state.checkStartTip()
            }

            @JvmStatic
            fun checkReadyTip(state: TipState): Boolean {
                return state.checkReadyTip()
            }
        }

        // 按次数限制提示展示，每展示一次计数加一
        private fun checkStartTip(key: String, max: Int): Boolean {
            val sp = UserPreferenceHelper.getPreferences(AppContext.getApplication(), "")
            val count = sp.getInt(key, 0)
            // Checking also consumes one showing. With max 3, counts 0, 1 and 2 return true and
            // store 1, 2 and 3, and from count 3 on it returns false.
            val canShow = count < max
            if (canShow) {
                sp.edit()
                    .putInt(key, count + 1)
                    .apply()
            }
            return canShow
        }
    }

    companion object {
        private const val STATE_UNKNOWN = -1
        private const val STATE_START = 1
        private const val STATE_FINISH = 2
        private const val STATE_READY = 3
        private const val STATE_CANCEL_READY = 4
        /**
         * One instance is shared by every FighterOperatesView, and both tip kinds go through it.
         */
        private val tips = TipState()
    }
}
