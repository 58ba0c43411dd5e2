/*
 * Runs the global search parse through JsonUtil and wraps each SearchBean in a result item of type
 * "search-kol" or "search-item", with its package as "id". setQuery must be called before search,
 * and each bean's tags are cleaned along the way. In demo mode two fixed sample items are
 * appended.
 */
package com.galtenor.kxqp.gs.ui.search.result.model.support;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galtenor.kxqp.gs.bean.SearchBean;
import com.galtenor.kxqp.gs.ui.search.result.model.SearchResultModel;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchQuery {
    String keyword;
    private String region;

    public void setQuery(String keyword, String region) {
        this.keyword = keyword;
        this.region = region;
    }

    /**
     * Returns null unless keyword is non-null and region is non-empty; SearchResultModel passes a
     * null region when there is no city.
     */
    public List<JSONObject> search(Context context) {
        List<JSONObject> items = null;
        if (keyword != null && !StringUtils.isEmpty(region)) {
            items = queryBeans(context, keyword, region);
        }
        return items;
    }

    private List<JSONObject> queryBeans(Context context, String keyword, String region) {
        List<SearchBean> beans = JsonUtil.parseGlobalSearch(keyword, region, context);
        // Null or empty parse output gives null rather than an empty list.
        if (ListUtil.isEmpty(beans)) {
            return null;
        }
        List<JSONObject> items = new ArrayList<>();
        for (SearchBean item : beans) {
            // Beans flagged as KOL events become "search-kol" items, and all others become
            // "search-item".
            String type = item.isKolEvent ? "search-kol" : "search-item";
            // 调整tag内容
            normalizeTags(item);
            // 构建宝贝
            JSONObject model = new JSONObject();
            model.put("type", type);
            model.put("searchBean", item);
            model.put("id", item.getPkgName());
            items.add(model);
        }

        if (SearchResultModel.demoMode) { // 调试代码
            List<JSONObject> fakeItems = buildDemoItems();
            items.addAll(fakeItems);
        }
        return items;
    }

    // 去除tag的空内容
    private void normalizeTags(SearchBean bean) {
        // Drops empty entries between commas: ",a,,b" splits to ["", "a", "", "b"] and is stored
        // back as "a,b". The counter puts a comma before every kept tag except the first.
        String tags = bean.getTag();
        if (TextUtils.isEmpty(tags)) {
            return;
        }
        int showTagCount = 0; // 已加入的tag数
        String[] tagsArray = tags.split(",");
        StringBuilder adjustedTags = new StringBuilder();
        for (String tag : tagsArray) {
            if (!TextUtils.isEmpty(tag)) { // tag不为空
                if (showTagCount++ != 0) { // 第一个显示的tag之后加逗号
                    adjustedTags.append(",");
                }
                adjustedTags.append(tag); // 添加tag
            }
        }
        bean.setTag(adjustedTags.toString());
    }

    /**
     * Both sample items are identical and share one id.
     */
    private List<JSONObject> buildDemoItems() {
        List<JSONObject> testItems = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            JSONObject testItem = new JSONObject();
            SearchBean testBean = new SearchBean("", "",
                    "https://picb1.photophoto.cn/40/006/40006261_1.jpg",
                    "hello.package", "0.00", 0.0,
                    "hello name");
            testBean.isLocalApp = true;
            testBean.setPkgName("hello.package");
            testItem.put("type", "search-kol");
            testItem.put("id", "hello.package");
            testItem.put("searchBean", testBean);
            testItems.add(testItem);
        }
        return testItems;
    }
}
