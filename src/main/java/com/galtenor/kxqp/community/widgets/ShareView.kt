/*
 * Shows a row of share targets in a horizontal scroller and turns each tap into a share action.
 * bind supplies the share parameters and an optional completion callback and hides the copy-link
 * item when there is no target URL. Each target tap goes through shareTo. With parameters bound,
 * shareTo shares through ShareHelper and runs the callback; with none bound, it hands the tap to
 * onShareClickListener. Copy-link writes the target URL to the clipboard and always runs the
 * callback.
 */
package com.galtenor.kxqp.community.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import com.bytedance.applog.tracker.Tracker
import com.mibelor.ggspace.main.R
import com.galtenor.kxqp.community.helper.ClickGuard
import com.galtenor.kxqp.community.helper.ClipboardHelper
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper
import com.galtenor.kxqp.gs.ui.share.core.param.BaseShareParam

/**
 * 分享视图
 */
class ShareView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs), View.OnClickListener {
    private val wechatView: View
    private val wechatMomentsView: View
    private val qqView: View
    private val qzoneView: View
    private val weiboView: View
    private val copyLinkView: View
    private val moreView: View
    /**
     * Receives taps only while no share parameters are bound; it gets the media and the int code
     * paired with that target in onClick.
     */
    var onShareClickListener: OnShareClickListener? = null
    private var shareParam: BaseShareParam? = null
    /**
     * Run after a share started through ShareHelper or after copying the link, not when a tap goes
     * to the listener.
     */
    private var doneCallback: Runnable? = null

    init {
        setHorizontalScrollBarEnabled(false)
        inflate(context, R.layout.view_share, this)
        wechatView = findViewById(R.id.v_wechat)
        wechatMomentsView = findViewById(R.id.v_wechat_moments)
        qqView = findViewById(R.id.v_qq)
        qzoneView = findViewById(R.id.v_qzone)
        weiboView = findViewById(R.id.v_weibo)
        copyLinkView = findViewById(R.id.v_copy_link)
        moreView = findViewById(R.id.v_more)

        wechatView.setOnClickListener(this)
        wechatMomentsView.setOnClickListener(this)
        qqView.setOnClickListener(this)
        qzoneView.setOnClickListener(this)
        weiboView.setOnClickListener(this)
        copyLinkView.setOnClickListener(this)
        moreView.setOnClickListener(this)

        hideUnsupportedItems()
    }

    /**
     * Runs from init, so these three items start hidden whatever bind is later given.
     */
    private fun hideUnsupportedItems() {
        qqView.visibility = View.GONE
        qzoneView.visibility = View.GONE
        weiboView.visibility = View.GONE
    }

    /**
     * 绑定数据
     *
     * @param data 分享参数
     * @param doneCallback 分享完毕回调
     */
    fun bind(data: BaseShareParam, doneCallback: Runnable?) {
        this.shareParam = data
        this.doneCallback = doneCallback
        // A null, empty or whitespace-only URL hides the copy-link item.
        val targetUrl = data.targetUrl
        copyLinkView.visibility =
            if (targetUrl == null || targetUrl.isBlank()) View.GONE else View.VISIBLE
    }

    override fun onClick(v: View) {
        Tracker.onClick(v)
        if (ClickGuard.isFastClick(v)) return
        when (v) {
            wechatView -> {
                shareTo(SocializeMedia.WEIXIN, 2)
            }
            wechatMomentsView -> {
                shareTo(SocializeMedia.WEIXIN_MONMENT, 1)
            }
            qqView -> {
                shareTo(SocializeMedia.QQ, 4)
            }
            qzoneView -> {
                shareTo(SocializeMedia.QZONE, 3)
            }
            weiboView -> {
                shareTo(SocializeMedia.SINA, 5)
            }
            copyLinkView -> copyLink()
            moreView -> {
                shareTo(SocializeMedia.MORESHARE, 6)
            }
        }
    }

    private fun shareTo(medial: SocializeMedia, shareLink: Int) {
        // Returns silently when the context does not resolve to an activity, so neither the share
        // nor the callback happens.
        val activity = ActivityUtils.toActivity(context) ?: return
        val param = shareParam
        if (param == null) {
            onShareClickListener?.onShare(medial, shareLink)
            return
        }
        ShareHelper.instance(activity)
            .shareMediaTo(medial, param)
        doneCallback?.run()
    }

    private fun copyLink() {
        // Copies the bound target URL under the op_share_link label; the toast text is passed
        // along, and the callback runs after the copy.
        ClipboardHelper.copyText("op_share_link", shareParam?.targetUrl, "复制成功~")
        doneCallback?.run()
    }

    interface OnShareClickListener {
        fun onShare(medial: SocializeMedia, shareLink: Int)
    }
}
