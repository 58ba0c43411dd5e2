/*
 * Loads the member-benefit card list from an assets JSON file, chosen by the VIP AS1 experiment
 * flag, then inserts experiment-driven cards into its items. When the reader returns null, build
 * returns null and the page leaves the section out.
 */
package com.galtenor.kxqp.gs.ui.pay.member.model.section;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.gs.ui.component.common.AssetJsonReader;
import com.galtenor.kxqp.gs.ui.pay.member.model.VipMemberModel;

/**
 * 加载会员权益卡片数据
 */
public class BenefitCardSection implements VipMemberModel.SectionProvider {

    @Override
    public JSONObject build(Context context) {
        // 从assets读取配置
        JSONObject json = AssetJsonReader.readAssetJson(context,
                AbTestConfig.isVipAs1() ? "config/vip/member_benefit_card_as1.json" :
                        "config/vip/member_benefit_card.json");
        if (json == null) {
            return null;
        }
        JSONArray items = json.getJSONArray("items");
        JSONArray jsonArray = addBenefitItems(items);
        json.put("items", jsonArray);
        return json;
    }

    /**
     * 根据ab测试，添加权益卡片item的显示
     * @param jsonArray items(权益卡片列表)
     * @return 返回item列表
     */
    private JSONArray addBenefitItems(JSONArray jsonArray) {
        // ab测试时把显示增强权益插到第二个位置，已存在则不再添加
        addDisplay:
        if (AbTestConfig.showDisplayEnhancement() && jsonArray != null) {
            // Looks for an existing card titled "display_enhancement"; finding one breaks out of
            // the labelled block, so the card is not added twice.
            for (Object item : jsonArray) {
                if (item instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) item;
                    String title = jsonObject.getString("title");
                    if ("display_enhancement".equals(title)) {
                        break addDisplay;
                    }
                }
            }
            JSONObject displayJsonObject = new JSONObject();
            displayJsonObject.put("title", "display_enhancement");
            displayJsonObject.put("icon", "ic_display_enhance_green");
            // Goes second where possible; with zero or one card it is appended.
            if (jsonArray.size() <= 1) {
                jsonArray.add(displayJsonObject);
            } else {
                jsonArray.add(1, displayJsonObject);
            }
        }
        // 不同的ab版本上屏更新模块不同文案
        JSONObject updateJsonObject = null;
        // Only the first enabled variant, in the order V1, V2, V3, adds a card.
        if (AbTestConfig.isGameFastUpdateV1()) {
            updateJsonObject = new JSONObject();
            updateJsonObject.put("title", "game_fast_update_v1");
            updateJsonObject.put("icon", "privilege_2");
        } else if (AbTestConfig.isGameFastUpdateV2()) {
            updateJsonObject = new JSONObject();
            updateJsonObject.put("title", "game_fast_update_v2");
            updateJsonObject.put("icon", "privilege_2");
        } else if (AbTestConfig.isGameFastUpdateV3()) {
            updateJsonObject = new JSONObject();
            updateJsonObject.put("title", "game_fast_update_v3");
            updateJsonObject.put("icon", "privilege_2");
        }
        // Inserted at index 1 after the display card, so it lands in front of it: [a, b, c]
        // becomes [a, D, b, c], then [a, U, D, b, c].
        if (updateJsonObject != null) {
            if (jsonArray.size() <= 1) {
                jsonArray.add(updateJsonObject);
            } else {
                jsonArray.add(1, updateJsonObject);
            }
        }
        return jsonArray;
    }

}
