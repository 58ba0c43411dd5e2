/*
 * Base for the app's web-page activities: it tracks whether the WebView has left the host of its
 * first page, toggles a toolbar view and runs a share flow. Subclasses call onWebPageStarted from
 * their page-start callback and call setupShareButton or updateShareInfo to store the share title,
 * content, image and link. A tap on the share view, or a call to updateShareInfo, opens a
 * ShareDialog that is built once. The dialog's picked index maps to a SocializeMedia target, which
 * ShareHelper receives along with the stored fields.
 */
package com.galtenor.kxqp.gs.ui.question;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.base.GSBaseActivity;
import com.galtenor.kxqp.gs.discover.share.ShareDialog;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.NumberUtil;

public abstract class AbsWebActivity extends GSBaseActivity {

    protected WebView webView;
    protected View toolbarView;

    //share info
    private ShareDialog shareDialog;
    protected String shareTitle;
    protected String shareContent;
    protected String shareImageUrl;
    protected String shareUrl;

    // the host of the first page the WebView started; the bridges give out the user's info to its pages only
    private String openedHost;
    /**
     * Volatile so that a read from a thread other than the one calling onWebPageStarted sees the
     * latest value.
     */
    private volatile boolean onOtherHost;

    /**
     * openedHost is set again on each call until a page with a host starts. For example, a first
     * URL without a host leaves it null and gives onOtherHost false, and the next page that has a
     * host becomes the reference. After that, a differing host sets onOtherHost to true, and a
     * return to the first host sets it back to false.
     */
    protected void onWebPageStarted(String url) {
        String host = Uri.parse(url).getHost();
        if (openedHost == null) {
            openedHost = host;
        }
        onOtherHost = !TextUtils.equals(openedHost, host);
    }

    public boolean isOnOtherHost() {
        return onOtherHost;
    }

    @Override
    public void singleClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        // The share view is tagged with the Integer 127, so its text form parses back to 127 here;
        // any other parsed value does nothing.
        int resId = NumberUtil.parseInt(tag.toString());
        switch (resId) {
            //分享按钮的点击标记
            case 127:
                getShareDialog().show();
                break;
        }
    }

    /**
     * 设置工具栏是否可见
     */
    public void setToolbarVisible(boolean isVisible) {
        if (toolbarView == null) {
            Log.e(TAG, "setupToolbar: vToolbar is null." + isVisible);
            return;
        }
        int visible = isVisible ? View.VISIBLE : View.GONE;
        if (toolbarView.getVisibility() != visible) {
            toolbarView.setVisibility(visible);
        }
    }

    /**
     * 显示或隐藏分享按钮
     *
     * @param shareType     是否分享
     */
    public void setupShareButton(int shareType, String title, String content, String imageUrl, String url) {
        View vShare = findViewById(R.id.v_share);
        if (vShare != null) {

            // Share info counts as present when at least one of the four strings is non-empty.
            boolean hasShareInfo = ! (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)
                    && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(url));

            //没有分享信息时不显示分享按钮
            if (shareType != 0 && !hasShareInfo) {
                shareType = 0;
            }

            if (shareType == 0) {
                vShare.setVisibility(View.GONE);
            } else {
                this.shareTitle = title;
                this.shareContent = content;
                this.shareImageUrl = imageUrl;
                this.shareUrl = url;
                // singleClick matches this tag to open the dialog.
                vShare.setTag(127);
                vShare.setOnClickListener(this);
                vShare.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 更新分享信息并弹出分享面板
     */
    public void updateShareInfo(String title, String content, String imageUrl, String url) {

        boolean hasShareInfo = ! (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)
                && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(url));

        // With all four strings empty, the earlier share fields stay as they were and no dialog
        // opens.
        if (!hasShareInfo) {
            return;
        }

        this.shareTitle = title;
        this.shareContent = content;
        this.shareImageUrl = imageUrl;
        this.shareUrl = url;

        getShareDialog().show();
    }

    /**
     * Builds the dialog on first use and reuses it afterwards; its listener sends the picked index
     * to handleShareType.
     */
    private ShareDialog getShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this, "");
            shareDialog.setListener(new ShareDialog.OnShareListener() {
                @Override
                public void onShare(int index) {
                    handleShareType(index);
                }
            });
            shareDialog.createView();
        }
        return shareDialog;
    }

    private void handleShareType(int type) {
        // Indexes 2 to 7 each select one target; any other index is ignored and leaves the dialog
        // open.
        switch (type) {
            case 2:
                shareTo(SocializeMedia.WEIXIN_MONMENT);
                break;
            case 3:
                shareTo(SocializeMedia.WEIXIN);
                break;
            case 4:
                shareTo(SocializeMedia.QZONE);
                break;
            case 5:
                shareTo(SocializeMedia.QQ);
                break;
            case 6:
                shareTo(SocializeMedia.SINA);
                break;
            case 7:
                shareTo(SocializeMedia.MORESHARE);
                break;
            default:
                break;
        }
    }

    /**
     * shareDialog already exists here, because handleShareType is reached only from the listener
     * set in getShareDialog. An empty stored image URL is replaced by the logo under
     * ServerUrls.cdnHost.
     */
    private void shareTo(SocializeMedia to) {
        ShareHelper shareHelper = ShareHelper.instance(this);
        String imageUrl = TextUtils.isEmpty(this.shareImageUrl) ?
                ServerUrls.cdnHost + "xspace/xspacelogo.png" : this.shareImageUrl;
        shareHelper.shareMediaTo(to, this.shareTitle, this.shareContent,
                imageUrl, this.shareUrl);
        shareDialog.dismiss();
    }

}
