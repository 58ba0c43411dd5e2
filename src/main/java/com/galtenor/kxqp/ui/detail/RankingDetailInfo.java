package com.galtenor.kxqp.ui.detail;

import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.bitmap.model.RankBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;

import java.util.List;

/**
 * 应用详情页数据，由 RankingDetailParser 从详情接口解析
 */
public class RankingDetailInfo implements java.io.Serializable {
    public List<ThirdLink> thirdLink;
    public RankBean mRankBean;
    public List<GiftPackBean> mGiftPackBeanList;
    public List<Entrance> mEntrancesList;
    public String privacy;
    public String permission;
    public String mGameGroupUrl;
    public String mWxminilink;
    public String mWxminiappid;
    public int apkFrom;
    public int isWhite;
    public float sub1;
    public float sub2;
    public float sub3;
    public float sub4;
    public int apkType;
    public int downloadButtonVisible;
    public int market_strategy;
    public int market_install_local;
    public float price;
    public int hasOnlineStrategy;
    public String newsLink;
    public String strategyVideo;
    public String strategyVideoSize;
    public String strategyTitlePic;
    public int subscribeState;
    public int subscribe;
    public int playable;
    public String appUpdateTime;
    public String datafinder_game_id;
    public String gameTag;
    public int apk_update_version;
    public int isOpLy;
    public int noSiyuDialog;
    public String buttonText;
    public int buttonStatus;
    public String webUrl;
    public int noDLAntiAddiction;
    public String qrcode;
    public String wxminidesc;
    public String wxminititle;
    /** 评价输入框的提示模板 */
    public String commentTemplate;
    /** 评分展示状态、是否仅显示谷歌评分、评价数与各星级/各维度的分布 */
    public int starStatus;
    public boolean isGpStar;
    public int commentNum;
    public List<Float> starList;
    public List<Float> scoreList;
    /** 游戏对应的社区 id */
    public int communityId;
    /** Game type from the detail response (read by AccountFunRepo; 1 = the square entry without a community) */
    public int gameType;
    /** 优质游戏标签，为空时不显示 */
    private String highQuality;
    /** 是否在详情页显示谷歌账号购买入口 */
    private boolean showDetailBuyGa;

    public String getHighQuality() {
        return highQuality;
    }

    public boolean isShowDetailBuyGa() {
        return showDetailBuyGa;
    }

    /** 游戏的 seo id、逗号分隔的特色标签、匹配包名，由服务端同名字段填入 */
    private String seoGameId;
    private String featureTag;
    private String matchPkgName;

    public String getSeoGameId() {
        return seoGameId;
    }

    public String getFeatureTag() {
        return featureTag;
    }

    public String getMatchPkgName() {
        return matchPkgName;
    }
    private List<CC1Tag> cc1TagList;
    private Rank rank;
    private List<AppInfo> recommendList;
    private boolean free;
    private String forumId;
    private float score;
    private String comment;
    private long size;
    private String icon;
    private String name;
    private String apksize;
    private List<String> area;
    private String compatibility;
    private String content;
    private String desc;
    private String developer;
    private String publisher;
    private String download;
    private boolean gms;
    private String id;
    private String imglist;
    private int isgood;
    private String obbsize;
    private int online;
    private int lowGms;
    private long orderno;
    private String pkgname;
    private long rank_id;
    private String qq;
    private String qqKey;
    private float gp_score;
    private float xs_score;
    private String tag;
    private String updatetime;
    private String version;
    private String videoUrl;
    private String goodtext;
    private int attention;
    private String generalize;
    private String titlepic;
    private String imageSize;
    private int cpu;
    private int minSdk;
    private String minSdkName;
    private int isStrategy;
    private GaltenorAppInfo appInfo;

    public List<CC1Tag> getCc1TagList() {
        return cc1TagList;
    }

    public void setCc1TagList(List<CC1Tag> cc1TagList) {
        this.cc1TagList = cc1TagList;
    }

    public Rank getRank() {
        return rank;
    }

    public void setRank(Rank rank) {
        this.rank = rank;
    }

    public List<AppInfo> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<AppInfo> recommendList) {
        this.recommendList = recommendList;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public String getForumId() {
        return forumId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApksize() {
        return apksize;
    }

    public void setApksize(String apksize) {
        this.apksize = apksize;
    }

    public List<String> getArea() {
        return area;
    }

    public void setArea(List<String> area) {
        this.area = area;
    }

    public String getCompatibility() {
        return compatibility;
    }

    public void setCompatibility(String compatibility) {
        this.compatibility = compatibility;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public boolean isGms() {
        return gms;
    }

    public void setGms(boolean gms) {
        this.gms = gms;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImglist() {
        return imglist;
    }

    public void setImglist(String imglist) {
        this.imglist = imglist;
    }

    public int getIsgood() {
        return isgood;
    }

    public void setIsgood(int isgood) {
        this.isgood = isgood;
    }

    public String getObbsize() {
        return obbsize;
    }

    public void setObbsize(String obbsize) {
        this.obbsize = obbsize;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getLowGms() {
        return lowGms;
    }

    public void setLowGms(int lowGms) {
        this.lowGms = lowGms;
    }

    public long getOrderno() {
        return orderno;
    }

    public void setOrderno(long orderno) {
        this.orderno = orderno;
    }

    /** The game can be played online (trial) without a download. */
    public boolean gamePlayable() {
        return playable == 1;
    }

    /** The game has strategy articles (the strategy tab shows). */
    public boolean hasStrategy() {
        return isStrategy == 1;
    }

    public String getStrategyVideosize() {
        return strategyVideoSize;
    }

    /** An info that names no game (e.g. before the detail has been loaded). */
    public boolean isEmpty() {
        return android.text.TextUtils.isEmpty(pkgname);
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public long getRank_id() {
        return rank_id;
    }

    public void setRank_id(long rank_id) {
        this.rank_id = rank_id;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQqKey() {
        return qqKey;
    }

    public void setQqKey(String qqKey) {
        this.qqKey = qqKey;
    }

    public float getGp_score() {
        return gp_score;
    }

    public void setGp_score(float gp_score) {
        this.gp_score = gp_score;
    }

    public float getXs_score() {
        return xs_score;
    }

    public void setXs_score(float xs_score) {
        this.xs_score = xs_score;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getGoodtext() {
        return goodtext;
    }

    public void setGoodtext(String goodtext) {
        this.goodtext = goodtext;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public String getGeneralize() {
        return generalize;
    }

    public void setGeneralize(String generalize) {
        this.generalize = generalize;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }

    public String getImageSize() {
        return imageSize;
    }

    public void setImageSize(String imageSize) {
        this.imageSize = imageSize;
    }

    public int getCpu() {
        return cpu;
    }

    public void setCpu(int cpu) {
        this.cpu = cpu;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public void setMinSdk(int minSdk) {
        this.minSdk = minSdk;
    }

    public String getMinSdkName() {
        return minSdkName;
    }

    public void setMinSdkName(String minSdkName) {
        this.minSdkName = minSdkName;
    }

    public int getIsStrategy() {
        return isStrategy;
    }

    public void setIsStrategy(int isStrategy) {
        this.isStrategy = isStrategy;
    }

    public GaltenorAppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(GaltenorAppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /** 排行榜信息 */
    public static class Rank {
        public int cateId;
        public String cateName;
        public int orderNum;
    }
}
