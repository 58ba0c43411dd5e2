/*
 * Resolves the style strings in store page data to Android layout resource ids, and defines the
 * models those pages are parsed into. Two static maps, filled once when the class loads, serve
 * vertical items and horizontal child items. getLayoutId and getHorizontalLayoutId each look a
 * style up in one map and return -1 when it is absent. BaseModel holds a style number, AppModel
 * describes one app and converts to and from GaltenorAppInfo, and CategoryModel describes a
 * section holding apps, videos or comments.
 */
package com.galtenor.kxqp.gs.newappstore.model;

import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.PageDes;
import com.mibelor.ggspace.main.R;
import com.galtenor.kxqp.bean.GamerVideoBean;
import com.galtenor.kxqp.community.model.entity.AppComment;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreLayoutMap {
    /**
     * Style name to layout id for vertical list items. Different styles may share a layout: banner
     * and banner_style_v2 both give op_banner_layout.
     */
    public static Map<String, Integer> layoutMap = new HashMap<>();
    /**
     * Layouts for horizontal child items. Its keys differ from layoutMap's: it has
     * bigsize_style_v3 but no banner entries, so a style can resolve in one map and give -1 from
     * the other.
     */
    public static Map<String, Integer> horizontalLayoutMap = new HashMap<>();

    static {
        // Runs once when the class loads, so both maps are complete before any lookup. A later put
        // with an existing key would replace that key's layout id.
        layoutMap.put("banner", R.layout.op_banner_layout);
        layoutMap.put("smallsize", R.layout.item_new_store_collection);
        layoutMap.put("bigsize", R.layout.item_new_store_editor);
        layoutMap.put("app_grid", R.layout.item_new_store_hot);

        layoutMap.put("flag_grid", R.layout.item_new_store_flag);

        //新banner
        layoutMap.put("banner_style_v2", R.layout.op_banner_layout);
        //游戏 榜单 最新上架
        layoutMap.put("flag_list", R.layout.item_new_store_flag_list);
        //热门 热门上市
        layoutMap.put("bigsize_style_v2", R.layout.item_new_store_editor);
        //热门 热门推荐
        layoutMap.put("smallsize_style_v2", R.layout.item_new_store_collection);
        //分类列表页
        layoutMap.put("app_grid_new", R.layout.item_app_grid_new_list);
        //视频item
        layoutMap.put("video_list", R.layout.item_video_play);
        //热门 应用 横向推荐
        layoutMap.put("smallsize_style_v3", R.layout.item_new_store_collection);

        horizontalLayoutMap.put("smallsize", R.layout.item_new_store_horizontal_app);
        horizontalLayoutMap.put("bigsize", R.layout.item_horizontal_editor_recommend);
        horizontalLayoutMap.put("app_grid", R.layout.item_new_store_discover_download);

        horizontalLayoutMap.put("flag_grid", R.layout.item_new_store_flag_detail);

        //游戏列表 tag标签的横向列表
        horizontalLayoutMap.put("flag_list", R.layout.item_new_store_flag_list_item);
        //热门 热门上市、推荐fragment 横向列表
        horizontalLayoutMap.put("bigsize_style_v2", R.layout.item_horizontal_current_hot);
        //热门 热门推荐 横向列表
        horizontalLayoutMap.put("bigsize_style_v3", R.layout.item_horizontal_player_video);
        // The same key maps to item_new_store_collection in layoutMap but to a separate horizontal
        // layout here.
        horizontalLayoutMap.put("smallsize_style_v2", R.layout.item_new_store_horizontal_app_style_v2);
        //分类列表页
        horizontalLayoutMap.put("app_grid_new", R.layout.item_app_grid_new_child);
        //视频item
        horizontalLayoutMap.put("video_list", R.layout.item_video_play_child_layout);
        //热门 应用 横向推荐
        horizontalLayoutMap.put("smallsize_style_v3", R.layout.item_new_store_horizontal_app_style_with_download);
    }



    /**
     * Looks style up in layoutMap and unboxes a hit; any missing key, null included, gives -1.
     * Example: bigsize_style_v2 gives item_new_store_editor, while bigsize_style_v3 gives -1.
     */
    public static int getLayoutId(String style) {
        Integer r = layoutMap.get(style);
        if (r != null) {
            return r;
        }
        return -1;
    }

    /**
     * Same lookup against horizontalLayoutMap. Example: banner gives -1 here, although getLayoutId
     * resolves it.
     */
    public static int getHorizontalLayoutId(String style) {
        Integer r = horizontalLayoutMap.get(style);
        if (r != null) {
            return r;
        }
        return -1;
    }

    /**
     * Common base of the item and section models; style starts at -1, the same value both lookups
     * return for an unknown style.
     */
    public static class BaseModel {
        /**
         * 布局类型
         */
        public int style = -1;
    }

    /**
     * One app entry parsed from store data, with fields recording the page and position it came
     * from, and conversions to and from GaltenorAppInfo.
     */
    public static class AppModel extends BaseModel{
        //固定类型
        public String name;
        public String icon;
        public String desc;
        public String pkg;
        public int appVer;
        public String datafinder_game_id;
        /**
         * Separate from business_type below, which Gson fills from key isOpLy. Likewise gameTag is
         * separate from game_tag, which Gson fills from gpClassifyName.
         */
        public String businessType;//业务类型
        public String gameTag;//标签tag
        public int apkfrom;
        /**
         * 是否订阅游戏
         * -1-游戏不支持订阅
         * 0-未订阅
         * 1-订阅占未加入观察
         * 2-订阅占已加入观察
         */
        public int isSubscribe;
        public int subscribeState;//是否订阅成功，格式0:未订阅; 1: 订阅成功; 2:不支持订阅
        /**
         * 该游戏属于什么类别
         * 0.默认值，无特殊意义
         * 1-10：
         * 1(apk下载更新)
         * 2(gp下载更新)
         * 3(开新服)
         * 4(时限活动)
         * 5(爆料)
         * 6(模拟器改版)
         * 7(游戏改版)
         * 8(非时限活动)
         * 9(最新联运)
         * 10(现有联运)
         * 11-20:gp游戏排行榜：
         * 月游戏玩家最多11
         * 周游戏玩家最多12
         * 周游戏新玩家最多13
         * 周游戏增长最快14
         * 推荐游戏15
         * 版本更新19
         * 活动20
         */
        @SerializedName("isOpLy") public int business_type;//业务类型 该游戏属于什么属性
        @SerializedName("gpClassifyName") public String game_tag;//标签 中文tag
        public String fromPage;
        public String fromPageArea;
        public int fromPageAreaPosition;//来自哪个位置
        public String game_update_time;
        public String id;
        public String ver;
        public String jumplink;
        /**
         * Not set by toAppInfo, fromAppInfo or updateFromAppInfo.
         */
        public GaltenorAppInfo mGaltenorAppInfo;//数据

        public int bannerTypeId;//banner时必
        public int compilationId;//合集时才有
        public int playable;//游戏是否可玩
        public String videoUrl;//视频简介
        public String videoCoverUrl;//视频封面
        public String download;//gp还是apk 视频其他时候不用
        public String version_updatetime;//apk下载更新时间

        public String apk_update_version;//apk下载版本

        public int has_third_domin;
        public int type;
        public boolean hasInstalled;

        public double price;//游戏价格
        public double star;//游戏评分
        public long size;//游戏大小
        public String buttonText;
        public int buttonStatus;//按钮类型 配合 buttonText or icon

        public int downloadStatus;//游戏状态

        public int classify = 0;//游戏分类
        /**
         * toString prints this field under the label gpClassifyName.
         */
        public String gpClassifyTag;//游戏标签gpclassifytag

        public AppModel() {

        }

        /**
         * Builds a new GaltenorAppInfo from this model. The game tag comes from gpClassifyTag,
         * not game_tag. appId is set only when id parses as an int; otherwise appId keeps its
         * default.
         */
        public GaltenorAppInfo toAppInfo() {
            // Only the fields assigned below are carried over; price, playable, the video fields
            // and the page-source fields stay behind.
            GaltenorAppInfo appInfo = new GaltenorAppInfo();
            appInfo.appName = name;
            appInfo.setIconPath(icon);
            appInfo.setDesc(desc);
            appInfo.setAppPackageName(pkg);
            appInfo.apkFrom = apkfrom;
            appInfo.subscribe = isSubscribe;
            appInfo.size = size;
            appInfo.appUpdateTime = version_updatetime;
            appInfo.appType = type;
            appInfo.downloadStatus  = downloadStatus;
            appInfo.market_jumplink = jumplink;
            appInfo.datafinder_game_id = datafinder_game_id;
            appInfo.hasThirdDomin = has_third_domin;
            appInfo.buttonStatus = buttonStatus;
            appInfo.buttonText = buttonText;
            appInfo.game_tag = gpClassifyTag;
            appInfo.setStar(star);
            appInfo.subscribeState = subscribeState;
            // Example: id "123" sets appId to 123; "abc", an empty id or null leave appId at
            // whatever the new GaltenorAppInfo holds.
            Integer gameId = parseAppId(id);
            if (gameId != null) {
                appInfo.appId = gameId;
            }
            return appInfo;
        }

        /**
         * Returns null when StringUtils.isEmpty reports the id empty, and for any text
         * Integer.parseInt rejects, such as "12a", " 12" or "3000000000", which exceeds the int
         * range.
         */
        private Integer parseAppId(String gameId) {
            if (StringUtils.isEmpty(gameId)) {
                return null;
            }
            Integer id = null;
            try {
                id = Integer.parseInt(gameId);
            } catch (Exception e) {

            }
            return id;
        }

        /**
         * Null input gives an AppModel holding only defaults rather than null. id becomes the text
         * form of appInfo.appId, and each other line copies one field.
         */
        public static AppModel fromAppInfo(GaltenorAppInfo appInfo) {
            AppModel appModel = new AppModel();
            if (appInfo != null) {
                appModel.id = String.valueOf(appInfo.appId);
                appModel.name = appInfo.getAppName();
                appModel.icon = appInfo.getIconPath();
                appModel.desc = appInfo.getDesc();
                appModel.pkg = appInfo.getAppPackageName();
                appModel.apkfrom = appInfo.apkFrom;
                appModel.isSubscribe = appInfo.subscribe;
                appModel.subscribeState = appInfo.subscribeState;
                appModel.version_updatetime = appInfo.appUpdateTime;
                appModel.type = appInfo.appType;
                appModel.jumplink = appInfo.market_jumplink;
                appModel.buttonStatus = appInfo.buttonStatus;
                appModel.buttonText = appInfo.buttonText;
                appModel.downloadStatus = appInfo.downloadStatus;
                appModel.game_tag = appInfo.game_tag;
                appModel.size = appInfo.size;
                appModel.datafinder_game_id = appInfo.datafinder_game_id;
                appModel.star = appInfo.getStar();
            }
            return appModel;
        }

        /**
         * 有些地方 已经有appinfo的数据 再更新一遍 防止老数据没用新数据
         * 例如退回首页 会更新部分app的按钮状态
         * @param appInfo
         */
        public void updateFromAppInfo(GaltenorAppInfo appInfo) {
            // Acts only when both package names match; TextUtils.equals also treats two nulls as
            // equal. appInfo must not be null, because its method is called before any check.
            if (!TextUtils.equals(appInfo.getAppPackageName(), pkg)) {
                return;
            }
            // id, name and downloadStatus are overwritten on every matching call. The fields below
            // only fill blanks: a buttonText of "Open" stays even when appInfo holds different
            // text.
            id = appInfo.getGameId();
            name = appInfo.getAppName();
            downloadStatus = appInfo.downloadStatus;
            //以下字段只有以前没有时做更新
            if (StringUtils.isEmpty(version_updatetime)) {
                version_updatetime = appInfo.appUpdateTime;
            }
            if (StringUtils.isEmpty(jumplink)) {
                jumplink = appInfo.market_jumplink;
            }
            if (StringUtils.isEmpty(buttonText)) {
                buttonText = appInfo.buttonText;
            }
            if (StringUtils.isEmpty(game_tag)) {
                game_tag = appInfo.game_tag;
            }
            if (StringUtils.isEmpty(datafinder_game_id)) {
                datafinder_game_id = appInfo.datafinder_game_id;
            }
        }

        /**
         * Always returns a new list, in the same order as models. The list is empty when
         * ListUtil.isEmpty reports models empty.
         */
        public static List<GaltenorAppInfo> toAppInfoList(List<AppModel> models) {
            List<GaltenorAppInfo> appInfoList = new ArrayList<>();
            if (!ListUtil.isEmpty(models)) {
                for (AppModel model : models) {
                    appInfoList.add(model.toAppInfo());
                }
            }
            return appInfoList;
        }

        /**
         * A null pageDes leaves fromPage and fromPageArea as they were, while areaPos is stored in
         * every case.
         */
        public void setPageSource(PageDes pageDes, int areaPos) {
            if (pageDes != null) {
                fromPage = pageDes.firstPage;
                fromPageArea = pageDes.secondArea;
            }
            fromPageAreaPosition = areaPos;
        }

        @Override
        public String toString() {
            return "AppModel{" +
                    "name='" + name + '\'' +
                    ", icon='" + icon + '\'' +
                    ", desc='" + desc + '\'' +
                    ", pkg='" + pkg + '\'' +
                    ", appVer=" + appVer +
                    ", datafinder_game_id='" + datafinder_game_id + '\'' +
                    ", businessType='" + businessType + '\'' +
                    ", gameTag='" + gameTag + '\'' +
                    ", apkfrom=" + apkfrom +
                    ", isSubscribe=" + isSubscribe +
                    ", business_type=" + business_type +
                    ", game_tag='" + game_tag + '\'' +
                    ", fromPage='" + fromPage + '\'' +
                    ", fromPageArea='" + fromPageArea + '\'' +
                    ", fromPageAreaPosition=" + fromPageAreaPosition +
                    ", game_update_time='" + game_update_time + '\'' +
                    ", id='" + id + '\'' +
                    ", ver='" + ver + '\'' +
                    ", jumplink='" + jumplink + '\'' +
                    ", mGaltenorAppInfo=" + mGaltenorAppInfo +
                    ", bannerTypeId=" + bannerTypeId +
                    ", compilationId=" + compilationId +
                    ", playable=" + playable +
                    ", videoUrl='" + videoUrl + '\'' +
                    ", videoCoverUrl='" + videoCoverUrl + '\'' +
                    ", download='" + download + '\'' +
                    ", version_updatetime='" + version_updatetime + '\'' +
                    ", apk_update_version='" + apk_update_version + '\'' +
                    ", has_third_domin=" + has_third_domin +
                    ", type=" + type +
                    ", hasInstalled=" + hasInstalled +
                    ", price=" + price +
                    ", star=" + star +
                    ", size=" + size +
                    ", buttonText='" + buttonText + '\'' +
                    ", buttonStatus=" + buttonStatus +
                    ", classify=" + classify +
                    ", gpClassifyName='" + gpClassifyTag + '\'' +
                    '}';
        }

    }

    /**
     * One store section: a titled group that may carry apps, videos and comments along with its
     * style. Gson reads title from key title and categoryId from key idtype.
     */
    public static class CategoryModel extends BaseModel {
        public String extra;//额外的参数 主要给 smallsize点击banner使用
        public String ver;//版本 给app_grid_new使用
        public String id;//id 例如合集id
        @SerializedName("idtype") public String categoryId;//类别id 例如编辑推荐 ，合集一般都是 collection
        @SerializedName("title") public String title;//名称 例如 编辑推荐
        public List<AppModel> appList;//app数据
        public List<GamerVideoBean> videoList;//游戏视频
        /**
         * Stays one grid cell when the data gives no span, because Gson keeps this initializer for
         * keys that are missing.
         */
        public int span = 1;//grid才会用，所占的网格
        public String styleType;//视频样式类型。1:新样式 空或null 老样式
        public List<AppComment> comments;//评论列表

        /**
         * Prints title under the label name and appList under the label list.
         */
        @Override
        public String toString() {
            return "CategoryModel{" +
                    "style=" + style +
                    ", name='" + title + '\'' +
                    ", id='" + id + '\'' +
                    ", categoryId='" + categoryId + '\'' +
                    ", list=" + appList +
                    ", videoList=" + videoList +
                    ", span=" + span +
                    ", extra='" + extra + '\'' +
                    ", ver='" + ver + '\'' +
                    ", styleType='" + styleType + '\'' +
                    ", comments=" + comments +
                    '}';
        }

    }

}
