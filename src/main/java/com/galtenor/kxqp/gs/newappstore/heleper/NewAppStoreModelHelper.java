/*
 * Holds the store home page's data models and maps a section's style string to its layout
 * resources. A CategoryModel is one home section, and its list holds AppModel entries; both
 * inherit an int style that defaults to -1. BannerItemConvert turns an AppModel into a
 * BannerHelper.Item for the banner views. Two static maps are filled once in the static block.
 * They map the same style keys to a section layout and to a per-item layout, and are read through
 * getMainLayoutStyleId and getChildLayoutStyleId.
 */
package com.galtenor.kxqp.gs.newappstore.heleper;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.gs.view.zmbanner.BannerHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAppStoreModelHelper {


    /**
     * Both models share this int style. It stays at -1 until code sets it, which is the same value
     * the layout lookups return for an unknown key.
     */
    public static class BaseModel {
        public int style = -1;
    }


    /**
     * 主数据类型
     * 首页各个类型
     */
    public static class CategoryModel extends BaseModel {
        /**
         * In a home section, name comes from the JSON key "title" and categoryId from "idtype";
         * the other fields are read by their field names.
         */
        @SerializedName("title")
        public String name;
        public String id;
        public String styleType;
        // 分类ID
        @SerializedName("idtype")
        public String categoryId;
        public List<AppModel> list;
        public List<GamerVideoBean> videoList;
        public String ver;
        /**
         * Stays 1 when the JSON has no span value, because Gson leaves a field at its initial
         * value when the key is absent.
         */
        public int span = 1;


        @Override
        public String toString() {
            return "CategoryModel{" +
                    "name='" + name + '\'' +
                    ", id='" + id + '\'' +
                    ", styleType='" + styleType + '\'' +
                    ", categoryId='" + categoryId + '\'' +
                    ", list=" + list +
                    ", style=" + style +
                    ", extra=" + style +
                    ", ver=" + ver +
                    ", span=" + span +
                    '}';
        }
    }

    /**
     * 列表数据Model类型
     * 首页各个类型中 的数据Model
     */
    public static class AppModel extends BaseModel {
        public String name, icon, desc, pkg;
        public int appVer;
        public String datafinder_game_id;
        public String fromPageArea;
        public int fromPageAreaPosition;
        // 游戏更新时间
        public String game_update_time;
        public String id;
        // 版本号
        public String ver;
        public String jumplink;
        public GaltenorAppInfo mGaltenorAppInfo;

        public String fromPage;
        // 前置banner类型
        public int bannerTypeId;
        // 前置合集id
        public int compilationId;


        /**
         * Copies the page name and area from pageDes. With a null pageDes both keep their old
         * values, but the position is still stored.
         */
        public void exchangePageDes(PageDes pageDes, int position) {
            if (pageDes != null) {
                fromPage = pageDes.firstPage;
                fromPageArea = pageDes.secondArea;
            }
            fromPageAreaPosition = position;
        }

        @Override
        public String toString() {

            return "AppModel{" +
                    "name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", desc='" + desc + '\'' +
                    ", pkg='" + pkg + '\'' +
                    ", appVer='" + appVer + '\'' +
                    ", datafinder_game_id='" + datafinder_game_id + '\'' +
                    ", fromPageArea='" + fromPageArea + '\'' +
                    ", fromPageAreaPosition=" + fromPageAreaPosition +
                    ", game_update_time='" + game_update_time + '\'' +
                    ", id='" + id + '\'' +
                    ", ver='" + ver + '\'' +
                    ", jumplink='" + jumplink + '\'' +
                    ", mGaltenorAppInfo=" + mGaltenorAppInfo +
                    ", bannerTypeId=" + bannerTypeId +
                    ", compilationId=" + compilationId +
                    '}';
        }
    }

    public static class BannerItemConvert {
        /**
         * Fields are not mapped by matching names: the package name goes to item.name, the display
         * name to item.des, the icon to item.img and jumplink to item.url. A null model throws
         * NullPointerException on the first read.
         */
        public BannerHelper.Item convert(AppModel model) {
            BannerHelper.Item item = new BannerHelper.Item();
            item.name = model.pkg;
            item.des = model.name;
            item.id = model.id;
            item.url = model.jumplink;
            item.img = model.icon;
            item.bannerTypeId = model.bannerTypeId;
            item.compilationId = model.compilationId;
            item.apk_update_version = model.appVer;
            item.datafinder_game_id = model.datafinder_game_id;
            item.game_update_time = model.game_update_time;
            return item;
        }
    }


    /**
     * Keys are section style strings, and some keys share a layout. For example, "bigsize" and
     * "bigsize_style_v2" both give item_new_store_editor in this map.
     */
    public static Map<String, Integer> CATEGORY_STYLE_LAYOUT = new HashMap<>();
    public static Map<String, Integer> CATEGORY_CHILD_ITEM_STYLE_LAYOUT = new HashMap<>();

    static {
        CATEGORY_STYLE_LAYOUT.put("banner", R.layout.new_store_banner_item);
        CATEGORY_STYLE_LAYOUT.put("smallsize", R.layout.item_new_store_collection);
        CATEGORY_STYLE_LAYOUT.put("bigsize", R.layout.item_new_store_editor);
        CATEGORY_STYLE_LAYOUT.put("app_grid", R.layout.item_new_store_hot);
        CATEGORY_STYLE_LAYOUT.put("flag_grid", R.layout.item_new_store_flag);
        CATEGORY_STYLE_LAYOUT.put("banner_style_v2", R.layout.new_store_banner_item_style_v2);
        CATEGORY_STYLE_LAYOUT.put("flag_list", R.layout.item_new_store_flag_list);
        CATEGORY_STYLE_LAYOUT.put("bigsize_style_v2", R.layout.item_new_store_editor);
        CATEGORY_STYLE_LAYOUT.put("smallsize_style_v2", R.layout.item_new_store_collection);
        CATEGORY_STYLE_LAYOUT.put("app_grid_new", R.layout.item_app_grid_new_list);

        // Child layouts differ per key even where the section layout is shared. "banner" and
        // "banner_style_v2" have no entry here, and "bigsize_style_v3" has an entry only here.
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("smallsize", R.layout.item_new_store_horizontal_app);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("bigsize", R.layout.item_horizontal_editor_recommend);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("app_grid", R.layout.item_new_store_discover_download);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("flag_grid", R.layout.item_new_store_flag_detail);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("flag_list", R.layout.item_new_store_flag_list_item);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("bigsize_style_v2", R.layout.item_horizontal_current_hot);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("bigsize_style_v3", R.layout.item_horizontal_player_video);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("smallsize_style_v2", R.layout.item_new_store_horizontal_app_style_v2);
        CATEGORY_CHILD_ITEM_STYLE_LAYOUT.put("app_grid_new", R.layout.item_app_grid_new_child);
    }

    /**
     * Returns the section layout id for a style key, or -1 for any key not in the map, null
     * included. For example, "app_grid_new" gives item_app_grid_new_list and "bigsize_style_v3"
     * gives -1.
     */
    public static int getMainLayoutStyleId(String styleKey) {
        Integer styleId = CATEGORY_STYLE_LAYOUT.get(styleKey);
        return styleId != null ? styleId : -1;
    }

    /**
     * Same lookup on the child map. "banner" gives -1 here, although
     * getMainLayoutStyleId("banner") returns new_store_banner_item.
     */
    public static int getChildLayoutStyleId(String styleKey) {
        Integer styleId = CATEGORY_CHILD_ITEM_STYLE_LAYOUT.get(styleKey);
        return styleId != null ? styleId : -1;

    }


}
