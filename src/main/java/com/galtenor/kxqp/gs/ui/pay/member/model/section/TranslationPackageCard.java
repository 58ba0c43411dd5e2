/*
 * Builds the "translation-package" section of the VIP member model from cached goods read under
 * the key "VipPresenter/queryVipList". Each good becomes an item with its buy and bonus counts,
 * original and VIP price strings, corner mark and the bean itself. The first item is preselected
 * only under the new style when the source is "plugin-boll". When no goods are available, build
 * returns null. The wrapper is cached after the first successful read, so later builds reuse it
 * rather than reading the cache again.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model.section;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBean;
import com.galtenor.kxqp.gs.bean.PageTransGoodsBeanWrapper;
import com.galtenor.kxqp.gs.diamond.DiamondManager;
import com.galtenor.kxqp.gs.diamond.DiamondTextFormatter;
import com.galtenor.kxqp.gs.helper.PageTransHelper;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;
import com.galtenor.kxqp.gs.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class TranslationPackageCard implements VipMemberModel.SectionProvider {
    /**
     * 来源
     */
    String source;
    /**
     * 翻译包
     */
    private PageTransGoodsBeanWrapper goodsWrapper;

    public TranslationPackageCard(String source) {
        this.source = source;
    }

    @Override
    public JSONObject build(Context context) {
        JSONObject section = new JSONObject();
        section.put("type", "translation-package");
        section.put("id", "translation-package");
        boolean needSelect = AbTestConfig.isNewVipStyle() && "plugin-boll".equals(source);
        List<JSONObject> items = buildItems(context, section,needSelect);
        // Null or empty items make the whole section null, so nothing is shown.
        if (ListUtil.isEmpty(items)) {
            return null;
        }
        section.put("items", items);
        if (AbTestConfig.isNewVipStyle()) {
            section.put("title", context.getString(R.string.translate_set_as1));
        }
        return section;
    }

    private List<JSONObject> buildItems(Context context, JSONObject section, boolean needSelect) {
        // Loaded only once per instance. A null result, null data or null list returns null and
        // leaves the field unset, so the next build tries again.
        if (goodsWrapper == null) {
            PageTransHelper.Result result = PageTransHelper.readCache(context, "VipPresenter/queryVipList");
            if (result == null || result.data == null || ((PageTransGoodsBeanWrapper) result.data).getList() == null) {
                return null;
            }
            goodsWrapper = (PageTransGoodsBeanWrapper) result.data;
        }
        List<PageTransGoodsBean> goods = goodsWrapper.getList();

        List<JSONObject> result = new ArrayList<>();

        boolean showDiamond = DiamondManager.getInstance().isDiamondShown();
        String sOriginPrice = context.getString(R.string.origin_price_format);
        String sVipPrice = context.getString(R.string.vip_only_price);
        if (AbTestConfig.isNewVipStyle()) {
            sVipPrice = context.getString(R.string.vip_only_price_as1);
            // The new style uses a bare "%s" template, so the original price appears as just the
            // prefixed amount.
            sOriginPrice = "%s";
        }

        int position = 0;
        for (PageTransGoodsBean g : goods) {
            // The cast drops the fraction, so a price of 9.9 shows as 9.
            int iOriginPrice = (int) g.getPrice();
            int iVipPrice = (int) g.getVip_price();

            // For example, with no diamonds, the old style and a price of 30, the text "30元" goes
            // into the origin-price template.
            String sOp = String.format(
                    sOriginPrice,
                    showDiamond
                            ? DiamondTextFormatter.INSTANCE.formatDiamondCount(iOriginPrice).toString()
                            : AbTestConfig.isNewVipStyle() ? "￥" + iOriginPrice : iOriginPrice + "元"
            );

            String sVp = formatPrice(showDiamond, sVipPrice, iVipPrice);

            JSONObject trans = new JSONObject();
            trans.put("id", g.getId());
            trans.put("title", formatCount(context, R.string.buy_count, g.getNum()));
            trans.put("subTitle", formatCount(context, R.string.send_count, g.getGive_num()));
            trans.put("originPrice", sOp);
            trans.put("vipPrice", sVp);
            trans.put("cornerMark", g.getCorner_mark());
            trans.put("goodsBean", g);
            // The post-increment compares before counting, so only the first good can be marked
            // selected.
            if(position++ ==0 && needSelect) {
                trans.put("selected", true);
            }
            result.add(trans);
        }
        // The remark and the wrapper are attached to the section here, even though build fills in
        // the other fields.
        section.put("remark", goodsWrapper.getRemark());
        section.put("transGoodsBeanWrapper", goodsWrapper);
        return result;
    }

    private String formatPrice(boolean showDiamond, String template, int price) {
        // Diamond mode shows a formatted diamond count. Otherwise the amount is shown with the
        // currency unit appended, for example 20 becomes "20元".
        Object diamond = showDiamond ? DiamondTextFormatter.INSTANCE.formatDiamondCount(price).toString() : price + "元";
        return String.format(template, diamond);
    }

    private String formatCount(Context context, int res, int price) {
        // The count is passed as a string, so the resource must use a string placeholder. The
        // parameter named price actually holds a count.
        return String.format(context.getString(res), price + "");
    }
}
