/*
 * Wraps the two lists of a hot-search response and turns the discovery list into tag items for
 * display.
 */
package com.galtenor.kxqp.gs.ui.search;

import com.galtenor.kxqp.gs.view.taglayout.TagItem;

import java.util.ArrayList;
import java.util.List;

public class SearchHotAndDiscover {
    public List<HotLabel> hot_search;
    public List<HotLabel> find_list;

    /**
     * 发现游戏转TagItem
     */
    public List<TagItem> findListToTagList(){
        // A null find_list yields an empty list, never null; each entry becomes a checked tag that
        // opens app detail, with name as title, package as subtitle and id as tag id.
        List<TagItem> tagItemList = new ArrayList<>();
        if(find_list!=null){
            for(HotLabel hotLabel:find_list){
                TagItem tagItem = new TagItem();
                tagItem.setTitle(hotLabel.name);
                tagItem.setChecked(true);
                tagItem.setGoAppDetail(true);
                tagItem.setSubtitle(hotLabel.pkgname);
                tagItem.setTagId(hotLabel.id);
                tagItemList.add(tagItem);
            }
        }
        return  tagItemList;
    }

    @Override
    public String toString() {
        return "SearchHotAndDiscover{" +
                "hot_search=" + hot_search +
                ", find_list=" + find_list +
                '}';
    }
}
