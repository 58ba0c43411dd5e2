/*
 * Renders the "banner" card: the card JSON is re-parsed into a BannerBean and handed to a
 * BannerCard view. When the host is a BaseLazyFragment, the card also gets tracking info, the
 * host's composite disposable and a click handler. A click shows a jump dialog, and confirming
 * opens the item url in a web view and reports the click.
 */
package com.galtenor.kxqp.gs.ui.game_mall.fragment.v2.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.mibelor.view.dialog.ContainerDialog;
import com.galtenor.kxqp.gs.base.BaseLazyFragment;
import com.galtenor.kxqp.gs.ui.component.banner.BannerCard;
import com.galtenor.kxqp.gs.ui.component.banner.BannerClickHandler;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerBean;
import com.galtenor.kxqp.gs.ui.component.banner.bean.BannerItemBean;
import com.galtenor.kxqp.gs.ui.container.card.BaseCardFragment;
import com.galtenor.kxqp.gs.ui.question.CommonWebViewActivity;
import com.galtenor.kxqp.gs.util.DialogUtil;

/**
 * 轮播图组件
 */
public class BannerRenderer extends BaseCardFragment {
    @Override
    public View createView(ViewGroup parent, LayoutInflater inflater) {
        return inflater.inflate(R.layout.op_banner_layout, parent,false);
    }

    @Override
    public void bindView(View view, JSONObject json, int position) {
        // All binding needs the inflated root to be a BannerCard; any other view is left unbound.
        if (view instanceof BannerCard) {
            BannerCard card = (BannerCard) view;
            // parseBanner returns null on any parse error, and that null goes straight to setData.
            BannerBean data = parseBanner(json);
            card.setData(data);
            // setFragment stores only BaseLazyFragment hosts, so with any other host no tracking
            // or click handling is wired.
            if (fragment instanceof BaseLazyFragment) {
                final BaseLazyFragment lazyFragment = (BaseLazyFragment) fragment;
                // secondArea is set on the object that copy() returns, not on the host's own
                // descriptor, and that object goes into the card's tracking info.
                PageDes pageDes = lazyFragment.getPageDes().copy();
                pageDes.secondArea = "banner";
                FragmentActivity activity = lazyFragment.getActivity();
                BannerClickHandler clickHandler = new BannerClickHandler(activity) {
                    @Override
                    public void handleClick(final BannerItemBean item) {
                        // A null item is ignored, with no dialog and no report.
                        if (item == null) {
                            return;
                        }
                        // The dialog's page name comes from the renderer's own descriptor, not
                        // from the copy marked "banner".
                        DialogUtil.showJumpDialog(lazyFragment.getActivity(),
                                new ContainerDialog.OnButtonClickListener() {
                                    @Override
                                    public void onClick(DialogFragment fragment) {
                                        if (fragment != null) {
                                            fragment.dismiss();
                                        }
                                        CommonWebViewActivity.startActivity(activity,
                                                item.url);
                                        // The reported position is the clicked item's own position
                                        // field.
                                        reportBannerClick(item, item.position);
                                    }
                                }, null, BannerRenderer.this.getPageDes().firstPage);
                    }
                };

                // Exposure state is read once, at bind time.
                card.setTrackingInfo(pageDes, lazyFragment.isExposed(),
                        lazyFragment.getTrackRxBus());
                card.setDisposable(lazyFragment.getCompositeDisposable());
                card.setBannerClickHandler(clickHandler);
            }
        }
    }

    @Override
    public void setFragment(Fragment fragment) {
        // A host of any other type is ignored, and the field keeps its previous value.
        if (fragment instanceof BaseLazyFragment) {
            this.fragment = (BaseLazyFragment) fragment;
        }
    }

    private BannerBean parseBanner(JSONObject json) {
        BannerBean bean = null;
        try {
            // Round-trips through a JSON string to map the card onto BannerBean; any exception is
            // swallowed and null is returned.
            bean = JSON.parseObject(json.toJSONString(), BannerBean.class);
        } catch (Exception e) {
        }
        return bean;
    }

    @Override
    public String getType() {
        return "banner";
    }
}
