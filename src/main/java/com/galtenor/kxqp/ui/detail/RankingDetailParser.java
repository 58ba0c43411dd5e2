/*
 * Turns the app-detail JSON response into a ResponseData wrapping a RankingDetailInfo, then
 * attaches a GaltenorAppInfo built from that detail. parseDetail reads the "data" object field by
 * field with defaults for missing keys, deserializes nested arrays with Gson, rewrites self-hosted
 * third links, and fills empty QQ values from SharedPreferences. Only after every field is set
 * does it call fillAppInfo, which copies those values onto an installed app's info or a newly
 * created one. joinTags cleans the comma-separated tag string that feeds both the tag field and
 * the CC1 tag fallback.
 */
package com.galtenor.kxqp.ui.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.bean.AppBuyBean;
import com.galtenor.kxqp.bitmap.model.AppInfo;
import com.galtenor.kxqp.bitmap.model.Entrance;
import com.galtenor.kxqp.bitmap.model.GiftPackBean;
import com.galtenor.kxqp.bitmap.model.RankBean;
import com.galtenor.kxqp.bitmap.model.ThirdLink;
import com.galtenor.kxqp.gs.appstore.recommend.whitelist.RecommendAreaParser;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.service.ProxyDelayService;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.detail.category.CC1Tag;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a ResponseData<RankingDetailInfo> from the detail endpoint's JSON. It also fills in the
 * matching GaltenorAppInfo through fillAppInfo.
 */
