/*
 * Renders a card whose button opens a confirm dialog built from the WXconfig in the bound card
 * JSON. On confirm, it shows a QR-code popup and reports a BI click. bindView hangs the card JSON
 * on the button as its tag so the click handler can read it back, then binds an exposure event
 * when the host fragment allows it. The exposure and click events carry the same content type,
 * area, order and mini-program fields, so the two can be matched in reporting.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.bytedance.applog.tracker.Tracker;
import com.mibelor.bytedancebi.bean.BiEventContent;
import com.mibelor.bytedancebi.viewtracker.TrackerViewHandle;
import com.mibelor.bytedancebi.viewtracker.ViewTrackerUtil;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.bean.WXconfig;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.helper.BiUploadHelper;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.util.DialogUtil;
import com.galtenor.kxqp.util.PopupHelper;

/**
 * @des 免费获得vip
 */
public class GainFreeVipItem extends BaseCardFragment implements View.OnClickListener {
    @Override
    public View createView(ViewGroup parentView, LayoutInflater inflater) {
        return inflater.inflate(R.layout.gain_free_vip_layout, parentView, false);
    }

    @Override
    public void bindView(View view, JSONObject jsonObject, int position) {
        // The card JSON is stored as the view tag because onClick only receives the view;
        // onGainVipClick casts it back and returns early if the tag is not a JSONObject.
        View showGainVipDialog = view.findViewById(R.id.show_gain_vip_dialog);
        showGainVipDialog.setOnClickListener(this);
        showGainVipDialog.setTag(jsonObject);
        //埋点曝光-服务端拉取的广告位
        bindExposure(view);
    }

    private void bindExposure(View view) {
        // Exposure is bound only when a host fragment exists, is a BaseLazyFragment and the card
        // root is a TrackerViewHandle; otherwise nothing is tracked. The page name, visibility, rx
        // bus and disposables all come from that host fragment.
        if (fragment != null && view instanceof TrackerViewHandle && fragment instanceof BaseLazyFragment) {
            BaseLazyFragment baseLazyFragment = (BaseLazyFragment) this.fragment;
            BiEventContent biEventContent = new BiEventContent();
            biEventContent.current_page = baseLazyFragment.getPageDes().firstPage;
            biEventContent.content_type = "小程序";
            biEventContent.expose_banner_area = "商城页账号VIP售卖区";
            // The order is sent as the string "2" both here and in the click event below, so the
            // two events stay paired.
            biEventContent.expose_banner_order = "2";
            biEventContent.mini_program_page = "小程序加企微二维码页面";
            ViewTrackerUtil.getInstance().bindData(view, biEventContent, true, baseLazyFragment.isVisible(), baseLazyFragment.getTrackRxBus(), baseLazyFragment.getCompositeDisposable(), 0, true, 0);
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.show_gain_vip_dialog) {
            onGainVipClick(v);
        }
    }

    private void onGainVipClick(View v) {
        Object tag = v.getTag();
        if (!(tag instanceof JSONObject)) {
            return;
        }
        JSONObject jsonObject = (JSONObject) tag;
        Context context = v.getContext();
        // The value is read as a plain object and cast, so whoever fills the card JSON must put a
        // WXconfig instance under "wXconfig". A missing entry shows a failure toast and stops
        // before any dialog.
        WXconfig wXconfig = (WXconfig) jsonObject.get("wXconfig");
        if (wXconfig == null) {
            Toast.makeText(context, R.string.get_mini_program_and_qr_code_info_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // showConfirmDialog takes a FragmentActivity, so the view's context must be one; every
        // dialog text and button label comes from the WXconfig.
        DialogUtil.showConfirmDialog((FragmentActivity) context, wXconfig.getPopContent(), wXconfig.getPopTitle(),
                wXconfig.getPopCancelText(), wXconfig.getPopConfirmText(),
                new ContainerDialog.OnButtonClickListener() {
            @Override
            public void onClick(DialogFragment dialog) {
                // The confirm dialog is dismissed before the QR popup is requested, so the popup
                // is not shown over it.
                dialog.dismiss();

                // The page name here comes from this card's own getPageDes, not from the host
                // fragment used for the exposure event.
                String firstPage = getPageDes().firstPage;
                //弹出二维码
                PopupHelper.PopupInfo popupInfo = new PopupHelper.PopupInfo();
                popupInfo.pageType = "主页";
                popupInfo.buttonFunction = "展示二维码";
                popupInfo.currentPage = firstPage;
                popupInfo.buttonName = "保存图片";
                popupInfo.dialogName = "游戏商城私域弹窗";
                PopupHelper.showWxPopup(context, wXconfig, popupInfo, false, "游戏商城");

                //埋点点击-服务端拉取的广告位
                BiEventContent biEventContent = new BiEventContent();
                biEventContent.current_page = firstPage;
                biEventContent.content_type = "小程序";
                biEventContent.expose_banner_area = "商城页账号VIP售卖区";
                biEventContent.expose_banner_order = "2";
                biEventContent.mini_program_page = "小程序加企微二维码页面";
                // Reported on each confirm, after the popup has been requested.
                BiUploadHelper.getInstance().reportContent(biEventContent);
            }
        });
    }

    @Override
    public String getType() {
        // Card type string that BaseCardFragment uses for this card; it must match exactly.
        return "rattle-tips";
    }
}
