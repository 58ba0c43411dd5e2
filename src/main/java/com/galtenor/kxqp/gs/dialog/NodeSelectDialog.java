/*
 * Lets the user pick a node from a list of CityBean entries split into a fast group (type 1) and a
 * common group (type 0), each shown as radio buttons in its own wrapping layout. Checking a button
 * reports it to the OnCityClickListener and closes the dialog. onContentReady must run before
 * showNodes, since the layouts showNodes fills are looked up there. A share row opens
 * MakeMoneySharePopup, whose item clicks come back through onItemClick. That method checks the
 * network and installed apps, then hands a web-page share to ShareHelper via shareTo.
 */
package com.galtenor.kxqp.gs.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galtenor.kxqp.gs.base.BaseLayoutDialog;
import com.galtenor.kxqp.gs.bean.CityBean;
import com.galtenor.kxqp.gs.ui.share.core.config.SocializeMedia;
import com.galtenor.kxqp.gs.ui.share.core.helper.ShareHelper;
import com.galtenor.kxqp.gs.ui.share.core.param.ShareImage;
import com.galtenor.kxqp.gs.ui.share.core.param.WebPageShareParam;
import com.galtenor.kxqp.gs.util.DensityUtil;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.NetworkStateUtils;
import com.galtenor.kxqp.gs.util.ResourceUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.util.ToastUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.WarpLinearLayout;
import com.galtenor.kxqp.ui.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

public class NodeSelectDialog extends BaseLayoutDialog implements MakeMoneySharePopup.OnShareItemClickListener {
    private WarpLinearLayout fastNodeLayout;
    private WarpLinearLayout commonNodeLayout;
    private TextView fastTextView;
    private TextView commonTextView;
    /**
     * Receives the chosen node. When it is null, checking a button does nothing and the dialog
     * stays open.
     */
    private CityListDialog.OnCityClickListener listener;
    /**
     * Kept separately for the Activity checks, resource lookups and inflation below.
     */
    private Context dialogContext;
    /**
     * Set from getShareUrl in onContentReady. It is used as the shared page link and by the link
     * dialog.
     */
    private String shareUrl;
    private GaltenorAppInfo appInfo;

    public NodeSelectDialog(Context context) {
        super(context);
        dialogContext = context;
    }

