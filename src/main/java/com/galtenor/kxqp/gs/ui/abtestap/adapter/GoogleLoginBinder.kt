/*
 * Binds the login card: an AbTestConfig flag decides whether an add-game entry appears beside the
 * login row, the row shows the stored account name, and clicks become plain strings posted on
 * RxBus for other code to handle. onClick reads neither fragment nor itemData, so which bound
 * instance gets a click does not change what is posted.
 */
package com.galtenor.kxqp.gs.ui.abtestap.adapter

import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.bytedance.applog.tracker.Tracker
import com.mibelor.ab_builder.config.AbTestConfig
import com.mibelor.bytedancebi.viewtracker.ViewTrackerRxBus
import com.mibelor.ggspace.main.R
import com.galtenor.game.collection.base.adapter.ViewHolder
import com.galtenor.kxqp.bitmap.ui.RxBus
import com.galtenor.kxqp.gs.ui.abtestap.AbAccountState
import com.galtenor.kxqp.gs.ui.abtestap.AbTestGame
import com.galtenor.kxqp.gs.ui.abtestap.account.MixAppBean
import com.galtenor.kxqp.gs.view.AccButton
import com.galtenor.kxqp.util.DensityUtil
import com.galtenor.kxqp.util.PrefsHelper
import com.zero.support.core.AppContext

import io.reactivex.disposables.CompositeDisposable

class GoogleLoginBinder : View.OnClickListener, ItemBinder {

    private var fragment: Fragment? = null
    private var itemData: MixAppBean? = null

    override fun bind(
        fragment: Fragment?,
        data: MixAppBean?,
        holder: ViewHolder,
        position: Int,
        state: Int,
        isDiAb: Boolean,
        bus: ViewTrackerRxBus?,
        disposable: CompositeDisposable?
    ) {
        this.fragment = fragment
        itemData = data
        val button =
            holder.findView<AccButton>(R.id.acc_btn)
        // With the flag on, the acc button becomes INVISIBLE and keeps its space while the
        // add-game entry is shown, the login row gets a 12dp left margin and blue background, and
        // the card gets a bottom border with 18dp padding above and below; with it off, only the
        // 18dp top padding is set.
        if (AbTestConfig.isAddGameEntryEnabled()) {
            button.visibility = View.INVISIBLE
            holder.findView<LinearLayout>(R.id.ll_add_game).visibility = View.VISIBLE
            // This listener is replaced on every bind, while the login targets below use
            // setOnClickListenerIfNone and keep the first one set.
            holder.findView<LinearLayout>(R.id.ll_add_game)
                .setOnClickListener(this)
            (holder.findView<LinearLayout>(R.id.ll_login_ga)
                .layoutParams as ConstraintLayout.LayoutParams).leftMargin = DensityUtil.dp2px(
                fragment?.context, 12f
            ).toInt()
            holder.findView<LinearLayout>(R.id.ll_login_ga).background =
                AppContext.getApplication().getDrawable(R.drawable.bg_corner20_hw_blue_solid)

            // With no fragment context, getDrawable is not called and the card's background is set
            // to null.
            holder.findView<ConstraintLayout>(R.id.card_login_ga).background =
                fragment?.context?.getDrawable(R.drawable.border_bottom)
            // dp2px returns a fraction that toInt truncates, so 18dp at density 2.75 is 49.5 and
            // becomes 49.
            holder.findView<ConstraintLayout>(R.id.card_login_ga).setPadding(
                0, DensityUtil.dp2px(
                    fragment?.context, 18f
                ).toInt(), 0, (DensityUtil.dp2px(
                    fragment?.context, 18f
                )).toInt()
            )
        } else {
            holder.findView<ConstraintLayout>(R.id.card_login_ga).setPadding(
                0, DensityUtil.dp2px(
                    fragment?.context, 18f
                ).toInt(), 0, 0
            )
        }
        holder.setOnClickListenerIfNone(
            R.id.ll_login_ga,
            this
        )
        // Shows the value from AbAccountState.accountName when it is non-empty, and the localized
        // not-logged-in text otherwise.
        if (!TextUtils.isEmpty(AbAccountState.accountName)) {
            holder.setText2(
                R.id.tv_login_ga,
                AbAccountState.accountName
            )
        } else {
            holder.setText2(
                R.id.tv_login_ga,
                AppContext.getApplication().getString(R.string.not_login_google_account)
            )
        }
        // The Google icon triggers the same login post as the row.
        holder.setOnClickListenerIfNone(R.id.iv_google_left_icon, this)

        button?.isV001User = PrefsHelper.getInstance().isV001User(AppContext.getApplication())
        // button.bind runs only when the item carries app info; isV001User is assigned before it
        // either way.
        if (itemData?.gameEx?.appInfo != null) {
            button?.bind(itemData!!.gameEx!!.appInfo!!)
        }
    }

    override fun onClick(v: View?) {
        Tracker.onClick(v)
        val pageiv = v?.id
        // Ids without a branch do nothing beyond the tracker call.
        when {
            pageiv == R.id.ll_login_ga || pageiv == R.id.tv_login_ga ||
                    pageiv == R.id.iv_google_left_icon || pageiv == R.id.ll_login_ga_v2 -> {
                loginWithGoogle()
            }

            pageiv == R.id.ll_add_game -> {
                openImportPage()
            }
        }
    }

    private fun loginWithGoogle() {
        // Receivers match the posted text exactly, as GameStoreController does with its action
        // strings.
        RxBus.getInstance().post("login_ga")
    }

    fun openImportPage() {
        RxBus.getInstance().post("enter_import_page")
    }
}
