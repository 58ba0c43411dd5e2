/*
 * A ConstraintLayout card that inflates its own layout when shown, fills its title, content and
 * button from a LeadVipBean rendered as HTML, can recolor its own and the button's background, and
 * passes clicks to the onClick callback. setDisposable should run before onShow so that
 * AbTestAgHelper.bindCard receives the CompositeDisposable. The views are looked up lazily, so
 * onRefresh3 must follow onShow, which inflates the layout they live in. onStart, onHide and
 * onRemove only report the card's state to AbTestAgHelper.
 */
package com.galtenor.kxqp.gs.ui.component.fullline

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.gs.abhelper.AbTestAgHelper
import com.galtenor.kxqp.gs.bean.LeadVipBean
import com.galtenor.kxqp.gs.ui.component.ComponentCard
import com.galtenor.kxqp.gs.util.LogUtil2
import io.reactivex.disposables.CompositeDisposable

class FullLineTipsCard(context: Context, attr: AttributeSet) : ConstraintLayout(context, attr), View.OnClickListener, ComponentCard {

    /**
     * Each view is found once, on first use; touching one before setupViews has inflated the
     * layout fails the lookup.
     */
    private val openVipBtn: TextView by lazy { findViewById(R.id.open_vip_button) }
    private val closeBtn: View by lazy { findViewById(R.id.close_btn) }
    private val titleView: TextView by lazy { findViewById(R.id.update_line_title) }
    private val contentView: TextView by lazy { findViewById(R.id.update_line_content) }

    /**
     * Receives this card and the tapped view; the view's tag tells the caller which control was
     * tapped (0 for the open-VIP button, 1 for close).
     */
    var onClick: ((FullLineTipsCard, View) -> Unit)? = null

    var leadVipBean: LeadVipBean? = null

    override fun onShow(fragment: Fragment) {
        setupViews()
        AbTestAgHelper.bindCard(this, compositeDisposable)
    }

    private fun setupViews() {
        LayoutInflater.from(context).inflate(R.layout.compont_full_line_tips, this)
        openVipBtn.setOnClickListener(this)
        // These tags are the only way the onClick callback can tell the two controls apart, since
        // both share this listener.
        openVipBtn.tag = 0
        closeBtn.setOnClickListener(this)
        closeBtn.tag = 1
    }

    override fun onStart() {
        AbTestAgHelper.onCardOnResume(this)
    }

    override fun onHide(fragment: Fragment) {
        AbTestAgHelper.resetCard()
    }

    override fun onRefresh3() {
        LogUtil2.d("FullLineTipsCard", "show: leadVip=${leadVipBean}")
        // Each text field is replaced only when the bean has a non-empty value, so a null bean or
        // an empty field keeps the text from the layout.
        if (!TextUtils.isEmpty(leadVipBean?.title)) {
            titleView.text = Html.fromHtml(leadVipBean?.title)
        }
        if (!TextUtils.isEmpty(leadVipBean?.content)) {
            contentView.text = Html.fromHtml(leadVipBean?.content)
        }
        if (!TextUtils.isEmpty(leadVipBean?.button)) {
            openVipBtn.text = Html.fromHtml(leadVipBean?.button)
        }
        // an empty or unparsable color leaves the default background
        var color = if (TextUtils.isEmpty(leadVipBean?.background)) 0 else try {
            Color.parseColor(leadVipBean?.background)
        } catch (e: Exception) {
            0
        }
        // A parsed color whose value is 0 (fully transparent black) is treated the same as no
        // color and also leaves the background as it is.
        if (color != 0) {
            // The background must be a GradientDrawable; the cast throws otherwise.
            val drawable = background as GradientDrawable
            drawable.setColor(color)
        }

        color = if (TextUtils.isEmpty(leadVipBean?.buttonBackground)) 0 else try {
            Color.parseColor(leadVipBean?.buttonBackground)
        } catch (e: Exception) {
            0
        }
        if (color != 0) {
            val drawable = openVipBtn.background as GradientDrawable
            drawable.setColor(color)
        }
        AbTestAgHelper.onCardShow(this)
    }

    override fun onRemove() {
        AbTestAgHelper.onCardHide(this)
    }

    override fun onStop() {
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    @JvmField
    var compositeDisposable: CompositeDisposable? = null

    override fun setDisposable(disposable: CompositeDisposable?) {
        this.compositeDisposable = disposable
    }

    override fun getType(): String {
        // Key that identifies this kind of card.
        return "full_line_tips"
    }

    override fun onClick(v: View) {
        // The click is reported to the tracker before the caller's callback runs.
        Tracker.onClick(v)
        onClick?.invoke(this, v)
    }

    companion object
}
