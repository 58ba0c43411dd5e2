/*
 * Fragment dialog that shows an article's icon and description, read from an
 * InvitationReplyArticle parcelable stored in the arguments under "key_data". The left button only
 * dismisses. The right button opens ArticleDetailActivity with the article id, then dismisses.
 * Every dismissal goes through onDismiss, which calls dismissListener when one is set and
 * otherwise finishes the host activity. The dialog adds itself with a state-loss-tolerant commit
 * and supplies fixed tracking parameters.
 */
package com.galtenor.kxqp.community.widgets.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.mibelor.ggspace.main.R
import com.mibelor.glide.ImageLoader
import com.mibelor.tracker.TrackParams
import com.mibelor.tracker.Trackable
import com.mibelor.tracker.ViewTracker
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.model.entity.InvitationReplyArticle
import com.galtenor.kxqp.community.ui.ArticleDetailActivity
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils

class GameEndedInvitationReplyArticleDialog : DialogFragment(R.layout.dialog_game_ended_invitation_reply_article), View.OnClickListener, Trackable {

    private var iconView: ImageView? = null
    private var descView: TextView? = null
    private var leftButton: View? = null
    private var rightButton: View? = null
    private var article: InvitationReplyArticle? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate, so it is ready before onViewCreated binds the views. It stays null
        // when there are no arguments or no "key_data".
        article = arguments?.getParcelable("key_data")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        iconView = view.findViewById(R.id.iv_icon)
        descView = view.findViewById(R.id.tv_desc)
        leftButton = view.findViewById(R.id.btn_left)
        rightButton = view.findViewById(R.id.btn_right)

        leftButton?.setOnClickListener(this)
        rightButton?.setOnClickListener(this)

        // With no article, the icon and text keep their layout defaults.
        article?.let { data ->
            ImageLoader.with(context).load(data.iconUrl).into(iconView)
            descView?.text = data.desc
        }
    }

    /**
     * commitAllowingStateLoss avoids the IllegalStateException thrown after state is saved, but
     * the transaction can be lost if the activity is restored.
     */
    override fun show(fm: FragmentManager, tag: String?) {
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The elvis fallback runs only when dismissListener is null. In that case the host
        // activity is finished, including after the left button is pressed.
        dismissListener?.onDismiss(dialog) ?: ActivityUtils.finishActivity(activity)
    }

    override fun onClick(v: View) {
        if (!ClickGuard.isFastClick(v)) {
            when (v) {
                leftButton -> {
                    dismiss()
                    // Tracking runs after dismiss and uses the clicked view.
                    ViewTracker.trackClick(v, "取消按钮", "关闭弹窗")
                }
                rightButton -> {
                    // A null article or article id opens the detail page with id 0.
                    ArticleDetailActivity.start(context, article?.articleId ?: 0)
                    dismiss()
                    ViewTracker.trackClick(v, "确定按钮", "跳转至帖子详情页")
                }
                else -> Unit // no-op
            }
        }
    }

    override fun trackParams(params: TrackParams) {
        params.setName("游戏结束邀请回复帖子弹窗")
        params.setType("弹窗")
        params.setPage("弹框页")
    }

}
