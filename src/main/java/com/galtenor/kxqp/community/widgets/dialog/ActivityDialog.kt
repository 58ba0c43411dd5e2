/*
 * Shows a one-button activity dialog whose title, body and button text come from an
 * ActivityDialogInfo. Pressing the button records a click whose label is chosen from the info's
 * URL, opens that URL through CommunityWebHelper and closes the dialog. bindInfo runs from both
 * onContentReady and show, so the text matches whatever info is held at either point. The dialog
 * also supplies its own tracking parameters, including the info serialized as JSON.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.content.Context
import android.view.View
import android.widget.TextView
import com.mibelor.ggspace.main.R
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.CommunityWebHelper
import com.galtenor.kxqp.community.helper.UserPreferenceHelper
import com.galtenor.kxqp.community.model.entity.ActivityDialogInfo
import com.galtenor.kxqp.gs.base.BaseLayoutDialog
import com.galtenor.kxqp.util.GsonHolder

/**
 *@des 带打活动弹窗
 */
class ActivityDialog(context: Context) : BaseLayoutDialog(context), View.OnClickListener, Trackable {
    private var titleView: TextView? = null
    private var descView: TextView? = null
    private var confirmView: TextView? = null
    private var info: ActivityDialogInfo? = null

    /**
     * Only stores the info. The views change at the next bindInfo call, which happens in
     * onContentReady or show.
     */
    fun setDialogInfo(info: ActivityDialogInfo?) {
        this.info = info
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_activity
    }


    /**
     * The view fields are null until this runs, so an earlier bindInfo changes nothing.
     */
    override fun onContentReady(contentView: View) {
        titleView = contentView.findViewById(R.id.tv_title)
        descView = contentView.findViewById(R.id.tv_desc)
        confirmView = contentView.findViewById(R.id.btn_confirm)
        confirmView?.setOnClickListener(this)
        bindInfo()
        // Registers this dialog as the provider, so the tracker reads trackParams for events on
        // this content view.
        ViewTracker.setParamsProvider(contentView, this)
        ViewTracker.trackAppClick(contentView)
    }

    /**
     * Rebinds after super.show, so info set after the content was built is still displayed.
     */
    override fun show() {
        super.show()
        bindInfo()
    }

    /**
     * A null info or field sets null text, which a TextView displays as empty.
     */
    private fun bindInfo(){
        titleView?.text = info?.title
        descView?.text = info?.content
        confirmView?.text = info?.btnName
    }

    /**
     * Only confirmView is given this listener. Fast repeat clicks are dropped by ClickGuard.
     */
    override fun onClick(v: View) {
        if (!ClickGuard.isFastClick(v)) {
            // Missing values fall back to "", so the contains checks below need no null handling.
            // An empty URL goes to the else branch.
            val trackName = info?.btnName ?: ""
            val url = info?.url ?: ""
            when {
                url.contains("https://h5.app.example/html/op-activity/identify-god") -> ViewTracker.trackClick(v, trackName, "跳转大神认证页")
                // Login state changes only the tracking label. The actual navigation is left to
                // CommunityWebHelper.
                url.contains("command://create_join_room") -> ViewTracker.trackClick(
                    v,
                    trackName,
                    if (UserPreferenceHelper.isLoggedIn()) "跳转创建带打房间页" else "跳转登录页"
                )
                url.contains("appscheme://main/tab?name=community&ktarget=voice") -> ViewTracker.trackClick(v, trackName, "跳转星球-大神带打页")
                else -> ViewTracker.trackClick(v, trackName, url)
            }
            // Passes the raw info?.url, which may be null, rather than the "" fallback used for
            // tracking.
            CommunityWebHelper.openUrl(context, info?.url)
            dismiss()
        }
    }

    override fun trackParams(params: TrackParams) {
        params.setName("带打活动弹窗")
        params.setType("弹窗")
        // Sends "" when no info is set. Otherwise the whole info object is serialized with Gson.
        params.put("dialog_content", if (info == null) "" else GsonHolder.getGson().toJson(info))
    }

}