public class RankingDetailParser {
    /**
     * Throws if response is not valid JSON, since the JSONObject constructor rejects it. code and
     * msg fall back to 0 and an empty string when absent. Nested sections parsed with Gson are
     * each wrapped in their own try block, so one malformed array leaves only its own field unset
     * instead of failing the whole parse.
     */
    public static ResponseData<RankingDetailInfo> parseDetail(Context context, String response) throws Exception {
        LogUtil2.d("RankingDetailPresenter", "parseDetail/response: " + response);
        ProxyDelayService.logLong("RankingDetailPresenter", "parseDetail loge: " + response);
        final JSONObject json = new JSONObject(response);
        ResponseData<RankingDetailInfo> result = new ResponseData<>();
        result.code = json.optInt("code");
        result.msg = json.optString("msg");

        result.data = new RankingDetailInfo();
        // optJSONObject returns null when "data" is missing or is not an object; the optString
        // call on the next line then throws NullPointerException out of parseDetail, so a usable
        // result needs a "data" object.
        JSONObject itemBean = json.optJSONObject("data");
        String appSize = itemBean.optString("apksize");
        String area = itemBean.optString("area");
        String compatibility = itemBean.optString("compatibility");
        String content = itemBean.optString("content");
        String createdTime = itemBean.optString("created");
        String desc = itemBean.optString("desc");
        String develop = itemBean.optString("developer");
        String download = itemBean.optString("download");
        // Only an exact value of 1 counts as GMS; a missing key reads as 0 and gives false.
        boolean isGms = itemBean.optInt("gms") == 1;
        String goodtext = itemBean.optString("goodtext");
        String icon = itemBean.optString("icon");
        String id = itemBean.optString("id");
        String imglist = itemBean.optString("imglist");
        int isgood = itemBean.optInt("isgood");
        String name = itemBean.optString("name");
        String newest = itemBean.optString("new");
        String obbSize = itemBean.optString("obbsize");
        String plateId = itemBean.optString("plateid");
        String comment = itemBean.optString("comment");
        String grade = itemBean.optString("grade");
        int attention = itemBean.optInt("attention");
        int online = itemBean.optInt("online");
        long orderno = itemBean.optLong("orderno");
        String pkgname = itemBean.optString("pkgname");
        String publisher = itemBean.optString("publisher");
        long rank_id = itemBean.optLong("rank_id");
        String qq = itemBean.optString("qq");
        String qqKey = itemBean.optString("qqkey");
        int minSdk = itemBean.optInt("minsdk");
        int cpu = itemBean.optInt("cpu");
        String minSdkName = itemBean.optString("minsdkName");
        String imgsize = itemBean.optString("imgsize");
        int lowgms = itemBean.optInt("lowgms");
        long size = itemBean.optLong("size");
        // A default of -1 lets a missing "apkfrom" be told apart from a real 0. "isshowload"
        // defaults to 1, so the download button stays visible when the server omits it.
        int apkFrom = itemBean.optInt("apkfrom", -1);
        int downLoadButtonVisible = itemBean.optInt("isshowload", 1);
        int marketStrategy = itemBean.optInt("market_strategy");
        int marketInstallLocal = itemBean.optInt("market_install_local");
        int hasOnlineStrategy = itemBean.optInt ("hasOnlineStrategy");
        String newLink = itemBean.optString("newsLink");
        String strategyVideosize = itemBean.optString("strategyVideosize");
        String strategyTitlepic = itemBean.optString("strategyTitlepic");
        String strategyVideo = itemBean.optString("strategyVideo");
        int isStrategy = itemBean.optInt("isStrategy");
        int hasAppointment = itemBean.optInt("hasappointment");
        int isSubscribe = itemBean.optInt("isSubscribe");
        int isOpLy =itemBean.optInt("isOpLy");
        int playable = itemBean.optInt ("playable");
        int noSiyuDialog = itemBean.optInt ("noSiyuDialog");
        int buttonStatus = itemBean.optInt ("buttonStatus");
        String buttonText = itemBean.optString ("buttonText");
        String webUrl = itemBean.optString ("webUrl");
        String qrcode = itemBean.optString ("qrcode");
        String wxminititle = itemBean.optString ("wxminititle");
        String wxminidesc = itemBean.optString ("wxminidesc");
        final int noDLAntiAddiction = itemBean.optInt("noDLAntiAddiction");
        LogUtil2.d("ZCH", imgsize + "\t" + lowgms);
        // optString yields "" for a missing key, so gp_score stays 0 when "star" is absent. A
        // non-numeric value such as "n/a" is caught and also leaves 0.
        float gp_score = 0f;
        if(!StringUtils.isEmpty(itemBean.optString("star"))){
            try {
                gp_score = Float.parseFloat(itemBean.optString("star"));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        String xsstart = itemBean.optString("xsstar");
        float xs_score = 0f;
        if (!TextUtils.isEmpty(xsstart)) {
            try {
                xs_score = Float.parseFloat(xsstart);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The sub scores default to 0 and are later narrowed to float when stored.
        double sub1 = itemBean.optDouble("sub1", 0d);
        double sub2 = itemBean.optDouble("sub2", 0d);
        double sub3 = itemBean.optDouble("sub3", 0d);
        double sub4 = itemBean.optDouble("sub4", 0d );
        int apkType = itemBean.optInt("apktype");
        // The raw tag string is normalized here, e.g. ",a,,b" becomes "a,b", before it is stored
        // and used as the CC1 fallback.
        String tag = joinTags(itemBean.optString("tag"));
        String updatetime = itemBean.optString("updatetime");
        String version = itemBean.optString("version");
        String videoUrl = itemBean.optString("video");
        String generalize = itemBean.optString("generalize");
        String titlepic = itemBean.optString("titlepic");
        String priceTy = itemBean.optString("price");
        final JSONArray formatTags = itemBean.optJSONArray("formatTag");
        String gifsTags = itemBean.optString("goodTag");
        String appUpdateTime = itemBean.optString("version_updatetime");
        String datafinderGameId = itemBean.optString("datafinder_game_id");
        String gpClassifyName = itemBean.optString("gpClassifyName");
        int serverVc = itemBean.optInt("apk_update_version");
        // CC1 tags are built only when the feature is enabled; otherwise setCc1TagList is never
        // called.
        if (AppConfig.isCc1TagEnabled(context)) {
            List<CC1Tag> tagList = null;
            if (formatTags != null) {
                tagList = new ArrayList<>();
                // getJSONObject throws if an element is not an object, and that exception is not
                // caught here, so it propagates out of parseDetail. Tags whose tag text is empty
                // are skipped.
                for (int index = 0; index < formatTags.length(); index++) {
                    final JSONObject object = formatTags.getJSONObject(index);
                    final CC1Tag tag1 = CC1Tag.valueOf(object);
                    if (!TextUtils.isEmpty(tag1.tag)) {
                        tagList.add(tag1);
                    }
                }
            }
            // The fallback applies only when "formatTag" is missing entirely. A present but empty
            // array yields an empty list and does not fall back to the plain tag string.
            if (tagList == null) {
                tagList = CC1Tag.asList(tag);
            }
            result.data.setCc1TagList(tagList);
        }

        // A Rank is set only when "rank" is an object; otherwise the detail keeps whatever rank it
        // had by default.
        JSONObject rankJson = itemBean.optJSONObject("rank");
        Log.d("RankingDetailPresenter", "parseDetail/rankObj: " + rankJson);
        if (rankJson != null) {
            int cateid = rankJson.optInt("cateid");
            String catename = rankJson.optString("catename");
            int orderNum = rankJson.optInt("ordernum");

            RankingDetailInfo.Rank rank = new RankingDetailInfo.Rank();
            rank.cateId = cateid;
            rank.cateName = catename;
            rank.orderNum = orderNum;

            result.data.setRank(rank);
        }

        JSONArray recommendArr = itemBean.optJSONArray("recommend");
        Log.d("RankingDetailPresenter", "parseDetail/recommendArr: " + recommendArr);
        // An empty array is skipped, as is a null one, so the recommend list is never set to an
        // empty list from here.
        if (recommendArr != null && recommendArr.length() > 0) {
            try {
                List<AppInfo> recommends = new Gson().fromJson(recommendArr.toString(),
                        new TypeToken<List<AppInfo>>() {
                        }.getType());
                result.data.setRecommendList(recommends);
            } catch (Exception e) {
                Log.e("RankingDetailPresenter", "parseDetail/ex:" + e);
            }
        }

        JSONArray thirdArray = itemBean.optJSONArray("third_domin");
        Log.d("RankingDetailPresenter", "parseDetail/thirdLink thirdArry: " + thirdArray);
        if (thirdArray != null && thirdArray.length() > 0) {
            try {
                List<ThirdLink> thirdLinks = new Gson().fromJson(thirdArray.toString(), new TypeToken<List<ThirdLink>>() {
                }.getType());
                result.data.thirdLink = thirdLinks;
            } catch (Exception e) {
                Log.e("RankingDetailPresenter", "parseDetail/thirdLink ex:" + e);
            }
        }
        //针对自有链接进行拼接数据
        if (!ListUtil.isEmpty(result.data.thirdLink) && !TextUtils.isEmpty(pkgname)) {
            for (ThirdLink link : result.data.thirdLink) {
                if (link.isOurSelf == 1 && !StringUtils.isEmpty(link.url)) {
                    link.url = link.url + pkgname;
                    link.pkgName = pkgname;
                    link.sourceFromMarket = marketStrategy == 1 ? 1 : 0;
                }
            }
        }
        JSONArray gitPackArry = itemBean.optJSONArray("gift_code");
        Log.d("RankingDetailPresenter", "parseDetail/gitPackArry gitPackArry: " + gitPackArry);
        // Gift packs are stored only for a non-empty array; a Gson failure is logged and leaves
        // the list unset.
        if (gitPackArry != null && gitPackArry.length() > 0) {
            try {
                List<GiftPackBean> giftPackBeanList = new Gson().fromJson(gitPackArry.toString(),
                        new TypeToken<List<GiftPackBean>>() {
                        }.getType());
                ((RankingDetailInfo) result.data).mGiftPackBeanList = giftPackBeanList;
            } catch (Exception e) {
                Log.e("RankingDetailPresenter", "parseDetail/gitPackArry ex:" + e);
            }
        }

        // The whole recharge block, including the array lookup, sits in one try, so any failure
        // only leaves mEntrancesList unset.
        try {
            JSONArray rechargeArray = itemBean.optJSONArray("agent_recharge");
            LogUtil2.d("RankingDetailPresenter", "getAgentRecharge/response: " + rechargeArray);
            if (rechargeArray != null && rechargeArray.length() > 0) {
                List<Entrance> entranceList = new Gson().fromJson(rechargeArray.toString(),
                        new TypeToken<List<Entrance>>() {
                        }.getType());
                ((RankingDetailInfo) result.data).mEntrancesList = entranceList;
            }
        } catch (Exception e) {
            Log.e("RankingDetailPresenter", "parseDetail/gitPackArry ex:" + e);
        }

        try {
            // The same "rank" object is also deserialized by Gson into a RankBean, independent of
            // the Rank built field by field above.
            JSONObject rankBeanObj = itemBean.optJSONObject("rank");
            if (rankBeanObj != null) {
                RankBean rankBean = new Gson().fromJson(rankBeanObj.toString(),
                        new TypeToken<RankBean>() {
                        }.getType());
                result.data.mRankBean = rankBean;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        result.data.privacy = itemBean.optString("privacy");
        result.data.permission = itemBean.optString("permission");
        result.data.mGameGroupUrl = itemBean.optString("qw_qrcode");

        result.data.mWxminilink = itemBean.optString("wxminilink");
        result.data.mWxminiappid = itemBean.optString("wxminiappid");

        // Float.valueOf throws on a missing price (""), which is caught, so priceF stays 0 and the
        // app is marked free. Example: "1.99" gives not free, "0.00" gives free.
        float priceF = 0;
        try {
            priceF = Float.valueOf(priceTy);
        }catch (Exception e) {
            e.printStackTrace();
        }
        result.data.setFree(priceF == 0);
        result.data.setForumId(plateId);
        // grade follows the same rule as star: empty or unparsable leaves a score of 0.
        float scoreF = 0f;
        if (!TextUtils.isEmpty(grade)) {
            try {
                scoreF = Float.parseFloat(grade);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        result.data.setScore(scoreF);
        result.data.setComment(comment);
        result.data.setSize(size);
        result.data.setIcon(icon);
        result.data.setName(name);
        result.data.setApksize(appSize);
        // Area is taken from RecommendAreaParser applied to the whole data object, not from the
        // "area" string read earlier.
        result.data.setArea(RecommendAreaParser.parseArea(itemBean));
        result.data.setCompatibility(compatibility);
        result.data.setContent(content);
        result.data.setDesc(desc);
        result.data.setDeveloper(develop);
        result.data.setPublisher(publisher);
        result.data.setDownload(download);
        result.data.setGms(isGms);
        result.data.setId(id);
        result.data.setImglist(imglist);
        result.data.setIsgood(isgood);
        result.data.setObbsize(obbSize);
        result.data.setOnline(online);
        result.data.setLowGms(lowgms);
        result.data.setOrderno(orderno);
        result.data.setPkgname(pkgname);
        result.data.setRank_id(rank_id);
        result.data.setQq(qq);
        result.data.setQqKey(qqKey);
        result.data.setGp_score(gp_score);
        result.data.setXs_score(xs_score);
        result.data.setTag(tag);
        result.data.setUpdatetime(updatetime);
        result.data.setVersion(version);
        result.data.setVideoUrl(videoUrl);
        result.data.setGoodtext(goodtext);
        result.data.setAttention(attention);
        result.data.setGeneralize(generalize);
        result.data.setTitlepic(titlepic);
        result.data.setImageSize(imgsize);
        result.data.setCpu(cpu);
        result.data.setMinSdk(minSdk);
        result.data.setMinSdkName(minSdkName);
        result.data.setIsStrategy(isStrategy);
        result.data.apkFrom = apkFrom;
        // Every detail parsed here is marked with isWhite = 1, and fillAppInfo copies that onto
        // the app info.
        result.data.isWhite = 1;
        result.data.sub1 = (float) sub1;
        result.data.sub2 = (float) sub2;
        result.data.sub3 = (float)sub3;
        result.data.sub4 = (float) sub4;
        result.data.apkType = apkType;
        result.data.downloadButtonVisible = downLoadButtonVisible;
        result.data.market_strategy = marketStrategy;
        result.data.market_install_local = marketInstallLocal;
        result.data.price = priceF;
        result.data.apkFrom = apkFrom;
        result.data.hasOnlineStrategy = hasOnlineStrategy;
        result.data.newsLink = newLink;
        result.data.strategyVideo = strategyVideo;
        result.data.strategyVideoSize = strategyVideosize;
        result.data.strategyTitlePic = strategyTitlepic;
        result.data.subscribeState = hasAppointment;
        result.data.subscribe = isSubscribe;
        result.data.playable = playable;
        result.data.appUpdateTime = appUpdateTime;
        result.data.datafinder_game_id = datafinderGameId;
        result.data.gameTag = gpClassifyName;
        result.data.apk_update_version = serverVc;
        result.data.isOpLy = isOpLy;
        result.data.noSiyuDialog = noSiyuDialog;
        result.data.buttonText = buttonText;
        result.data.buttonStatus = buttonStatus;
        result.data.webUrl = webUrl;
        result.data.noDLAntiAddiction = noDLAntiAddiction;
        result.data.qrcode = qrcode;
        result.data.wxminidesc = wxminidesc;
        result.data.wxminititle = wxminititle;
        // These fallbacks run after setQq/setQqKey, so they replace an empty server value. The key
        // is per package, e.g. "qq_group_num_app_com.example.game"; with no stored value the
        // result is null, not "".
        if (TextUtils.isEmpty(qq)) {
            String groupNum = SharedPrefsHelper.open(context, "appsConfig").getString("qq_group_num_app_" + pkgname, null);
            result.data.setQq(groupNum);
        }

        if (TextUtils.isEmpty(qqKey)) {
            String groupKey = SharedPrefsHelper.open(context, "appsConfig").getString("qq_group_key_app_" + pkgname, null);
            result.data.setQqKey(groupKey);
        }

        // fillAppInfo must come last because it reads the fields set above, such as pkgname, size,
        // area and price.
        fillAppInfo(context, result.data);
        return result;
    }

    /**
     * Splits on commas and rejoins only non-empty pieces, with no leading comma. Trace for
     * ",a,,b": pieces "", "a", "", "b"; the empty ones are skipped, "a" is appended first, then
     * ",b", giving "a,b". An empty input returns "".
     */
    private static String joinTags(String tag) {
        String[] split = tag.split(",");
        StringBuilder sb = new StringBuilder();
        boolean isFirst = true;
        for (String s : split) {
            if (TextUtils.isEmpty(s) || !isFirst) {
                if (!TextUtils.isEmpty(s)) {
                    sb.append("," + s);
                }
                continue;
            } else {
                sb.append(s);
                isFirst = false;
            }
        }
        return sb.toString();
    }

    /**
     * Looks up the app info for data's package among InitialData's app infos and overwrites its
     * display and install fields with values from the detail, then stores it on data. A null
     * package name still works because HashMap accepts null keys.
     */
    private static void fillAppInfo(Context context, RankingDetailInfo data) {
        ArrayList<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        Map<String, GaltenorAppInfo> appInfoMap = new HashMap<>();
        // If two infos share a package name, the later one in the list wins.
        for (GaltenorAppInfo appInfo : appInfos) {
            appInfoMap.put(appInfo.getAppPackageName(), appInfo);
        }
        GaltenorAppInfo galtenorAppInfo = appInfoMap.get(data.getPkgname());
        // With no match, a new info is created; its id-like argument is the hash of name plus
        // package as a string, so the same name and package always give the same value.
        if (galtenorAppInfo == null) {
            galtenorAppInfo = new GaltenorAppInfo(context, data.getPkgname(), data.getName(), null, "", "", "",
                    "7", (data.getName() + data.getPkgname()).hashCode() + "", 0L);
        }
        // A size already known on the found info is kept; the server size is used only when it is
        // 0.
        if (galtenorAppInfo.getAppSize() == 0) {
            galtenorAppInfo.setAppSize(data.getSize());
        }
        galtenorAppInfo.setStar(data.getGp_score());
        galtenorAppInfo.setIconDownloadPath(data.getIcon());
        galtenorAppInfo.setDesc(data.getDesc());
        galtenorAppInfo.setVersionName(data.getVersion());
        galtenorAppInfo.setOnline(data.getOnline());
        galtenorAppInfo.setLowGms(data.getLowGms());
        // Areas are replaced only by a non-empty list; a null or empty list leaves the info's
        // existing areas untouched.
        if (data.getArea() != null) {
            int size = data.getArea().size();
            if (size > 0) {
                galtenorAppInfo.areas = new String[size];
                for (int index = 0; index < size; index++) {
                    galtenorAppInfo.areas[index] = data.getArea().get(index);
                }
            }
        }
        galtenorAppInfo.minSdk = data.getMinSdk();
        galtenorAppInfo.minSdkName = data.getMinSdkName();
        galtenorAppInfo.gms = data.isGms();
        galtenorAppInfo.cpu = data.getCpu();
        galtenorAppInfo.free = data.isFree();
        galtenorAppInfo.apkFrom = data.apkFrom;
        galtenorAppInfo.isWhite = data.isWhite;
        galtenorAppInfo.downloadButtonVisible = data.downloadButtonVisible;
        galtenorAppInfo.market_strategy = data.market_strategy;
        galtenorAppInfo.market_install_local = data.market_install_local;
        galtenorAppInfo.isLy = data.isOpLy;
        galtenorAppInfo.noSiyuDialog = data.noSiyuDialog;
        galtenorAppInfo.buttonText = data.buttonText;
        galtenorAppInfo.buttonStatus = data.buttonStatus;
        galtenorAppInfo.webUrl = data.webUrl;
        galtenorAppInfo.noDLAntiAddiction = data.noDLAntiAddiction;
        galtenorAppInfo.appUpdateTime = data.appUpdateTime;
        galtenorAppInfo.serverVc = data.apk_update_version;
        galtenorAppInfo.datafinder_game_id = data.datafinder_game_id;
        galtenorAppInfo.game_tag = data.gameTag;
        // A non-numeric or empty id is caught and leaves appId at its previous value.
        try {
            galtenorAppInfo.appId = Integer.parseInt(data.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        galtenorAppInfo.subscribeState = data.subscribeState;
        galtenorAppInfo.subscribe = data.subscribe;
        // Price and purchase state are copied only when app buying is enabled. initData is called
        // on the stored purchase record before isBuy is queried, and isBuy is left unchanged when
        // no record exists.
        if (AppConfig.isAppBuyEnabled(context)) {
            galtenorAppInfo.apkFrom = data.apkFrom;
            galtenorAppInfo.price = data.price;
            AppBuyBean buyBean = AppRepository.getInstance(context).getAppBuy(galtenorAppInfo.getAppPackageName());
            if (buyBean != null) {
                buyBean.initData();
                galtenorAppInfo.isBuy = buyBean.isBuy(context) ? 1 : 0;
            }
        }
        data.setAppInfo(galtenorAppInfo);
    }
}
