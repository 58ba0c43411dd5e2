/*
 * Builds the "property" block of a search response from the server JSON. It can hold a recommended
 * tag, a special jump block and, when nothing was found, no-result load-more data with optional
 * third-party links. Each part is copied only when its checks pass, so the result may be empty.
 * resolveJumpName allows or refuses the special block's jump based on local switches.
 */
package com.galtenor.kxqp.gs.ui.search.result.model.support;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.ui.search.result.model.SearchResultModel;
import com.galtenor.kxqp.gs.util.FlowManager;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.PluginUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.gs.util.SwitchConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ResultPropertyBuilder {

    public JSONObject build(Context context, JSONObject json, boolean noResult) {
        return buildProperty(context, json, noResult);
    }

    private JSONObject buildProperty(Context context, JSONObject json, boolean noResult) {
        JSONObject property = new JSONObject();
        // 推荐标签
        JSONObject formatTag = json.getJSONObject("formatTag");
        // 特殊区块
        JSONObject special = json.getJSONObject("special");

        if (formatTag != null) {
            String tag = formatTag.getString("tag");
            int num = formatTag.getIntValue("pkg_cnt");
            // Needs a non-empty tag and more than 10 packages: a pkg_cnt of 11 keeps the tag,
            // while 10 drops it.
            if (!StringUtils.isEmpty(tag) && num > 10) {
                property.put("formatTag", formatTag);
            }
        }
        if (special != null) {
            String jumpName = resolveJumpName(context, special);
            String notice = special.getString("notice");
            // Kept only when the jump type is allowed and notice is non-empty. This is the same
            // object held inside json, so it is updated in place.
            if (!StringUtils.isEmpty(jumpName) && !StringUtils.isEmpty(notice)) {
                special.put("jumpname", jumpName);
                special.put("notice", notice);
                int jumptype = special.getIntValue("jumptype");
                // Rewriting jumptype as an int stores 0 when the field was missing.
                special.put("jumptype", jumptype);
                property.put("special", special);
            }
        }
        // SearchResultModel.buildFirstPage later removes this loadMoreData from property and puts
        // it on the first page model.
        if (noResult) { // 没有结果
            JSONObject loadMore = new JSONObject();
            loadMore.put("showNoResult", true);
            property.put("loadMoreData", loadMore);
            List<ThirdLink> links = parseThirdLinks(json);
            if (!ListUtil.isEmpty(links)) {
                loadMore.put("thirdLinks", links);
                property.put("loadMoreData", loadMore);
            }
        }
        return property;
    }

    private List<ThirdLink> parseThirdLinks(JSONObject json) {
        List<ThirdLink> thirdLinks = null;
        // The array is serialised again and read with Gson into ThirdLink objects; any parse error
        // yields null.
        JSONArray linksArray = json.getJSONArray("noresult_drainage");
        if (linksArray != null && linksArray.size() > 0) {
            try {
                Gson gson = new Gson();
                thirdLinks = gson.fromJson(linksArray.toString(), new TypeToken<List<ThirdLink>>(){}.getType());
            } catch (Exception e) {
                thirdLinks = null;
            }
        }
        // In demo mode, when no links were parsed, the same sample link is added twice.
        if (ListUtil.isEmpty(thirdLinks) && SearchResultModel.demoMode) { //调试代码
            thirdLinks = new ArrayList<>();
            ThirdLink thirdLink = new ThirdLink();
            thirdLink.pkgName = "hello_pkgName";
            thirdLink.url = "https://www.demo-site.example/";
            thirdLinks.add(thirdLink);
            thirdLinks.add(thirdLink);
        }
        return thirdLinks;
    }

    /**
     * 根据当前功能的开关状态，判断是否需要跳转， 如果需要跳转，返回跳转入口名称
     */
    private String resolveJumpName(Context context, JSONObject special) {
        // Types 1 and 2 need the main switcher plus their own compliance flag. Type 3 needs a
        // stored flag in "sp_total_info", and type 6 needs expense enabled and the plugin
        // available. Any other type is always allowed. A refusal returns null, which makes the
        // caller drop the special block.
        SwitchConfig config = SwitchConfig.getInstance(context);
        int jumpType = special.getIntValue("jumptype");
        boolean canJump = true;
        switch (jumpType) {
            case 1: {  // 商店tab
                boolean show = config.isSwitcherEnabled() && config.isComplianceStoreTabEnabled();
                if (!show) {
                    canJump = false;
                }
                break;
            }
            case 2:
                boolean show = config.isSwitcherEnabled() && config.isComplianceEnabled();
                if (!show) {
                    canJump = false;
                }
                break;
            case 3: { //账号入口
                if (!SharedPrefsHelper.open(context, "sp_total_info").getBoolean("SP_GOOGLE_ACCOUNT_ENTRANCE", false)) {
                    canJump = false;
                }
                break;
            }
            case 6: { //免流入口
                boolean enableFlow = FlowManager.isExpenseEnabled() && !PluginUtil.isPluginUnavailable(context);
                boolean isShowExpense = enableFlow;
                if (!isShowExpense) {
                    canJump = false;
                }
                break;
            }
        }
        if (!canJump) {
            return null;
        } else {
            return special.getString("jumpname");
        }
    }

}
