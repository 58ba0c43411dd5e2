/*
 * Models one recommended app or game whose fields Gson fills, with SerializedName binding keys
 * such as datafinder_game_id to differently named fields. The overridden getters give the exposure
 * base type a fixed content label plus the update time, version, package and game id, turning the
 * numeric ones into strings. toAppList drops entries whose package is in an exclusion set and maps
 * the rest through toApp into app info objects. The nested Rank holds ranking data and crosses a
 * Parcel in one fixed field order.
 */
package com.galtenor.kxqp.community.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * 推荐应用/推荐游戏实体
 */
public class AppRecommend extends BaseContentExposure {
    /**
     * Becomes the decimal game id string in toApp and is the only input to hashCode.
     */
    public int id;
    public String name;
    public String pkg;
    public String picture;
    public String jumplink;
    public String icon;
    public String desc;
    /**
     * equals boxes this value and compares it with Float.equals, so NaN matches NaN while 0.0 and
     * -0.0 differ.
     */
    public float star;
    @SerializedName("isshowload")
    public int isShowLoad;
    @SerializedName("version_updatetime")
    public String versionUpdateTime;
    @SerializedName("apk_update_version")
    public int apkUpdateVersion;
    @SerializedName("datafinder_game_id")
    public int gameId;
    public String video;
    public Rank ranking;
    public int compilationId;
    public String download;
    public int has_third_domin;
    public String apkfrom;
    public long size;
    @SerializedName("itemType")
    public String itemType;
    public int isSubscribe;
    public long type;
    public float price;
    @SerializedName("privateKey")
    public String privateKey;

    /**
     * Returns the same fixed label for every instance.
     */
    @Override
    public String getContentType() {
        return "详情页";
    }

    @Override
    public String getAppUpdateTime() {
        return versionUpdateTime;
    }

    /**
     * A version that was never set reads as "0", the int default.
     */
    @Override
    public String getAppVersion() {
        return String.valueOf(apkUpdateVersion);
    }

    @Override
    public String getAppPackageName() {
        return pkg;
    }

    /**
     * Same conversion as getAppVersion, so a game id that was never set yields "0".
     */
    @Override
    public String getDataFinderGameId() {
        return String.valueOf(gameId);
    }

    /**
     * Equal only when id, isShowLoad, version, game id, name, pkg, icon, desc, star, update time,
     * picture, video and ranking all match; other fields such as jumplink, download, price and
     * privateKey are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AppRecommend that = (AppRecommend) o;
        return id == that.id &&
                isShowLoad == that.isShowLoad &&
                apkUpdateVersion == that.apkUpdateVersion &&
                gameId == that.gameId &&
                Objects.equals(name, that.name) &&
                Objects.equals(pkg, that.pkg) &&
                Objects.equals(icon, that.icon) &&
                Objects.equals(desc, that.desc) &&
                Objects.equals(star, that.star) &&
                Objects.equals(versionUpdateTime, that.versionUpdateTime) &&
                Objects.equals(picture, that.picture) &&
                Objects.equals(video, that.video) &&
                Objects.equals(ranking, that.ranking);
    }

    /**
     * Hashing only id stays consistent with equals, since equal entries always share an id.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "AppRecommend{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", pkg='" + pkg + '\'' +
                ", icon='" + icon + '\'' +
                ", desc='" + desc + '\'' +
                ", star=" + star +
                ", isShowLoad=" + isShowLoad +
                ", versionUpdateTime='" + versionUpdateTime + '\'' +
                ", apkUpdateVersion=" + apkUpdateVersion +
                ", gameId=" + gameId +
                ", picture='" + picture + '\'' +
                ", video='" + video + '\'' +
                ", ranking=" + ranking +
                ", itemType=" + itemType +
                ", privateKey=" + privateKey +
                '}';
    }

    /**
     * 推荐应用列表转应用列表
     * @param source 推荐应用列表
     * @param inquiry 需要排除的包名集合
     * @return App列表
     */
    public static List<GaltenorAppInfo> toAppList(List<AppRecommend> source, Set<String> inquiry){
        // Always returns a new list, never null, in source order. Example: entries with pkg a, b,
        // c and inquiry {b} yield the apps for a and c; a null inquiry excludes nothing.
        List<GaltenorAppInfo> appList;
        appList = new ArrayList<>();
        if (ListUtil.isEmpty(source)) {
            return appList;
        }
        for (AppRecommend recommend : source) {
            if (inquiry != null && inquiry.contains(recommend.pkg)) {
                continue;
            }
            appList.add(recommend.toApp());
        }
        return appList;
    }

    /**
     * 转App
     * @return App
     */
    public GaltenorAppInfo toApp(){
        // Builds a new app info object on each call; an id of 105, for example, becomes the game
        // id "105".
        GaltenorAppInfo app;
        app = new GaltenorAppInfo();
        app.setGameId("" + id);
        app.setAppName(name);
        // pageName wins; pkg is used only when StringUtils reports pageName empty.
        app.appPackageName = pageName;
        if(StringUtils.isEmpty(app.appPackageName)){
            app.appPackageName = pkg;
        }
        app.setDesc(desc);
        app.setStar(star);
        app.picture = picture;
        app.setIconPath(icon);
        app.itemType = itemType;
        app.privateKey = privateKey;
        return app;
    }

    /**
     * Category id, name and order number of a ranking, bound to the cateid, catename and ordernum
     * keys.
     */
    public static class Rank implements Parcelable {
        @SerializedName("cateid")
        public int cateId;
        @SerializedName("catename")
        public String cateName;
        @SerializedName("ordernum")
        public int orderNum;

        public Rank() {
        }

        /**
         * Reads int, string, int in the same order writeToParcel writes them; changing one side
         * alone shifts every later value.
         */
        protected Rank(Parcel in) {
            cateId = in.readInt();
            cateName = in.readString();
            orderNum = in.readInt();
        }

        /**
         * Android looks up this public static final CREATOR field to rebuild Rank objects and
         * arrays from a Parcel.
         */
        public static final Creator<Rank> CREATOR = new Creator<Rank>() {
            @Override
            public Rank createFromParcel(Parcel in) {
                return new Rank(in);
            }

            @Override
            public Rank[] newArray(int size) {
                return new Rank[size];
            }
        };


        @Override
        public String toString() {
            return "Rank{" +
                    "cateId=" + cateId +
                    ", cateName='" + cateName + '\'' +
                    ", orderNum=" + orderNum +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(cateId);
            dest.writeString(cateName);
            dest.writeInt(orderNum);
        }


    }
}