    public void setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    protected void onContentReady(View rootView) {
        // Views are found by resource name. fastTextView and commonTextView are the group headers,
        // hidden together with an empty group.
        commonNodeLayout = (WarpLinearLayout) TextViewUtils.findView("ll_common_node", rootView);
        fastNodeLayout = (WarpLinearLayout) TextViewUtils.findView("ll_fast_node", rootView);
        fastTextView = (TextView) TextViewUtils.findView("tv_fast", rootView);
        commonTextView = (TextView) TextViewUtils.findView("tv_common", rootView);

        View viewShare = TextViewUtils.findView("ll_share", rootView);
        viewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The popup needs an Activity to attach to. With any other context no popup
                // appears, yet this dialog still closes.
                if (dialogContext instanceof Activity) {
                    MakeMoneySharePopup panel = new MakeMoneySharePopup((Activity) dialogContext);
                    panel.setItemClickListener(NodeSelectDialog.this);
                    View viewContent = ((Activity) dialogContext).findViewById(android.R.id.content);
                    panel.showAtAnchor(viewContent);
                }
                dismiss();
            }
        });

        // getShareUrl returns null here, so the share row is hidden unless an override supplies a
        // URL.
        shareUrl = getShareUrl();
        if (shareUrl == null) {
            viewShare.setVisibility(View.GONE);
        } else {
            viewShare.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示支持的节点
     */
    public void showNodes(List<CityBean> all) {
        // Null or empty input leaves the layouts and their visibility unchanged.
        if (ListUtil.isEmpty(all)) {
            return;
        }
        List<CityBean> fastNodes = new ArrayList<>();
        List<CityBean> commonNodes = new ArrayList<>();
        // Types other than 0 and 1 are dropped. For example, types [1, 0, 2, 0] yield one fast
        // button and two common buttons.
        for (CityBean node : all) {
            if (node.getType() == 1) {
                fastNodes.add(node);
            } else if (node.getType() == 0) {
                commonNodes.add(node);
            }
        }

        // Skipped when onContentReady has not found the layout yet.
        if (commonNodeLayout != null) {
            if (ListUtil.isEmpty(commonNodes)) {
                commonNodeLayout.setVisibility(View.GONE);
                commonTextView.setVisibility(View.GONE);
            } else {
                // Buttons are appended to whatever the layout already holds.
                for (CityBean node : commonNodes) {
                    commonNodeLayout.addView(createNodeButton(commonNodes, node));
                }
            }
        }

        if (fastNodeLayout != null) {
            if (ListUtil.isEmpty(fastNodes)) {
                fastNodeLayout.setVisibility(View.GONE);
                fastTextView.setVisibility(View.GONE);
            } else {
                for (CityBean node : fastNodes) {
                    fastNodeLayout.addView(createNodeButton(fastNodes, node));
                }
            }
        }
    }

    private RadioButton createNodeButton(List<CityBean> list, CityBean cityBean) {
        // Each button is inflated from node_child and carries its CityBean as the tag, which the
        // check listener reads back.
        RadioButton radioButton = (RadioButton) View.inflate(
                dialogContext, ResourceUtil2.getLayoutId(dialogContext, "node_child"), null);
        radioButton.setText(cityBean.getName());
        radioButton.setTag(cityBean);
        radioButton.setTextColor(Color.parseColor("#333333"));
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                // Unchecking is ignored. Only a check with a listener set acts, and the dialog
                // then closes even if the tag is not a CityBean.
                if (listener != null && isChecked) {
                    Object tag = buttonView.getTag();
                    if (tag != null && tag instanceof CityBean) {
                        CityBean info = (CityBean) tag;
                        // Passes the common layout's child count, the chosen bean, and the size of
                        // the group the button belongs to. For example, a fast node with 3 common
                        // and 2 fast buttons passes 3, the node, and 2.
                        listener.onCityItemSelected(commonNodeLayout.getChildCount(), info, list.size());
                    }
                    dismiss();
                }
            }
        });
        return radioButton;
    }

    public void setListener(CityListDialog.OnCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public String getLayoutName() {
        // Name of the layout resource whose views onContentReady looks up.
        return "dialog_limit_proxy_for_launch";
    }

    @Override
    protected int getDialogWidth(WindowManager windowManager) {
        // Fixed width of 300dp whatever the screen size.
        return DensityUtil.dip2px(dialogContext, 300);
    }

    /**
     * Returning null hides the share row. An override can return a page link to enable sharing.
     */
    public String getShareUrl() {
        return null;
    }

    @Override
    public void onItemClick(View v, int id) {
        // Without a network, every id just shows a toast and no share is attempted.
        if (!NetworkStateUtils.isNetworkAvailable(dialogContext)) {
            ToastUtil.showToast(dialogContext, ResourceUtil2.getString(dialogContext, "share_sdk_share_no_info"));
            return;
        }
        // Ids 1 and 2 need QQ or TIM, ids 3 and 5 need WeChat, and id 4 needs Weibo; a missing app
        // shows a toast instead. Id 6 opens the link dialog without any app check, and unknown ids
        // do nothing.
        switch (id) {
            case 1:
                if (GSUtil.isAppInstalled(dialogContext, "com.tencent.mobileqq")
                        || GSUtil.isAppInstalled(dialogContext, "com.tencent.tim")) {
                    shareTo(SocializeMedia.QQ);
                } else {
                    ToastUtil.showToast(dialogContext, ResourceUtil2.getString(dialogContext, "share_sdk_not_install_qq"));
                }
                break;
            case 2:
                if (GSUtil.isAppInstalled(dialogContext, "com.tencent.mobileqq")
                        || GSUtil.isAppInstalled(dialogContext, "com.tencent.tim")) {
                    shareTo(SocializeMedia.QZONE);
                } else {
                    ToastUtil.showToast(dialogContext, ResourceUtil2.getString(dialogContext, "share_sdk_not_install_qq"));
                }
                break;
            case 3:
                if (GSUtil.isAppInstalled(dialogContext, "com.tencent.mm")) {
                    shareTo(SocializeMedia.WEIXIN);
                } else {
                    ToastUtil.showToast(dialogContext, ResourceUtil2.getString(dialogContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 4:
                if (GSUtil.isAppInstalled(dialogContext, "com.sina.weibo")) {
                    shareTo(SocializeMedia.SINA);
                } else {
                    ToastUtil.showToast(dialogContext, ResourceUtil2.getString(dialogContext, "share_sdk_not_install_wb"));
                }
                break;
            case 5:
                if (GSUtil.isAppInstalled(dialogContext, "com.tencent.mm")) {
                    shareTo(SocializeMedia.WEIXIN_MONMENT);
                } else {
                    ToastUtil.showToast(dialogContext, ResourceUtil2.getString(dialogContext, "share_sdk_not_install_wechat"));
                }
                break;
            case 6:
                // Shows shareUrl as it stands, which is null unless getShareUrl is overridden.
                ShareLinkDialog dialog = new ShareLinkDialog(dialogContext, shareUrl);
                dialog.show();
                break;
        }
    }

    private void shareTo(SocializeMedia media) {
        // ShareHelper is built from an Activity, so a non-Activity context shares nothing.
        if (dialogContext instanceof Activity) {
            Activity activity = (Activity) dialogContext;
            // Title and summary come from fixed string resources; only the link varies.
            String title = ResourceUtil2.getString(dialogContext, "national_day_share_title");
            String content = ResourceUtil2.getString(dialogContext, "national_day_share_summary");
            ShareHelper helper = ShareHelper.instance(activity);
            WebPageShareParam param = new WebPageShareParam(title, content, shareUrl);
            ShareImage image = new ShareImage();
            // The callback ignores start, dismiss and completion, so no share result reaches this
            // dialog.
            helper.setCallBack(new ShareHelper.Callback() {
                @Override
                public void onShareStart(SocializeMedia socializeMedia) {

                }

                @Override
                public void onDismiss(SocializeMedia socializeMedia) {

                }

                @Override
                public void onShareComplete(SocializeMedia socializeMedia, int i, Bundle bundle) {

                }
            });
            // The thumbnail is fetched over the network from the logo path under
            // ServerUrls.webHost.
            String icon = ServerUrls.webHost + "src/img/logo.png";
            image.setNetImageUrl(icon);
            param.setThumb(image);
            helper.shareMediaTo(media, param);
        }
    }
}
