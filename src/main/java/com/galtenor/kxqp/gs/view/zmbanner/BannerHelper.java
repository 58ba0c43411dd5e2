/*
 * Parses the banner list JSON into a ResponseData holding code, msg and a list of Item, the data
 * that BannerClickHandler later acts on. Item holds one banner's display, link and tracking
 * fields, and Type maps the integer "type" from the server to the action kind. Some Item fields
 * are never filled by the parser; page-tracking fields come from exchangePageDes.
 */
package com.galtenor.kxqp.gs.view.zmbanner;

import com.mibelor.bytedancebi.bean.PageDes;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerHelper {
    /**
     * Starts with code 1, "server error" and an empty list, and returns these unchanged if the
     * text is not valid JSON. Once parsing succeeds, code and msg come from the response, with
     * missing keys giving 0 and an empty string. An error partway through the array keeps the
     * items added so far.
     */
    public static ResponseData<List<Item>> getInstance(String json) {
        ResponseData<List<Item>> listResponseData = new ResponseData<>();
        listResponseData.code = 1;
        listResponseData.msg = "server error";
        List<Item> items = new ArrayList<>();
        listResponseData.data = items;
        try {
            JSONObject object = new JSONObject(json);
            int code = object.optInt("code");
            String msg = object.optString("msg");
            listResponseData.code = code;
            listResponseData.msg = msg;
            JSONArray array = object.optJSONArray("data");
            if (array == null || array.length() == 0) {
                return listResponseData;
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                Item item = new Item();
                item.id = jsonObject.optString("id");
                item.img = jsonObject.optString("img");
                // An integer with no matching Type, or a missing key (read as 0, which is
                // INTERNAL_BROWSER), decides the banner's action; an unknown number gives a null
                // type.
                item.type = Type.getType(jsonObject.optInt("type"));
                item.name = jsonObject.optString("name");
                item.url = jsonObject.optString("url");
                item.deeplink = jsonObject.optString("deeplink");
                item.apptype = jsonObject.optString("apptype");
                // Several JSON keys differ from the field names: "showtype", "isdownload",
                // "version_updatetime" and "downloadpkg".
                item.showType = jsonObject.optInt("showtype");
                item.showUrl = jsonObject.optString("showurl");
                item.des = jsonObject.optString("des");
                item.supportDownload = jsonObject.optInt("isdownload");
                item.downloadPkg = jsonObject.optString("downloadpkg");
                item.datafinder_game_id = jsonObject.optString("datafinder_game_id");
                item.game_update_time = jsonObject.optString("version_updatetime");
                item.apk_update_version = jsonObject.optInt("apk_update_version");

                items.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listResponseData;
    }

    /**
     * The parser leaves image_type, bannerTypeId, compilationId, the fromPage fields, appInfo and
     * appId at their defaults; callers must set them if they need them.
     */
    public static class Item {
        public String id;// banner id(string)
        public String img;// 图片
        public String url;// 图片点击后的url
        public Type type;// 图片类型
        public String name;// 图片名称(如果图片点击后有下载，显示APP的名称)
        public String deeplink;
        public String apptype;
        public String des;
        public int image_type;
        public int bannerTypeId;// banner类型
        public int compilationId;//合辑id
        public String game_update_time;//游戏更新时间戳
        public int apk_update_version;//apk更新版本号
        public int showType;
        public String showUrl;
        public int supportDownload; //是否可以下载
        public String downloadPkg;  //下载的包名 可以空
        public String datafinder_game_id;//游戏id
        public String fromPage;//页面id
        public String fromPageArea;//页面区域
        public int fromPageAreaPosition;//页面区域位置
        /**
         * The app the banner offers for download, and its id; the pager shows the download overlay
         * only when both are set.
         */
        public GaltenorAppInfo appInfo;
        public int appId;


        /**
         * appInfo and appId are left out of this text.
         */
        @Override
        public String toString() {
            return "Item{" +
                    "id='" + id + '\'' +
                    ", img='" + img + '\'' +
                    ", url='" + url + '\'' +
                    ", type=" + type +
                    ", name='" + name + '\'' +
                    ", deeplink='" + deeplink + '\'' +
                    ", apptype='" + apptype + '\'' +
                    ", des='" + des + '\'' +
                    ", image_type=" + image_type +
                    ", bannerTypeId=" + bannerTypeId +
                    ", compilationId=" + compilationId +
                    ", game_update_time='" + game_update_time + '\'' +
                    ", apk_update_version=" + apk_update_version +
                    ", showType=" + showType +
                    ", showUrl='" + showUrl + '\'' +
                    ", supportDownload=" + supportDownload +
                    ", downloadPkg='" + downloadPkg + '\'' +
                    ", datafinder_game_id='" + datafinder_game_id + '\'' +
                    ", fromPage='" + fromPage + '\'' +
                    ", fromPageArea='" + fromPageArea + '\'' +
                    ", fromPageAreaPosition=" + fromPageAreaPosition +
                    '}';
        }

        /**
         * A null pageDes leaves fromPage and fromPageArea as they were, but the position is always
         * set.
         */
        public void exchangePageDes(PageDes pageDes,int position) {
            if (pageDes != null) {
                this.fromPage = pageDes.firstPage;
                this.fromPageArea = pageDes.secondArea;
            }
            this.fromPageAreaPosition = position;
        }
    }

    /**
     * index is the number the server sends in "type"; no constant uses 6, so a 6 maps to null.
     * BannerClickHandler has no branch for NEW_YEAR_ACTIVITY, so taps on such banners open
     * nothing.
     */
    public enum Type {
        BANNER_RECOMMEND("banner_recommend", -1),// app 推荐
        INTERNAL_BROWSER("internal_browser", 0),// 内部浏览器
        DEFAULT_BROWSER("default browser", 1),// 手机默认浏览器
        DOWNLOAD_URL("download url", 2),// 下载
        APP_DETAIL("app detail", 3),// 详情
        TOPIC_DETAIL("topic detail", 4),
        WEB_VIEW("web content", 5),
        RECEIVE_GOOGLE_ACCOUNT("banner_receive_google", 7),// 参与送谷歌账号
        BANNER_APP_RECOMMEND("banner_app_recommend", 8),
        ARTICLE_WITH_SHARE("article_with_share",9),//跳转到已分享的文章页面
        WX_MINI_PROGRAM("wx_mini_program", 10),// 跳转到微信小程序
        /**
         * 显示分享的二维码弹框
         */
        SHARE_QR_CODE_DIALOG("share_qr_code_dialog", 11),
        NEW_YEAR_ACTIVITY("new_year_activity", 100),//新年活动

        ;

        /**
         * The name text is used only by toString; lookups go by index.
         */
        String name;
        int index;

        Type(String name, int index) {
            this.name = name;
            this.index = index;
        }

        /**
         * Linear scan over all constants, returning the first one whose index matches; an
         * unmatched number returns null instead of throwing.
         */
        public static Type getType(int index) {
            for (Type type : Type.values()) {
                if (type.index == index) {
                    return type;
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return "Type{" +
                    "name='" + name + '\'' +
                    ", index=" + index +
                    '}';
        }
    }
}
