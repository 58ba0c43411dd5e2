package com.galtenor.kxqp.gs.ui.astore;

import android.content.Context;

import com.galtenor.game.collection.widgets.zmbanner.BannerModel;
import com.galtenor.kxqp.gs.newappstore.model.StoreLayoutMap;
import com.galtenor.kxqp.gs.util.ResourceUtil2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the abroad store page, made from the store's discover list (StoreLayoutMap models).
 */
public class StoreModels {

    /**
     * One row. style and viewType are the row's layout id (item_store_banner,
     * item_store_snapshot or item_store_collection_snapshot); type, id and version name the
     * row's full list (AppListDetailActivity), items are its apps or banners.
     */
    public static class StoreItem {
        public int viewType;
        public int style;
        public String type;
        public String title;
        public String id;
        public String version;
        public String sourceTag;
        public String styleType;
        public List<StoreBanner> items;

        /**
         * The discover row this row was made from, as the store's row request asks for it.
         */
        public StoreLayoutMap.CategoryModel toCategoryModel() {
            StoreLayoutMap.CategoryModel model = new StoreLayoutMap.CategoryModel();
            model.id = id;
            model.categoryId = type;
            model.ver = version;
            model.title = title;
            model.styleType = styleType;
            return model;
        }

        /**
         * A discover row as a store row: banner styles become the banner row, the collection
         * style ("smallsize") the collection row, any other row with apps a snapshot row.
         * Returns null for a row this page has no layout for.
         */
        public static StoreItem from(Context context, StoreLayoutMap.CategoryModel model) {
            if (model == null || model.appList == null || model.appList.isEmpty()) {
                return null;
            }
            StoreItem item = new StoreItem();
            String style = model.styleType == null ? "" : model.styleType;
            boolean collection = false;
            if (style.startsWith("banner")) {
                item.style = ResourceUtil2.getLayoutId(context, "item_store_banner");
            } else if ("smallsize".equals(style)) {
                item.style = ResourceUtil2.getLayoutId(context, "item_store_collection_snapshot");
                collection = true;
            } else {
                item.style = ResourceUtil2.getLayoutId(context, "item_store_snapshot");
            }
            item.viewType = item.style;
            item.type = model.categoryId;
            item.title = model.title;
            item.id = model.id;
            item.version = model.ver;
            item.sourceTag = style;
            item.styleType = model.styleType;
            item.items = new ArrayList<>();
            for (StoreLayoutMap.AppModel app : model.appList) {
                item.items.add(StoreBanner.from(context, app, collection));
            }
            return item;
        }
    }

    /**
     * A banner or an app of a row.
     */
    public static class StoreBanner extends HorizontalAppData.AppItem {

        public static StoreBanner from(Context context, StoreLayoutMap.AppModel app, boolean collection) {
            StoreBanner banner = new StoreBanner();
            banner.name = app.name;
            banner.icon = app.icon;
            banner.packageName = app.pkg;
            banner.choiceId = app.compilationId != 0 ? String.valueOf(app.compilationId) : app.id;
            banner.dataVersion = app.ver;
            banner.viewType = ResourceUtil2.getLayoutId(context,
                    collection ? "item_horizontal_collection_app" : "item_horizontal_app");
            return banner;
        }
    }

    /**
     * A banner as the banner view's item: id is the choice it opens, name its title.
     */
    public static class StoreBannerMapper {
        public BannerModel.BannerItem map(StoreBanner banner) {
            BannerModel.BannerItem item = new BannerModel.BannerItem();
            item.id = banner.choiceId;
            item.name = banner.name;
            item.imgUrl = banner.icon;
            return item;
        }
    }
}
