/*
 * Prepares item lists for adapters by calling parse() on items that support it before they are
 * bound. The list-returning methods always return a new list, never null, holding the same items
 * in order. preParseItems parses the items in place and returns nothing. prepareArticles also sets
 * needShowTop, and prepareWithViewType also sets each item's view type.
 */
package com.galtenor.kxqp.community.helper;

import com.galtenor.kxqp.community.adapter.base.AdapterItem;
import com.galtenor.kxqp.community.model.entity.Article;
import com.galtenor.kxqp.community.model.entity.IPreParse;
import com.galtenor.kxqp.community.model.entity.ItemViewType;

import java.util.ArrayList;
import java.util.List;

public class PreParseListHelper {

    public static List<AdapterItem> preParseAll(List<? extends AdapterItem> data){
        List<AdapterItem> list = new ArrayList<>();
        // Null or empty input gives a new empty list.
        if(data == null || data.isEmpty()){
            return list;
        }
        int size = data.size();
        AdapterItem item;
        for(int i = 0; i < size; i++) {
            item = data.get(i);
            // Items that are not IPreParse, including null entries, are still added without being
            // parsed.
            if (item instanceof IPreParse) {
                ((IPreParse) item).parse();
            }
            list.add(item);
        }
        return list;
    }


    public static List<AdapterItem> prepareArticles(List<? extends Article> data, boolean needShowTop){
        List<AdapterItem> list = new ArrayList<>();
        if(data == null || data.isEmpty()){
            return list;
        }
        int size = data.size();
        Article item;
        for(int i = 0; i < size; i++) {
            item = data.get(i);
            // Null articles are kept in the output as null, so its size always matches the input.
            if(item != null) {
                item.parse();
                item.needShowTop = needShowTop;
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Parses in place without copying or changing the list. Null or empty input is ignored.
     */
    public static void preParseItems(List<? extends AdapterItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int size = data.size();
        AdapterItem item;
        for (int i = 0; i < size; i++) {
            item = data.get(i);
            if (item instanceof IPreParse) {
                ((IPreParse) item).parse();
            }
        }
    }

    public static List<AdapterItem> prepareWithViewType(List<? extends AdapterItem> data, int viewType) {
        List<AdapterItem> list = new ArrayList<>();
        if(data == null || data.isEmpty()){
            return list;
        }
        int size = data.size();
        AdapterItem item;
        for (int i = 0; i < size; i++) {
            item = data.get(i);
            if (item instanceof IPreParse) {
                ((IPreParse) item).parse();
            }
            // The view type is set after parse, and only on items that implement ItemViewType; all
            // other items keep their own view type.
            if(item instanceof ItemViewType){
                ((ItemViewType) item).setItemViewType(viewType);
            }
            list.add(item);
        }
        return list;
    }
}
