package com.galtenor.kxqp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.sdk.StatisticWrapper;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;


import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import com.android.app.util.device.DeviceInfoUtil;
import com.mibelor.util.ProcessUtils;
import com.galtenor.kxqp.api.ServerApi;
import com.galtenor.kxqp.background_resident.GuidelineDialogUtil;
import com.galtenor.kxqp.background_resident.phone.DeviceProfile;
import com.galtenor.kxqp.gs.util.AppConfig;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.gs.util.ListUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.NetUtils;
import com.galtenor.kxqp.gs.util.UserInfoHelper;
import com.galtenor.kxqp.gs.util.StringUtils;
import com.galtenor.kxqp.swipe.AppListHelper;
import com.galtenor.kxqp.util.UrlBuilder;
import com.galtenor.user.account.binding.DebugLog;
import com.quick.sdk.passport.storage.SdkUtils;
import com.quick.sdk.passport.storage.UserIdProvider;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.observable.Observable;
import com.zero.support.core.task.Response;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONArray;
import android.text.TextUtils;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import java.io.StringReader;
import java.util.Map;
import com.galtenor.kxqp.gs.util.GSUtil;
import java.io.IOException;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.ui.InitialData;
import java.util.Locale;
import java.util.Set;
import com.android.admodule.impl.IAdModuleImpl;
import com.android.admodule.adfactory.SpManager;
import com.android.app.util.codec.StringCodec;
import com.mibelor.ab_builder.config.AbTestConfig;
import com.galtenor.kxqp.api.ApiManager;
import com.galtenor.kxqp.api.model.AppCacheClearResult;
import com.galtenor.kxqp.avds.bean.AdPubBean;
import com.galtenor.kxqp.avds.config.AdConfig;
import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.model.request.RequestData;
import com.galtenor.kxqp.gs.multi.down.DownManager;
import com.galtenor.kxqp.gs.multi.down.model.DownBean;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.StyleCodeUtil;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.galtenor.kxqp.info.ApkInfo;
import com.galtenor.kxqp.info.DualaidApkInfoUser;
import com.galtenor.kxqp.push.bean.PushBean;
import com.galtenor.kxqp.sdk.StatisticsBuilder;
import com.galtenor.kxqp.splash.bean.ResponseAdJarData;
import com.galtenor.kxqp.swipe.DisplayStyleConfig;
import com.galtenor.kxqp.util.HttpUtil;
import com.galtenor.kxqp.util.RequestEncoder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import io.github.prototypez.appjoint.AppJoint;
import io.github.prototypez.service.adModule.IAdModule;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;public class VersionManager {

    public static final String emptyValue = null;
    public static final int CHANNEL = 0;
    /**
     * Returned by isAvailable. While it is false, addLocalPkgToCfg takes the jar path from the
     * installed split APK instead of from getJarPath.
     */
    public static boolean available = false;
    /**
     * When true, getResFolderName returns a fixed folder name instead of the package name, which
     * changes every external resource path built from that name.
     */
    public static boolean enabledByDefault = false;
    public static boolean active = true;
    /**
     * Re-entry guard for reportAppList. It is set on entry and cleared on each return after the
     * first check. Being static, it is shared by every caller in the process.
     */
    private static boolean initialized = false;
    /**
     * Final, and set to false by the only constructor.
     */
    public final boolean enabled;

    public static int levelNone = 0;
    public static int counter = 0;
    public static int stateReady = 1;
    public static int CONFIG_TYPE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int CONFIG_TYPE_THREE = 3;
    public static int CONFIG_TYPE_FOUR = 4;
    public static int CONFIG_TYPE_FIVE = 5;
    public static int CONFIG_TYPE_SIX = 6;
    public static int CONFIG_TYPE_TWO = 2;
    /**
     * Sent to the server as vmJarName by queryUpdateInfoV2.
     */
    public static String jarFileName = "opvm.jar";
    public static String actionListSuffix = ".action.dlist";
    public static int codePrimary = 88;

    public static int codeSecondary = 89;
    /**
     * Fallback host for fetchUidFromServer when GameUtil.getSpareDomain returns null or an empty
     * string.
     */
    private static String FOLDER_HOST = "http://folder.example";
    private final String logTag = "VersionManager";
    /**
     * Stored by setContext, always as an application context. Most instance methods read it
     * without a null check, so it must be set first.
     */
    private Context context = null;
    /**
     * Cached user id. It is filled from the uid entry of the userInfo preferences, or from the uid
     * attribute of the server reply in fetchUidFromServer, and getUid returns it without
     * re-reading once it is non-null.
     */
    private String pendingPath = null;
    /**
     * Cached did value from userInfo. getValidUid returns the cached uid only while this is
     * non-null.
     */
    private String did = null;
    /**
     * Cached aid value from userInfo. getValidUid compares it with the current channel info to
     * decide whether the cached uid still holds.
     */
    private String aid = null;
    /**
     * Monitor for fetchUidFromServer, so concurrent uid fetches, such as several getUid background
     * threads, run one after another.
     */
    private Object lock = new Object();
    private Object writeLock = new Object();
    private String serverUrl = "http://10.0.0.16:8885/";
    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile VersionManager instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private VersionManager() {
        this.enabled = false;
    }

    /**
     * Creates the single instance lazily. The first null check avoids locking once the instance
     * exists, and the second one inside the lock stops two threads that both saw null from each
     * creating an instance. The new instance has no context until setContext, init or attach is
     * called.
     */
    public static VersionManager getInstance() {
        if (instance == null) {
            synchronized (VersionManager.class) {
                if (instance == null) {
                    instance = new VersionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads an Android system property through reflection on the hidden
     * android.os.SystemProperties.get(String, String), passing "" as the default. Any failure,
     * such as the class or method not being found, is swallowed, and a null result also gives "",
     * so callers always get a non-null string that they can URL-encode directly.
     */
    public static String getSystemProperty(String propName) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("get", String.class, String.class);

            method.setAccessible(true);
            // Static method, so invoke takes null as its receiver.
            String value = (String) method.invoke(null, propName, "");
            if (value != null) {
                return value;
            }
        } catch (Exception e) {

        }

        return "";
    }

    // Marks the app as a queued download and stores the new state in the repository.
    public static void resetDownloadInfo(Context context, GaltenorAppInfo appInfo) {
        // The caller's object gets game type "7", progress 0 and status 2 before the database
        // step, so the caller sees the new values even when no stored record exists.
        appInfo.setGameType("7");
        appInfo.setDownloadProgress(0);
        appInfo.setDownloadStatus(2);
        JSONObject object = new JSONObject();
        try {
            object.put("gtype", appInfo.getGameType());
            object.put("dstatus", appInfo.getDownloadStatus());
            object.put("dproress", appInfo.getDownloadProgress());
            // The read and the update run as one repository transaction. Only gameType,
            // downloadStatus, progress and downloadButtonVisible are copied onto the stored
            // record, and every other stored field keeps its value.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                    // A package with no stored record is skipped silently; nothing is inserted.
                    if (info != null) {
                        info.gameType = appInfo.gameType;
                        info.downloadStatus = appInfo.downloadStatus;
                        info.downloadProress = appInfo.downloadProress;
                        info.downloadButtonVisible = appInfo.downloadButtonVisible;
                        AppRepository.getInstance(context).updateApp(info);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as resetDownloadInfo, but only the status is set on the caller's object and
     * copied onto the stored record, so game type and progress keep their stored values.
     */
    public static void updateDownloadStatus(Context context, GaltenorAppInfo appInfo, int status) {
        appInfo.setDownloadStatus(status);
        JSONObject object = new JSONObject();
        try {
            object.put("dstatus", appInfo.getDownloadStatus());
            // Re-reads the record inside the transaction so the status lands on the current stored
            // copy, not on the caller's possibly stale object.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                    if (info != null) {
                        info.downloadStatus = appInfo.downloadStatus;
                        AppRepository.getInstance(context).updateApp(info);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern again, for the game type only. markAsGame calls it with "1".
     */
    public static void updateGameType(Context context, GaltenorAppInfo appInfo, String gameType) {
        appInfo.setGameType(gameType);
        JSONObject object = new JSONObject();
        try {
            object.put("gtype", appInfo.getGameType());
            // A package missing from the repository is left as it is; the caller's object still
            // carries the new type.
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                    if (info != null) {
                        info.gameType = appInfo.gameType;
                        AppRepository.getInstance(context).updateApp(info);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default top list. getTopApps copies these package names, in this order, when the stored
     * top-list file is missing or empty, and their positions become the indexes in
     * getTopAppIndexMap.
     */
    private static final String[] blockedPackages = new String[]{
            "com.studiowildcard.wardrumstudios.ark",
            "com.gameloft.android.ANMP.GloftA9HM",
            "jp.pokemon.pokemonquest",
            "jp.pxv.android",
            "com.google.earth",
            "tv.danmaku.bili",
            "com.picacomic.fregata",
            "com.gameloft.android.ANMP.GloftA8HM",
            "com.tencent.ig",
            "com.gameloft.android.ANMP.GloftM5HM",
            "com.valvesoftware.android.steam.community",
            "com.wallpaperscraft.wallpaper",
            "com.bandainamcoent.dblegends_ww",
            "com.nekki.shadowfight3",
            "com.bilibili.app.in",
            "com.google.android.apps.maps",
            "com.ea.game.nfs14_row",
            "com.morningtec.abyss",
            "com.gamedevltd.wwh",
            "com.bandainamcoent.saoifww",
            "tv.twitch.android.app",
            "com.google.android.gm",
            "com.nianticlabs.pokemongo",
            "com.madfingergames.legends",
            "org.wikipedia",
            "jp.konami.pesam",
            "com.cygames.Shadowverse",
            "com.google.android.street",
            "com.studiowildcard.wardrumstudios.ark.adp",
            "com.google.android.apps.translate",
            "com.avalon.caveonline.global.googleplay",
            "com.tencent.mobileqq",
            "com.pixonic.wwr",
            "com.tencent.tmgp.pubgmhd",
            "com.google.android.apps.walletnfcrel",
            "com.ss.android.ugc.trill",
            "com.garena.game.kgtw",
            "com.tapatalk.survivethearkcom",
            "com.gamedevltd.destinywarfare",
            "sg.bigo.live",
            "com.tencent.mm",
            "com.google3.map",
            "com.netmarble.mherosgb",
            "com.ted.android",
            "com.pearlabyss.blackdesertm",
            "org.coursera.android",
            "com.kwai.video",
            "com.gov.cn",
            "com.quizlet.quizletandroid",
            "com.nexon.da3.global",
            "com.tencent.tmgp.sgame",
            "com.google.android.apps.photos",
            "com.app.pornhub",
            "com.bandainamcoent.saomdas",
            "com.hippo.ehviewer",
            "mbinc12.mb32",
            "com.xiaoming.vpn",
            "com.mobile.legends",
            "free.programming.programming",
            "it.pinenuts.technews",
            "org.edx.mobile",
            "com.supercell.brawlstars",
            "com.tumbls",
            "com.supercell.clashofclans",
            "com.google.android.apps.books",
            "com.NextFloor.DestinyChild",
            "com.cowbeans.pixelsurvivalworld",
            "com.google1.map",
            "uk.co.economist",
            "com.google.map",
            "com.google.android.apps.docs",
            "com.studiowildcard.wardrumstudios.ark.ncr",
            "national.geographic.USA.documentries",
            "net.geekpark.geekpark",
            "com.devsisters.gb",
            "com.dts.freefireth",
            "com.zing.zalo",
            "com.gameloft.android.ANMP.GloftGGHM",
            "com.taptap",
            "org.khanacademy.android",
            "com.android.chromf",
            "com.valvesoftware.steamlink",
            "com.estrongs.android.pop",
            "com.titan.cd.gb",
            "com.quora.android",
            "com.mojang.minecraftpe",
            "io.voodoo.holeio",
            "com.gameloft.android.ANMP.GloftMVHM",
            "jp.co.cygames.princessconnectredive",
            "com.tips.asphalt9legendsnine",
            "com.generagames.resistance",
            "com.pinterest",
            "com.curiosity.dailycuriosity",
            "com.iwantavnow",
            "org.getlantern.freelantern",
            "com.google.android.apps.forscience.whistlepunk",
            "com.udacity.android",
            "com.gamebeartech.nova",
            "com.tencent.qqlive",
            "com.vespainteractive.KingsRaid",
            "com.gameloft.android.ANMP.GloftMOHM",
            "com.moiseum.dailyart2",
            "com.google.android.music",
            "com.google.android.apps.authenticator2",
            "com.imvu.mobilecordova",
            "com.spotify.music",
            "com.squareenixmontreal.hitmansniperandroid",
            "com.tw.snsplus.mm.android",
            "com.hochan.coldsoup",
            "com.tencent.androidqqmail",
            "com.vsco.cam",
            "com.sangaku.maths.en",
            "com.ea.game.pvzfree_row",
            "com.ea.games.r3_row",
            "com.google.android.apps.magazines",
            "com.pubg.krmobile",
            "com.supercell.hayday",
            "com.gameloft.android.ANMP.GloftASHM",
            "com.google.android.marvin.talkback",
            "com.taobao.taobao",
            "com.stackexchange.stackoverflow",
            "com.ngame.allstar.eu",
            "com.udemy.android",
            "jp.konami.wecc",
            "com.qiyi.video",
            "com.miHoYo.bh3rdJP",
            "live.free.tv_tw",
            "jp.konami.duellinks",
            "com.gameloft.android.ANMP.GloftSIHM",
            "com.google.android.calendar",
            "io.fusetech.stackademia",
            "com.zing.mp3",
            "jp.nicovideo.android",
            "com.archbears.bs",
            "com.nintendo.zaba",
            "com.opera.touch",
            "com.gameloft.android.ANMP.GloftO2HM",
            "com.h8games.helixjump",
            "com.ludia.jurassicworld",
            "com.google.android.GoogleCamera",
            "com.gameloft.android.ANMP.GloftNOHM",
            "com.gamefirst.arkofcraftsdinosaurs",
            "com.dv.adm.pay",
            "com.xunlei.downloadprovider",
            "com.quark.browser.love",
            "com.stairs.destinychild",
            "com.iplay.assistant",
            "com.weberdo.apps.serviceinfo",
            "ark.pedia",
            "com.bvanced.android.youtube",
            "com.google.android.projection.gearhead",
            "com.avmovie",
            "com.youku.phone",
            "com.ubercab",
            "com.igg.castleclash_tw",
            "me.skyvpn.app",
            "com.netmarble.knightsgb",
            "com.appstudio.ark",
            "com.nexon.dynastywarriors",
            "jp.co.cygames.Shadowverse",
            "com.ea.gp.fifamobile",
            "com.madfingergames.deadtrigger2",
            "com.baidu.netdisk",
            "com.gameloft.android.ANMP.GloftOLHM",
            "com.pvanced.android.youtube",
            "com.nekki.shadowfight",
            "com.ea.game.pvz2_na",
            "com.lovelycat",
            "com.google.android.wearable.app",
            "com.appatomic.vpnhub",
            "com.supercell.clashroyale",
            "com.clashdicas.brawlstarsdicas",
            "com.coolapk.market",
            "com.cl.newt66y",
            "com.zhanhong.apkextractor",
            "com.roblox.client",
            "com.netmarble.revolutionthm",
            "com.qooapp.qoohelper",
            "com.youmusic.magictiles",
            "com.dinosaurs.escapeontheArk",
            "com.nexon.nsc.maplem",
            "com.google.android.ims",
            "com.ea.game.simcitymobile_row",
            "com.cowbeans.pixelsurvival2",
            "com.wb.goog.injustice.brawler2017",
            "com.klab.captain283.global",
            "com.xfx.surfvpn",
            "com.eg.android.AlipayGphone",
            "com.netease.cloudmusic",
            "com.play.asphalt9legendstips",
            "com.ss.android.ugc.aweme",
            "com.bandainamcoent.ninjavoltage_app",
            "com.lenovo.anyshare.gps",
            "com.blayzegames.iosfps",
            "com.garena.game.kgvn",
            "com.zplay.willhero",
            "com.gamedevltd.modernstrike",
            "com.gameloft.android.ANMP.Gloft5DHM",
            "com.gameloft.android.ANMP.GloftFWHM",
            "com.pikpok.dr2.play",
            "com.ea.games.simsfreeplay_row",
            "net.wargaming.wot.blitz",
            "com.discord",
            "com.nianticproject.ingress",
            "com.awesapp.isafe",
            "com.naturalmotion.customstreetracer2",
            "com.cmcm.live",
            "com.rahul.videoderbeta",
            "com.bandainamcogames.dbzdokkanww",
            "com.t2ksports.nba2k18and",
            "com.danlev.dododex",
            "com.gameloft.android.ANMP.GloftMMHM",
            "com.duoyi.mengjing.gp",
            "com.bandainamcoent.TKGRI",
            "org.noear.h5",
            "io.github.yueeng.hacg",
            "com.xiaomeng.fategrandorder",
            "com.axlebolt.standoff2",
            "net.wargaming.wows.blitz",
            "com.ksmobile.launcher",
            "com.bilibili.app.blue",
            "com.One.WoodenLetter",
            "com.hangox.app.manager",
            "com.nextstudio.xdeathcoming",
            "vp.fan.com.lyl",
            "com.miniclip.plagueinc",
            "m.a.rk.v.i.a.x.g.b.t.g.j.c.vip",
            "com.tinyco.potter",
            "com.bandainamcoent.saoif",
            "com.bandainamcoent.digimon_linkz_ww",
            "com.nexon.dfm",
            "com.madfingergames.unkilled",
            "com.teslacoilsw.launcher",
            "com.kakaogames.blade2",
            "com.geargames.aow",
            "com.blizzard.wtcg.hearthstone",
            "com.flightradar24free",
            "com.nexon.hit.global",
            "com.dmm.app.store",
            "com.nemo.vidmate",
            "com.vanced.android.youtube",
            "com.google.android.contacts",
            "com.cmplay.dancingline",
            "com.tgc.getapk",
            "com.easytech.android.ew6",
            "com.multiselect",
            "com.dvloper.granny",
            "com.nexon.overhit",
            "com.madcat.easyposer",
            "jp.pokemon.koiking",
            "com.videoapp.avgo",
            "com.google.android.apps.mapslite",
            "com.gamedreamer.fbtw",
            "com.android.providers.media",
            "com.asobimo.toramonline",
            "com.baidu.mobileguardian",
            "com.tencent.tmgp.cfmnac",
            "cc.cc8.hopebox",
            "com.unicgames.wildclash",
            "com.miHoYo.bh3tw",
            "com.vpn.feifan10",
            "com.first.saccelerator",
            "com.nytimes.cn",
            "com.mediapods.tumbpods",
            "com.nintendo.zara",
            "com.imangi.templerun2",
            "devian.tubemate.v3",
            "net.mypush.dnsswitch",
            "com.halo.wifikey.wifilocating",
            "videodownloader.downloadvideo.downloader",
            "com.aniplex.kirarafantasia",
            "com.rovio.baba",
            "com.dle.afterpulse",
            "com.tips.asphalt9legendsskills",
            "com.avnight",
            "com.reiya.pixive",
            "com.kabam.marvelbattle",
            "com.nexon.axe",
            "com.fifa.fifaapp.android",
            "com.hktve.viutv",
            "jp.hpgames.shinomas",
            "eu.bandainamcoent.tekkenmobile",
            "com.tencent.tmgp.pubgm",
            "com.reiya.pixiv",
            "com.google.vr.cyclops",
            "ml.puredark.hviewer",
            "com.GameCoaster.DungeonMaker",
            "com.gameduchy.jdzd.jp",
            "com.ChillyRoom.DungeonShooter",
            "tw.com.gamer.android.animad",
            "com.yengshine.pokemonquestrecipes",
            "com.rayark.cytus2",
            "taipei.sean.challegram",
            "jp.co.pokelabo.sinoalice",
            "com.apex.gp.newpoker",
            "com.bandainamcoent.digimon_rearise",
            "com.ubisoft.assassinscreed.identity",
            "net.galstars.shimakazego",
            "com.ilulutv.lulu",
            "com.superevilmegacorp.game",
            "com.sir.racing.ultimatecardrivingsimulator",
            "com.microsoft.launcher",
            "free.vpn.unblock.proxy.securevpn",
            "com.google.android.apps.googleassistant",
            "com.tvb.mytvsuper",
            "net.supercat.stone",
            "com.gameloft.android.ANMP.GloftSEHM",
            "com.stove.cfm.google",
            "tw.txwy.and.thbjz",
            "com.scee.psxandroid",
            "com.makingfun.mageandminions",
            "jp.co.c_lis.ccl.morelocale",
            "com.sina.weibo",
            "com.grabtaxi.passenger",
            "com.baidu.searchcraft",
            "jp.co.craftegg.band",
            "com.supertapx.lovedots",
            "com.tencent.tmgp.cf",
            "com.turbochilli.rollingsky",
            "com.youtube.map",
            "com.tencent.qqmusic",
            "us.googleplayservices.info.update",
            "com.rexetstudio.blockstrike",
            "com.gameloft.android.ANMP.GloftM4HM",
            "pixark_survival.pixarkgame_ark.survival_island.ark",
            "me.ganfan.googlesettings",
            "com.nexon.overhit.japan",
            "org.comicomi.comic",
            "com.commbank.netbank",
            "video.downloader.videodownloader",
            "com.gamevil.heiroflight.android.google.global.normal",
            "com.diosapp.nhb",
            "com.outsource.videostream",
            "moe.feng.nhentai",
            "com.autonavi.minimap",
            "com.mxtech.videoplayer.ad",
            "com.bilibili.fatego",
            "com.maomi.love",
            "projekt.substratum",
            "net.oneplus.launcher",
            "com.sixjoy.warsong1",
            "com.paypal.android.p2pmobile",
            "com.fungames.sniper3d",
            "com.damonplay.damonps2.pro.ppsspp",
            "com.notdoppler.earntodie2",
            "cn.arainfo.quickstart",
            "com.gamevil.kritikamobile.android.google.global.normal",
            "com.cutetech3.free",
            "com.playservices.fix.update.info",
            "bbc.mobile.news.ww",
            "com.qihoo.security.lite",
            "com.firsttouchgames.dls3",
            "com.bandainamcoent.imas_millionlive_theaterdays",
            "com.BUNKERim.DC",
            "com.mediocre.smashhit",
            "com.ares89.appextractor",
            "com.kinge.vpntouch",
            "it.rortos.realflight",
            "com.vpn.green.unblock.proxy",
            "com.gameloft.android.ANMP.GloftGHHM",
            "com.gamevil.royalbloodgl.android.google.global.normal",
            "klb.android.lovelive",
            "com.herogame.gplay.hopelessland",
            "com.instagram.androidzpfx",
            "destinychild.hungry.pedia",
            "com.jingdong.app.mall",
            "com.wb.goog.injustice",
    };

    public Context getContext() {
        return context;
    }

    /**
     * Returns this for chaining, so init and attach can be chained too.
     */
    public VersionManager setContext(Context context) {
        // A null argument returns null instead of this and leaves the stored context unchanged, so
        // a chained call such as init(null).getUid() throws a NullPointerException.
        if (context == null) {
            return null;
        }

        Context current = this.context;
        // The stored context changes only when it would differ. An Application is stored as given,
        // and any other context is reduced to its application context. For example, with the app
        // stored and an Activity of that app passed, current equals getApplicationContext(), so
        // nothing is replaced and GameUtil is not touched.
        if (current != context && (context == null || context instanceof Application || current != context.getApplicationContext())) {
            this.context = (context instanceof Application) ? context : context.getApplicationContext();
            // GameUtil gets the argument exactly as passed, which may be an Activity, and only
            // when it holds no context yet.
            if (GameUtil.getIntance().getContext() == null) {
                GameUtil.getIntance().setContext(context);
            }
        }

        return this;
    }

    // Writes to a temporary file first, then renames it over the target.
    private synchronized void writeFileAtomically(String filePath, String text) {
        // The temp file sits next to the target, for example app_list.config.tmp, so the rename
        // stays within one folder.
        String tmpFilePath = filePath + ".tmp";
        // Null or empty text returns before any file is touched, so an empty update never
        // truncates the target.
        if (text == null || text.length() == 0) {
            return;
        }
        File file = new File(filePath);
        File tmpFile = new File(tmpFilePath);

        try {
            // Parent folders are created only when no temp file exists. A leftover temp from an
            // earlier attempt is deleted first, so the new text starts in a fresh file.
            if (tmpFile.exists() == false) {
                tmpFile.getParentFile().mkdirs();
            } else {
                tmpFile.delete();
            }
            OutputStream os = new FileOutputStream(tmpFile);
            OutputStreamWriter writer = new OutputStreamWriter(os, "UTF-8");
            BufferedWriter bufferedWriter = new BufferedWriter(writer);

            bufferedWriter.write(text);
            bufferedWriter.close();
            // renameTo swaps the finished file in at once. Its boolean result is ignored, so after
            // a failed rename the old target stays and the .tmp remains on disk.
            tmpFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Moves extracted resources from the "ready" folders into place and updates their configs.
    public synchronized void processReadyResources() {
        // Synchronized on the instance, so two callers, such as startCheck on two threads, cannot
        // move the same ready resource at once.
        GameUtil gu = GameUtil.getIntance();
        List<String> searchPaths = new ArrayList<String>();
        // The internal ready folder is always searched, and the external one only when GameUtil
        // reports external storage enabled; the internal folder comes first.
        searchPaths.add(PathUtil.getDataPkgPath(context) + "/game_res/3rd/ready/");

        if (GameUtil.getIntance().isExternalStorageEnabled()) {
            searchPaths.add(Environment.getExternalStorageDirectory().getPath() + "/." + getResFolderName() + "/game_res/3rd/ready/");
        }

        for (String path : searchPaths) {
            // Only .cfg files in the config/ subfolder of a ready folder are read, so a ready
            // resource without a config is never moved.
            File readyFolder = new File(path + "config/");

            if (readyFolder.exists()) {
                Log.d(logTag, "searching dir " + path);

                for (File file : listCfgFiles(readyFolder)) {
                    CacheItem item = parseLocalConfig(file.getPath());

                    // Configs that fail to parse, have no path, or point at a file that no longer
                    // exists are skipped but stay in place, so they are checked again on the next
                    // call.
                    if (item == null || item.path == null || (new File(item.path)).exists() == false) {
                        continue;
                    }

                    // A resource whose game id equals the currentGameId stored in preferences is
                    // not moved during this call; it stays in ready/ until a call made while
                    // another game, or none, is current.
                    if (isGameRunning(item.gameId)) {
                        continue;
                    }

                    // Both paths lose the ready/ segment. For example,
                    // .../game_res/3rd/ready/config/abc.cfg becomes
                    // .../game_res/3rd/config/abc.cfg, and .../3rd/ready/jar/abc.jar becomes
                    // .../3rd/jar/abc.jar.
                    String cfgPath = file.getPath().replace("/3rd/ready/", "/3rd/");
                    String itemPath = item.path.replace("/3rd/ready/", "/3rd/");

                    (new File(item.path)).renameTo(new File(itemPath));
                    item.path = itemPath;
                    // The resource file is moved first, then the config is written at its new
                    // place with full set to false, and only after that is the ready config
                    // deleted.
                    writeConfig(cfgPath, item, false);

                    file.delete();
                    // 0x0004 is Context.MODE_MULTI_PROCESS. It is OR'd in from API 11 on so other
                    // processes reading extractInfo see this commit.
                    SharedPreferences sprf = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | 0x0004);
                    String oldGid = sprf.getString("gid", null);

                    // resExtracted stores the path up to, but not including, "3rd/". For example,
                    // .../game_res/3rd/jar/abc.jar stores .../game_res/. fetchUidFromServer later
                    // rebuilds the config path from it and from components.
                    if (oldGid == null || item.gameId.equals(oldGid)) {
                        SharedPreferences.Editor editor = sprf.edit();
                        editor.putString("components", item.componentName + ".cfg");
                        editor.putString("resExtracted", item.path.substring(0, item.path.indexOf("3rd/")))
                                .putString("gid", item.gameId);
                        editor.commit();
                    }

                    // For pluginType 1 the dex is loaded right after the move. The output goes to
                    // gameplugins/<componentName> in the data folder, and its lib subfolder is
                    // created first.
                    if (item.pluginType == 1) {
                        Log.d(logTag, "dexopting after convey...");

                        String dexOutputPath = PathUtil.getDataPkgPath(context) + "/gameplugins/" + item.componentName;
                        String libOutputPath = dexOutputPath + "/" + "lib";
                        (new File(libOutputPath)).mkdirs();
                        GameUtil.getIntance();
                        GameUtil.loadDexFile(item.path, dexOutputPath, libOutputPath);
                    }

                    String oldDir = null;

                    // The older copy is looked for on the other storage. A resource now under
                    // /data clears the external folder, but only when external storage is enabled;
                    // one outside /data clears the internal folder. A /data resource without
                    // external storage removes nothing.
                    if (item.path.startsWith("/data") && gu.isExternalStorageEnabled()) {
                        oldDir = Environment.getExternalStorageDirectory().getPath() + "/." + getResFolderName() + "/game_res/3rd/";
                    } else if (!item.path.startsWith("/data")) {
                        oldDir = PathUtil.getDataPkgPath(context) + "/game_res/3rd/";
                    }

                    if (oldDir != null) {
                        removeOldVersion(oldDir, item.componentName, item.pluginType);
                    }
                }
            }
        }
    }

    /**
     * 读取本地配置文件并解析为CacheItem
     */
    public CacheItem parseLocalConfig(String path){
        // Reads a per-game .cfg file into a CacheItem. A missing file, an empty file or a setup
        // failure gives null, and a parse failure gives whatever item had been built by then.
        StringBuilder sb = new StringBuilder();
        File file = new File(path);
        Log.d(VersionManager.class.getSimpleName(), "parseLocalConfig:"+path+" exists="+file.exists());
        // A missing file returns null at the end without logging beyond the existence check above.
        if(file.exists()) {
            try {
                InputStream in = new FileInputStream(file);
                byte[] b = new byte[1024];
                int i = 0;
                while ((i = in.read(b)) > 0) {
                    sb.append(new String(b, 0, i, "UTF-8"));
                }
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    
            String xml = sb.toString();
            // A read error is printed and the text read so far is used. An empty read, including a
            // file that could not be opened, returns null here.
            if(xml == null || xml.length() == 0) {
                return null;
            }
            
            // in stays null for whitespace-only text; the parser step below then fails and the
            // catch returns null.
            InputStream in = null;
            try {	          
	        	
	          if (xml != null && !"".equals(xml.trim())) {
	        	  // Bare "&" is escaped so the pull parser accepts raw ampersands such as those in
	        	  // URLs. A file that already contains "&amp;" anywhere is left untouched, so it
	        	  // must be fully escaped.
	        	  if(!xml.contains("&amp;"))
	        		  xml = xml.replaceAll("&", "&amp;");
	        	  in = new ByteArrayInputStream(xml.getBytes());
	          }
            } catch (Exception e) {
                Log.d(VersionManager.class.getSimpleName(), "parseLocalConfig e"+e);
                e.printStackTrace();
                return null;
          }

            // A new pull parser per call, so this method keeps no parser state between files.
            XmlPullParser parser = Xml.newPullParser();
            CacheItem item = null;
            try {
                parser.setInput(in, "UTF-8");
                // Every ginfo tag builds a new CacheItem, so with several tags the last one wins.
                // A non-numeric flag, gametype, cid, gnet or size throws, and the catch below
                // returns whatever item was built before it.
                for(int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                    if(eventType == XmlPullParser.START_TAG) {
                        if ("ginfo".equalsIgnoreCase(parser.getName())) {
                            String id = parser.getAttributeValue(null, "id");
                            String version = parser.getAttributeValue(null, "version");
                            String name = parser.getAttributeValue(null, "name");
                            String gameLib = parser.getAttributeValue(null, "abbr");
                            String savepath = parser.getAttributeValue(null, "savepath");
                            String url = parser.getAttributeValue(null, "url");
                            String gameType = parser.getAttributeValue(null, "gametype");
                            String patch = parser.getAttributeValue(null, "patch");
                            String omd5 = parser.getAttributeValue(null, "omd5");
                            String nmd5 = parser.getAttributeValue(null, "nmd5");
                            String dmd5 = parser.getAttributeValue(null, "dmd5");                          
                            String gsize = parser.getAttributeValue(null, "size");
                            // Defaults for missing attributes: size 0, flag 0x103, level "1", gfup
                            // "1", and gametype, cid and gnet 1. The strings stay strings, and
                            // only flag, gametype, cid, gnet and size are converted to numbers.
                            if(gsize == null) gsize = "0";
                            String flag = parser.getAttributeValue(null, "flag");
                            int iflag = 0x103;
                            if(flag != null)
                            	iflag = Integer.parseInt(flag);
                            
                            String ntfTitle = parser.getAttributeValue(null, "ntftitle");
                            String ntfMsg = parser.getAttributeValue(null, "ntfmsg");
                            
                            String level = parser.getAttributeValue(null, "level");
                            if(level == null) level = "1";
                            
                            String gfup = parser.getAttributeValue(null, "gfup");
                            if(gfup == null) gfup = "1";
                            
                            int igameType = 1;
                            if(gameType != null)
                            	igameType = Integer.parseInt(gameType);
                            String gicon = parser.getAttributeValue(null, "icon");
                            
                            String cid = parser.getAttributeValue(null, "cid");
                            int gamecid = 1;
                            if(cid != null){
                            	gamecid = Integer.parseInt(cid);
                            }
                            
                            String gnet = parser.getAttributeValue(null, "gnet");
                            int gamegnet = 1;
                            if(gnet != null){
                            	gamegnet = Integer.parseInt(gnet);
                            }
                            
                            boolean isPatch = false;
                            // Only the exact text "1" sets patch or adl; any other value, such as
                            // "true", leaves them false.
                            if(patch != null && "1".equals(patch))
                                isPatch = true;
                            
                            String gadl = parser.getAttributeValue(null, "adl");
                            boolean isAdl = false;
                            if(gadl != null && "1".equals(gadl)) {
                                isAdl = true;
                            }

                            // 配置中没有savepath时，根据url或已存在的jar推算保存路径
                            if (savepath == null || savepath.length() == 0) {
                                // Derives the save path when none is stored. For path
                                // ".../game_res/3rd/config/abc.cfg", spath is
                                // ".../game_res/3rd/config" and resDir is getDefaultResDir() +
                                // "game_res/3rd". A path without "game_res/" makes substring
                                // throw, which the outer catch turns into a null result.
                                String spath = path.substring(0, path.lastIndexOf("/"));
                                String resDir = getDefaultResDir() + spath.substring(spath.indexOf("game_res/"), spath.lastIndexOf("/"));

                                // Example: url .../files/abc.jar gives savepath resDir +
                                // "/jar/abc.jar.dload", the partial-download name that writeConfig
                                // also derives.
                                if(url != null && url.length() > 0) {
                                    savepath = resDir + "/jar" + "/" +url.substring(url.lastIndexOf("/")+1) + ".dload";
                                } else {
                                    // With no url, ".../config/abc.cfg" maps to ".../jar/abc.jar",
                                    // which is used only if that file exists; otherwise savepath
                                    // stays empty.
                                    spath = path.replace("/config/", "/jar/");
                                    spath = spath.substring(0, spath.lastIndexOf('.')) + ".jar";
                                    // The derived jar path is kept only if the file is on disk, so
                                    // a config without url or savepath for a jar that is gone
                                    // yields an empty savepath.
                                    if(new File(spath).exists()) {
                                        savepath = spath;
                                    }
                                }
                            }
                            
                            Log.d(VersionManager.class.getSimpleName(), "gameId=" + id + " version=" + version + " level=" + level + " gameLib=" + gameLib);   
                            item = new CacheItem(id, gameLib, name, url, igameType, gamegnet, savepath, path, Long.parseLong(gsize), version,
                            		level, gfup, gicon, gamecid
                            		, isPatch, omd5, nmd5, dmd5, isAdl, iflag, ntfTitle, ntfMsg);
                        }
                    }
                }
                // The stream is closed only when parsing finishes; on an exception it is left to
                // garbage collection and the item built so far is returned.
                in.close();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return item;
        }
        return null;
    }
    
    /**
     * Full form: the url, both md5 values, patch, adl and the notification texts are all written.
     */
    public void writeConfig(String filePath, CacheItem cacheItem) {
    	writeConfig(filePath, cacheItem, true);
    }

    /**
     * Rewrites the whole config as a single ginfo element. Values are inserted as they are, and
     * exceptions are only logged.
     */
    public void writeConfig(String filePath, CacheItem cacheItem, boolean full) {
        try {
            // The config is written in place, with no temp file, unlike the list files that go
            // through writeFileAtomically.
            File configFile = new File(filePath);

            // The file is always recreated empty. RandomAccessFile overwrites in place, so shorter
            // new content would otherwise leave old bytes at the end.
            if(!configFile.exists()) {
                configFile.getParentFile().mkdirs();
                configFile.createNewFile();
            } else {
                configFile.delete();
                configFile.createNewFile();
            }

            String savepath = cacheItem.savePath;
            // Fields are written by plain concatenation, so a null savePath is stored as the text
            // "null" and read back that way. That literal is treated like an empty path.
            if(cacheItem.savePath == null || cacheItem.savePath.length() == 0 || "null".equals(cacheItem.savePath)) {
                // For ".../3rd/config/abc.cfg" this climbs two levels to ".../3rd", then appends
                // "/jar/abc.apk.dload". Without a url, the original value is written unchanged.
                String spath = filePath.substring(0, filePath.lastIndexOf("/"));
                spath = spath.substring(0, spath.lastIndexOf("/"));
                if( cacheItem.url != null && cacheItem.url.length() > 0) {
                    spath += "/jar" + "/" + cacheItem.url.substring(cacheItem.url.lastIndexOf("/")+1) + ".dload";
                    savepath = spath;
                }
            }

            RandomAccessFile fos = new RandomAccessFile(configFile, "rw");
            StringBuilder builder = new StringBuilder("");
            builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            builder.append("<game>\n");
            // Attribute names match the ones parseLocalConfig reads (abbr for gameLib, size, flag,
            // dmd5 and so on), so a config written here can be parsed back. Values are quoted but
            // not escaped, so a quote inside a value would end the attribute early.
            builder.append("<ginfo id=\"" + cacheItem.id + "\" ");
            builder.append("version=\"" + cacheItem.version + "\" ");
            builder.append("level=\"" + cacheItem.level + "\" ");
            builder.append("gfup=\"" + cacheItem.gfup + "\" ");
            builder.append("name=\"" + cacheItem.name + "\" ");
            builder.append("abbr=\"" + cacheItem.gameLib + "\" ");
            builder.append("savepath=\"" + savepath + "\" ");
            builder.append("icon=\"" + cacheItem.icon + "\" ");

            builder.append("gametype=\"" + cacheItem.gameType + "\" ");
            builder.append("cid=\"" + cacheItem.cid + "\" ");
            builder.append("gnet=\"" + cacheItem.gnet + "\" ");
            builder.append("flag=\"" + cacheItem.flag + "\" ");            
            builder.append("size=\"" + cacheItem.size + "\" ");
            builder.append("dmd5=\"" + cacheItem.dmd5 + "\" ");
            
            // full selects between the complete record and the shorter form that
            // processReadyResources writes after moving a resource.
            if(full) {
                builder.append("url=\"" + cacheItem.url + "\" ");
                builder.append("omd5=\"" + cacheItem.omd5 + "\" ");
                builder.append("nmd5=\"" + cacheItem.nmd5 + "\" ");
                builder.append("patch=\"" + (cacheItem.patch ? "1" : "0") + "\" ");
                builder.append("adl=\"" + (cacheItem.adl ? "1" : "0") + "\" ");
                builder.append("ntftitle=\"" + cacheItem.ntfTitle + "\" ");
                builder.append("ntfmsg=\"" + cacheItem.ntfMsg + "\" ");
            } else {
                // A partial write stores nmd5 as both omd5 and nmd5 and omits url, patch, adl and
                // the notification fields. Reading it back yields equal md5s, false flags and null
                // url.
                builder.append("omd5=\"" + cacheItem.nmd5 + "\" ");
                builder.append("nmd5=\"" + cacheItem.nmd5 + "\" ");
            }

            // The element closes with a space before "/>", for example dmd5="x"  />, which the
            // pull parser accepts.
            builder.append(" />\n</game>\n");

            // getBytes() uses the platform default charset, which is UTF-8 on Android and matches
            // the declared encoding.
            fos.write(builder.toString().getBytes());
            fos.close();
        } catch (Exception e) {
            Log.e(VersionManager.class.getSimpleName(), "writeToFile Exception");
            e.printStackTrace();
        }
    }

    /**
     * Line breaks are dropped, so the result is one line. A missing, unreadable or empty file
     * gives null.
     */
    public synchronized String readFile(String filePath) {
		StringBuffer content = new StringBuffer();
		File file = new File(filePath);
		// Synchronized on the instance like writeFileAtomically, so this read cannot run while
		// that method is writing on another thread.
		if (file.exists()) {
			try {
				InputStreamReader isr = new InputStreamReader(new FileInputStream(file), "UTF-8");
				BufferedReader br = new BufferedReader(isr);
				try {
					String temp = null;
					while ((temp = br.readLine()) != null) {
						 content.append(temp);
					}
				} finally {
					// The reader is closed in finally even when a line read fails, and the text
					// read so far is kept.
					br.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also null when the file exists but holds only line breaks, since those are dropped.
		if (content.toString().length() == 0) {
			return null;
		}
		return content.toString();
    }

    /**
     * Replaces the whole file at path with item through the temp-and-rename writer. A null or
     * empty item leaves the file as it is.
     */
    public void updateConfigEntry(String path, String item) {
    	writeFileAtomically(path, item);
    }

    /**
     * No list file is written here; the entry is handed to AppRepository.addGameDetail, and the
     * thread name is logged.
     */
    public void addToAppListFile(CacheItem cacheItem) {
        Log.d(VersionManager.class.getSimpleName(), String.format("VersionManager/addToAppListFileDirect:thread(%s)",
                Thread.currentThread().getName()));

        AppRepository appRepository = AppRepository.getInstance(context);
        appRepository.addGameDetail(cacheItem);
    }

    /**
     * Same as removeFromAppListFile with uid 0; the uid is only logged.
     */
    public synchronized void removeFromAppList(String gameLib) {
        removeFromAppListFile(gameLib, 0);
    }

    /**
     * 从appList文件中删除指定app
     */
    public synchronized void removeFromAppListFile(String gameLib, int uid) {
        Log.d(VersionManager.class.getSimpleName(), String.format("VersionManager/removeFromAppListFile:thread(%s)" +
                        " gameLib(%s) uid(%s)",
                Thread.currentThread().getName(), gameLib, uid));

        // Synchronized on the instance, so it cannot interleave with the synchronized list edits
        // in this class.
        AppRepository appRepository = AppRepository.getInstance(context);
        appRepository.removeApp(gameLib);
    }

    /**
     * 更新app_list.config中指定游戏的状态及相关字段
     */
    public synchronized void updateAppListFile(String gameid, int dstatus, String s) {
        // The list lives under getResRootPath, so it is always in the app data folder, never on
        // external storage.
        String appListPath = getResRootPath() + "game_res/3rd/config/app_list.config";
        String appListBak = appListPath + ".tmp";

        // A missing or empty list returns without creating one.
        String xml = readFile(appListPath);
        if(xml == null) {
            return ;
        }
        StringBuilder sb = new StringBuilder(xml);
        // The entry is found by the exact text gid="<id>". For gameid 7 this matches gid="7" but
        // not gid="17", because the opening quote is part of the search.
        int index = sb.indexOf("gid=\"" + gameid + "\"");
        // An unknown game id leaves the file untouched, since the rewrite happens only inside this
        // branch.
        if(index >= 0) {
            int gcidIndex = sb.indexOf("gcid=", index);
            if(gcidIndex >= 0) {
                // The gcid value is the text between the first two quotes after gcid=.
                int start = sb.indexOf("\"", gcidIndex) + 1;
                int end = sb.indexOf("\"", start);
                String gcid = sb.substring(start, end);
                // An entry whose gcid is "0" is never modified, including its dstatus.
                if(gcid.equals(String.valueOf(0))) {
                    return;
                }
            }

            // Status-specific edits come first: 1 records a save path, 3 an icon path, 5 a
            // timestamp and the gtype. Any other status only reaches the dstatus update below.
            switch (dstatus) {
                case 1:
                    // With a null s, status 1 skips the savepath edit but still updates dstatus
                    // below.
                    if(s != null) {
                        int index2 = sb.indexOf("savepath", index);
                        if(index2 >= 0) {
                            // index + 4 skips this entry's own "gid=", so index3 is the start of
                            // the next entry. A savepath found beyond it belongs to another entry,
                            // so a new attribute is inserted before this entry's "/>" instead.
                            int index3 = sb.indexOf("gid=", index + 4);
                            if(index2 < index3 || index3 == -1) {
                                // Only the text between the quotes changes. For example,
                                // savepath="a.jar" with s "b.jar" becomes savepath="b.jar", and
                                // the rest of the entry keeps its layout.
                                int start = sb.indexOf("\"", index2) + 1;
                                int end = sb.indexOf("\"", start);
                                sb.delete(start, end);
                                sb.insert(start, s);
                            } else {
                                // The new attribute goes right before this entry's "/>", so it
                                // stays inside the same element.
                                index3 = sb.indexOf("/>", index);
                                sb.insert(index3, " savepath=\"" + s + "\" ");
                            }
                        } else {
                            int index3 = sb.indexOf("/>", index);
                            sb.insert(index3, " savepath=\"" + s + "\" ");
                        }
                    }
                    break;

                case 3:
                    if(s != null) {
                        // s is an icon file here. If it cannot be decoded it is deleted and the
                        // method returns before dstatus is touched. The ppath value is only
                        // replaced when present, never added.
                        Bitmap bitmap = BitmapFactory.decodeFile(s);
                        if(bitmap == null) {
                            File file = new File(s);
                            file.delete();
                            return;     //bitmap是null,不需要更新icon字段内容，直接return
                        }
                        int index2 = sb.indexOf("ppath=", index);
                        if(index2 >= 0) {
                            int start = sb.indexOf("\"", index2) + 1;
                            int end = sb.indexOf("\"", start);
                            sb.delete(start, end);
                            sb.insert(start, s);
                        }
                    }
                    break;

                case 5:
                    // s goes into tm. An existing value is replaced, an empty tm="" just has s
                    // inserted, and a missing tm is added before the entry's "/>".
                    if(s != null) {
                        int index2 = sb.indexOf("tm=\"", index);
                        int index3;
                        if(index2 >= 0) {
                            index2 = sb.indexOf("\"", index2);
                            int start = index2 + 1;
                            index3 = sb.indexOf("\"", start);
                            // start equals index3 for tm="", where there is nothing to delete.
                            if (start != index3) {
                                sb.delete(start, index3);
                            }
                            sb.insert(start, s);
                        } else {
                            index3 = sb.indexOf("/>", index);
                            sb.insert(index3, " tm=\"" + s + "\" ");
                        }
                        Log.d(VersionManager.class.getSimpleName(),"updateAppListFile DS_INSTALLED: gameId = " + gameid +
                                ", dstatus = " + dstatus + ", path = " + s + ", index2 = " + index2 + ", index = " +
                                index + ", index3 = " + index3 + ", sb.substring = "
                                + sb.substring(index3 - 20));
                    }

                    // This gtype step runs for status 5 whether or not s is null.
                    int gtypeIndex = sb.indexOf("gtype", index);
                    if(gtypeIndex >= 0) {
                        int start = sb.indexOf("\"", gtypeIndex) + 1;
                        int end = sb.indexOf("\"", start);
                        String gtype = sb.substring(start, end);
                        // After tm handling in case 5, gtype is forced to 2 unless it is already 2
                        // or 4.
                        if(!String.valueOf(2).equals(gtype) && !String.valueOf(4).equals(gtype)) {
                            Log.d(VersionManager.class.getSimpleName(),"gameId = " + gameid + "  gtype = " + gtype);
                            sb.replace(start, end, String.valueOf(2));
                        }
                    }
                    break;

                default:
                    break;
            }

            // Offset of the next entry's gid=. Searching past this entry's own gid="…" text
            // confines the dstatus edit below to this entry; -1 means this is the last entry.
            int end = sb.indexOf("gid=", index + ("gid=\"" + gameid + "\"").length());
            int index3 = sb.indexOf("dstatus=", index);
            String riString = String.valueOf(dstatus);
            if(index3 >= 0 && (index3 < end || end == -1)) {
                // "dstatus=" is 8 characters, so index3 now sits on the opening quote and start on
                // the first digit. Exactly one character is read and replaced, for example
                // dstatus="3" becomes dstatus="5"; the stored status is assumed to be a single
                // digit.
                index3 = index3 + 8;
                int start = index3 + 1;
                end = index3 + 2;
                String last = sb.substring(start, end); //上一次的dstatus
                // The old status is overwritten unless an icon path is given (dstatus 3 with s
                // non-null) and the previous status is non-zero, so an icon update keeps an
                // existing status. parseInt runs only in that case, and a non-digit there throws
                // out of the method.
                if(s == null || dstatus != 3 || Integer.parseInt(last) == 0) {
                    sb.delete(start, end);
                    sb.insert(start, riString);
                }
            } else {
                // Without a dstatus attribute in this entry, one is inserted before the entry's
                // closing "/>".
                sb.insert(sb.indexOf("/>", index), " dstatus=\"" + riString + "\" ");
            }
            String sbString = sb.toString();
            // The new list goes to a .tmp file first and is then renamed over app_list.config, so
            // a failed write leaves the current list intact.
            File file = new File(appListBak);
            try {
                if(!file.exists()) {
                    file.getParentFile().mkdirs();
                } else {
                    file.delete();
                }
                file.createNewFile();
    
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                bw.write(sbString);
                bw.close();
    
                file = new File(appListBak);
                // The renameTo result is ignored. After a failed rename the old list stays and the
                // .tmp is left for the next write to delete.
                file.renameTo(new File(appListPath));
    
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * path must end with "/". Content files are deleted only when the .cfg file existed, and the
     * .so is kept for paths under /data.
     */
    public void removeOldVersion(String path, String gameLib, int gameType) {
        // A null folder does nothing. Callers pass folders such as .../game_res/3rd/, ending in
        // "/", and names are appended directly.
        if(path == null) return;

        Log.d(VersionManager.class.getSimpleName(), "removeOldVersion checkdir="+path+" gameLib="+gameLib+" gameType="+gameType);
        
        //清除配置文件
        File cacheFile = new File(path + "config/" + gameLib + ".cfg");
        if(cacheFile.exists()) {
            // Once the config is gone, the content files follow. Type 0 removes
            // shared/lib<gameLib>.so, resource/<gameLib>resource and the sound/<gameLib>sound
            // folder. Any other type removes jar/<gameLib>.jar, downloading/<gameLib>.cfg and
            // jar/<gameLib>.jar.dload. For gameLib abc that is libabc.so or abc.jar and
            // abc.jar.dload.
            cacheFile.delete();
            
            //清除游戏内容文件
            if(gameType == 0) {
            	// Under /data the .so is kept, while the resource file and sound folder are still
            	// removed.
            	if(!path.startsWith("/data")) {
	                cacheFile = new File(path + "shared/lib" + gameLib + ".so");
	                cacheFile.delete();
            	}
                
                cacheFile = new File(path + "resource/" + gameLib + "resource");
                cacheFile.delete();
                
                deleteDirectory(path + "sound/" + gameLib + "sound");
            } else {
                cacheFile = new File(path + "jar/" + gameLib + ".jar");
                cacheFile.delete();
                
                cacheFile = new File(path + "downloading/" + gameLib + ".cfg");
                cacheFile.delete();
                
                cacheFile = new File(path + "jar/" + gameLib + ".jar.dload");
                cacheFile.delete();
            }
        }     
    }

    /**
     * Subdirectories are emptied and deleted, but a top-level directory that had content is itself
     * kept. A null listing throws and is caught.
     */
    private void deleteDirectory(String dir) {
        try {
            File dirFile = new File(dir);
            // A missing path, or a path that is a file, does nothing.
            if(dirFile.exists() && dirFile.isDirectory()) {
                File[] files = dirFile.listFiles();
                if(files.length == 0) {
                    dirFile.delete();
                } else {
                    // Each child folder is emptied through recursion and then deleted by the
                    // delete call below, so the subfolders go while the top folder itself stays,
                    // as the note above says.
                    for(int i=0;i<files.length;i++) {
                        if(files[i].isDirectory()) {
                            deleteDirectory(files[i].getAbsolutePath());
                        }
                        files[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int codeB = 89;

    /**
     * Sends a GET with all parameters in the query string and reads an XML reply of <info>
     * elements. A request or parse failure is logged and returns whatever was collected before it.
     */
    public List<DownloadTask> queryUpdateInfo() {
        // Collects every complete <info> entry from the update server, records a summary of the
        // last one in preferences, and may end the process GameUtil names when nothing was
        // returned.
        android.util.Log.d("VersionManager", "xui entered");
        List<DownloadTask> letters = new ArrayList<>();
        GameUtil mGameUtil = GameUtil.getIntance();
        // The spare-domain lookup runs for its side effect; its return value is not used here.
        GameUtil.getSpareDomain(context);
        String url = ServerUrls.sdkUpdateUrl;

        StringBuilder builder = new StringBuilder(url);
        // These values are appended as they are, without URL encoding, unlike the device fields
        // further down.
        builder.append("?sdkver=" + GameUtil.getOtaVersion(context));
        builder.append("&apkver=" + GameUtil.getApkVersionCode(context));
        builder.append("&vn=" + GameUtil.getApkVersionName(context));
        builder.append("&compver=" + getCompVersion());
        builder.append("&mainver=" + mGameUtil.getCurrentMainVersion());
        builder.append("&chid=" + GameUtil.getApkMainChannelDefault(context));
        builder.append("&subchid=" + GameUtil.getApkSubChannelDefault(context));
        builder.append("&type=" + mGameUtil.getPlatformType(context));
        StringBuilder append = builder.append("&uflag=");
        // uflag is 2 on Wi-Fi and 0 otherwise.
        final int type = GameJNI.isWifiConnected() ? 2 : 0;
        append.append(type);
        builder.append("&pkg=" + context.getPackageName());

        // buildUserDevInfo adds imei, aid, uid, rid, cqid, uqid and abTest. It calls getUid, which
        // may start a background uid fetch and send an empty uid on the first run.
        builder.append(buildUserDevInfo(context, true));

        builder.append("&api=" + Build.VERSION.SDK_INT);
        builder.append("&release=" + Build.VERSION.RELEASE);

        try {
            // URLEncoder turns spaces into "+", so they are rewritten as "%20". The first
            // exception skips every remaining device field, but the request still goes out.
            builder.append("&abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            builder.append("&product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
        }

        // issl and ent are fixed at 1 in every request.
        builder.append("&issl=" + (1));
        builder.append("&ent=" + (1));
        // The signature from GameUtil closes the query.
        builder.append("&sign=" + mGameUtil.getSignature(context));
        DownloadTask updateInfo = null;
        final String builderStr = builder.toString();
        try {
            // 24000 and 12000 are passed to NetUtils.getString as its timeout arguments. A null or
            // empty reply skips parsing and falls through to the preference clear below.
            String re = NetUtils.getString(builderStr, 24000, 12000);
            if (!StringUtils.isEmpty(re)) {
                LogUtil2.d("VersionManager", "xui result:" + re);
                if (re == null) {
                    re = "";
                }

                if (re == null || re.length() == 0) {
                    SharedPreferences sha = context.getSharedPreferences("updateInfo", 0);
                    sha.edit().putString("updateInfo", "").commit();
                    return letters;
                } else {
                    ByteArrayInputStream bai = null;
                    if (re != null && !"".equals(re.trim())) {
                        bai = new ByteArrayInputStream(re.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(bai, "UTF-8");
                    int type1 = parser.getEventType();
                    updateInfo = null;
                    while (type1 != XmlPullParser.END_DOCUMENT) {
                        switch (type1) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tag = parser.getName();
                                // Tags are matched ignoring case, so <INFO> counts as well.
                                if ("info".equalsIgnoreCase(tag)) {
                                    final String key = parser.getAttributeValue(null, "tp");
                                    final String key_flag = parser.getAttributeValue(null, "flag");
                                    final String key1 = parser.getAttributeValue(null, "source");
                                    final String key2 = parser.getAttributeValue(null, "vcode");
                                    final String key3 = parser.getAttributeValue(null, "vsize");
                                    final String key4 = parser.getAttributeValue(null, "vmd5");

                                    // An <info> element missing any one of these six attributes is
                                    // skipped without a log entry. A flag of exactly "1" marks the
                                    // task as forced.
                                    if (key != null
                                            && key_flag != null
                                            && key1 != null
                                            && key2 != null
                                            && key3 != null
                                            && key4 != null) {
                                        Log.d("VersionManager", "queryUpdateInfo flag=" + key_flag
                                                + ", source=" + key1
                                                + ", vcode=" + key2
                                                + ", vsize=" + key3
                                                + ", vmd5=" + key4
                                                + ", type=" + key);
                                        updateInfo = new DownloadTask(key, "1".equals(key_flag), key1, key2, key3, key4);
                                        letters.add(updateInfo);
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        type1 = parser.next();
                    }
                    // The stream is closed only after the whole document parsed; on an error the
                    // collected tasks are still returned.
                    bai.close();
                }
            }
        } catch (Exception e) {
            LogUtil2.d("VersionManager", "xui e=" + e);
            e.printStackTrace();
        }

        // Only the last complete <info> element is kept in updateInfo, so the "updateInfo" and
        // "prompt" preferences describe that element alone, while letters holds every one.
        if (updateInfo != null) {
            // Only an apk-type task is summarised, as type=…;force=…;url=…;version=…;size=…;md5=…;
            // in one string. Any other type leaves the old summary in place.
            if ("apk".equals(updateInfo.type)) {
                StringBuilder buf = new StringBuilder();
                buf.append("type=" + updateInfo.type + ";");
                buf.append("force=" + updateInfo.force + ";");
                buf.append("url=" + updateInfo.url + ";");
                buf.append("version=" + updateInfo.version + ";");
                buf.append("size=" + updateInfo.size + ";");
                buf.append("md5=" + updateInfo.md5 + ";");

                String s = buf.toString();
                // MODE_MULTI_PROCESS, from API 11 on, lets other processes see the committed
                // value. commit writes synchronously.
                int vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                // Read back under the key updateInfo.
                SharedPreferences sp = context.getSharedPreferences("updateInfo", vBuild);
                sp.edit().putString("updateInfo", s).commit();
            }

            int vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences preferences = context.getSharedPreferences("prompt", vBuild);
            // An empty default makes the first apk version ever seen count as new.
            String lastVersion = preferences.getString("lastSdkVersion", "");
            Log.d("VersionManager", "queryUpdateInfo lastVersion:" + lastVersion);
            // A new apk version is recorded and sdkUpdate is reset to false. The same version, or
            // a non-apk type, leaves both keys unchanged.
            if (!lastVersion.equals(updateInfo.version)) {
                if ("apk".equals(updateInfo.type)) {
                    Log.d("VersionManager", "queryUpdateInfo lastVersion:" + lastVersion + " updateInfo.version:" + updateInfo.version);
                    vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
                    preferences = context.getSharedPreferences("prompt", vBuild);
                    preferences.edit().putString("lastSdkVersion", updateInfo.version).commit();

                    preferences = context.getSharedPreferences("prompt", vBuild);
                    preferences.edit().putBoolean("sdkUpdate", false).commit();
                }
            }
        } else {
            // Reached when the response is empty, fails to parse, or has no complete <info>. The
            // stored summary is cleared so no stale update survives.
            int vBuild = Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS;
            SharedPreferences sha = context.getSharedPreferences("updateInfo", vBuild);
            sha.edit().putString("updateInfo", "").commit();
        }

        // Reached whether the server failed, sent an empty reply, or sent no complete <info>.
        if (letters.size() == 0) {
            SharedPreferences preferences = context.getSharedPreferences("platform", (Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
            String settings = preferences.getString("update_info", "0");
            // The flag must be a decimal integer string; the default "0" leaves bit 4 clear.
            // Example: a stored "6" has bit 4 set and is rewritten as "2" just before the kill.
            int errorcode = Integer.parseInt(settings);
            //标志位为4时，结束对应进程
            if ((errorcode & 4) != 0
                    && !GameUtil.getIntance().isAppInForeground(context)) {
                // GameUtil gets this context right before the pid lookup. While the app is in the
                // foreground none of this runs and the bit stays set.
                GameUtil.getIntance().initContext(context);
                int rpid = GameUtil.getIntance().getLbcoreProcessPid();
                // A pid of 0 means no process was found, so nothing is cleared or killed.
                if (rpid != 0) {
                    SharedPreferences.Editor ed = preferences.edit();
                    // The cleared value is committed before killProcess, so later empty checks
                    // don't kill the process again. If rpid is 0 the bit stays set and the kill is
                    // retried on the next empty result.
                    ed.putString("update_info", String.valueOf(errorcode & ~4));
                    ed.commit();
                    android.os.Process.killProcess(rpid);
                }
            }
        }
        return letters;
    }

    /**
     * JSON and Base64 variant of queryUpdateInfo that asks about the VM jar. The list it returns
     * holds at most one task.
     */
    public List<DownloadTask> queryUpdateInfoV2(Context context) {
        GameUtil mGameUtil = GameUtil.getIntance();
        List<DownloadTask> letters = new ArrayList<>();
        HashMap<String, Object> paramsMap = new HashMap<>();
        // All values go in as strings, so the server sees text such as "30" for numbers.
        paramsMap.put("sdkver", "" + GameUtil.getOtaVersion(context));
        paramsMap.put("vc", "" + GameUtil.getApkVersionCode(context));
        paramsMap.put("vn", GameUtil.getApkVersionName(context));
        // firstVer and memory are sent as empty strings.
        paramsMap.put("firstVer", "");
        paramsMap.put("compver", getCompVersion());
        paramsMap.put("mainver", mGameUtil.getCurrentMainVersion());
        paramsMap.put("chid", "" + GameUtil.getApkMainChannelDefault(context));
        paramsMap.put("subchid", "" + GameUtil.getApkSubChannelDefault(context));
        paramsMap.put("type", "" + mGameUtil.getPlatformType(context));
        paramsMap.put("api", "" + Build.VERSION.SDK_INT);
        paramsMap.put("release", "" + Build.VERSION.RELEASE);
        try {
            // These values go into a JSON body, yet they are percent-encoded exactly like the
            // query-string form in queryUpdateInfo.
            paramsMap.put("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abilist", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abilist32", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("abilist64", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            paramsMap.put("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paramsMap.put("memory", "");
        // uid here comes from UserIdProvider, not from getUid, so no uid fetch is started by this
        // request.
        paramsMap.put("uid", "" + UserIdProvider.getUid());
        paramsMap.put("rid", UserInfoHelper.getInstance().getUserId(context));
        paramsMap.put("pkg", context.getPackageName());
        // The Android ID from DeviceInfoUtil, unlike the empty aid in queryUpdateInfo.
        paramsMap.put("aid", DeviceInfoUtil.getAndroidId(context));
        paramsMap.put("issl", "1");
        paramsMap.put("oaid", SdkUtils.getOaid());
        paramsMap.put("os", SdkUtils.isHarmonyOs() ? "harmony" : "android");
        // Tells the server which VM jar name this build uses.
        paramsMap.put("vmJarName", jarFileName);

        // One entry per app known to the repository, with its version code and the device ABI; see
        // buildMultiPkgArray.
        JSONArray multiPkgList = buildMultiPkgArray(context);
        DebugLog.logInfo("VersionManagerDoThis==>", "VersionManager.java/queryUpdateInfoV2: multiPkgList  " + multiPkgList.toString());
        // JSONObject copies the map. multiPkgList is then added as a real JSON array, not as a
        // quoted string.
        JSONObject requestObject = new JSONObject(paramsMap);
        try {
            requestObject.put("multiPkgList", multiPkgList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String ori = requestObject.toString();
        DebugLog.logInfo("VersionManagerDoThis==>", "VersionManager.java/queryUpdateInfoV2: request  " + ori);
        // The JSON is sent as single-line Base64 (NO_WRAP), even though the media type says JSON.
        // getBytes uses the platform default charset.
        String endocdedRequest = new String(android.util.Base64.encode(ori.getBytes(), Base64.NO_WRAP));
        DebugLog.logInfo("VersionManagerDoThis==>", "VersionManager.java/queryUpdateInfoV2: EN request  " + endocdedRequest);

        //参数
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        // The body holds the Base64 text, not raw JSON.
        RequestBody body = RequestBody.create(mediaType, endocdedRequest);
        //请求
        DownloadTask updateInfo = null;
        String apiServiceHost = "https://api.gamehub.example/apiservice/";
        // setBaseUrl is a static setting on ApiManager2, applied before create so the service
        // built next uses this host.
        ApiManager2.setBaseUrl(apiServiceHost);
        DebugLog.logInfo("VersionManager", "VersionManager.java/queryUpdateInfoV2: " + "thread " + Thread.currentThread().getName());
        ServerApi service = ApiManager2.create(ServerApi.class);
        // The reply is read from call.getValue() after await returns; a null value is handled as a
        // failure below.
        Observable call = service.checkSdkUpdate(body).await();
        Log.d("VersionManager", "queryUpdateInfoV2:2 " + call.getValue());
        boolean hasNewVm = false;
        // Code 1 is the only accepted result. The task's type is forced to TYPE_VM whatever the
        // server sent.
        if (call.getValue() != null && ((Response) call.getValue()).getCode() == 1) {
            // The data is cast straight to DownloadTask, so the reply must carry that type when
            // the code is 1.
            updateInfo = (DownloadTask) ((Response) call.getValue()).getData();
            updateInfo.type = DownloadTask.TYPE_VM;
            if (!StringUtils.isEmpty(updateInfo.updateMessage)) {
                // Mode 4 is Context.MODE_MULTI_PROCESS. The message and force flag are mirrored
                // here so other processes can read them.
                SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
                // The message is stored as an empty string rather than removed, so readers never
                // get a stale message.
                spVmUpdate.edit().putString("sp_key_update_vm_msg", updateInfo.updateMessage).commit();
            } else {
                SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
                spVmUpdate.edit().putString("sp_key_update_vm_msg", "").commit();
            }
            SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
            // forceUpdateVm is stored as an int, and every non-accepted reply resets it to 0
            // below.
            spVmUpdate.edit().putInt("sp_key_update_force_update_vm", updateInfo.forceUpdateVm).commit();
            letters.add(updateInfo);
            // A VM update counts only when both version and url are non-empty.
            hasNewVm = updateInfo != null && !StringUtils.isEmpty(updateInfo.version) && !StringUtils.isEmpty(updateInfo.url);
        } else {
            // On any other result both keys are reset, so a message or force flag from an earlier
            // response is not kept.
            SharedPreferences spVmUpdate = context.getSharedPreferences("kxqp", 4);
            spVmUpdate.edit().putString("sp_key_update_vm_msg", "").commit();
            // Two separate edits, each committed on its own.
            spVmUpdate.edit().putInt("sp_key_update_force_update_vm", 0).commit();
        }

        // In this method letters only ever holds updateInfo, so this test is the same as the
        // empty-list test in queryUpdateInfo.
        if (updateInfo == null) {
            // Mode 4 is the same multi-process mode used throughout this class, chosen from API 11
            // on.
            SharedPreferences preferences = context.getSharedPreferences("platform", (Build.VERSION.SDK_INT >= 11 ? 4 : Context.MODE_PRIVATE));
            String settings = preferences.getString("update_info", "0");
            // update_info must hold a decimal integer; anything else throws out of this method.
            // The default "0" leaves bit 4 clear.
            int errorcode = Integer.parseInt(settings);
            //标志位为4时，结束对应进程
            if ((errorcode & 4) != 0
                    && !GameUtil.getIntance().isAppInForeground(context)) {
                GameUtil.getIntance().initContext(context);
                int rpid = GameUtil.getIntance().getLbcoreProcessPid();
                Log.d("VersionManager", "VersionManager.java/queryUpdateInfoV2: rpid  " + rpid + " settings  " + errorcode);
                if (rpid != 0) {
                    SharedPreferences.Editor ed = preferences.edit();
                    // Same rule as in queryUpdateInfo: bit 4 is cleared and committed before the
                    // kill, and it stays set while no pid is found.
                    errorcode = errorcode & ~4;
                    ed.putString("update_info", String.valueOf(errorcode));
                    Log.d("VersionManager", "VersionManager.java/queryUpdateInfoV2: save " + errorcode);
                    ed.commit();
                    android.os.Process.killProcess(rpid);
                }
            }
        }

        // The broadcast is sent on every call, with hasNewJar false when there is no update. The
        // action is prefixed with the package name.
        Intent intent = new Intent(context.getPackageName() + ".ACTION_HAS_NEW_VM");
        // Receivers get the task type and whether both a version and a url came back.
        intent.putExtra("type", DownloadTask.TYPE_VM);
        intent.putExtra("hasNewJar", hasNewVm);
        context.sendBroadcast(intent);
        return letters;
    }

    /**
     * Builds one entry per installed app. A null app list gives an empty array. The abi field is
     * the device's primary ABI, so it is the same for every entry.
     */
    public JSONArray buildMultiPkgArray(Context context) {
        JSONArray multiPkgList = new JSONArray();
        // From another process this goes through the main process's provider, so the list can
        // differ from the local repository.
        List<GaltenorAppInfo> installedApps = getInstalledApps(context);
        if (installedApps == null) {
            return multiPkgList;
        }

        for (GaltenorAppInfo appInfo : installedApps) {
            JSONObject pkgVerInfo = new JSONObject();
            try {
                // The package name is read from the public field and the version code through its
                // getter.
                pkgVerInfo.put("pkg", appInfo.appPackageName);
                pkgVerInfo.put("ver", appInfo.getVersionCode());
                pkgVerInfo.put("abi", Build.CPU_ABI);
            } catch (JSONException e) {
                // An entry whose put fails is still appended with the fields set before the
                // failure.
                e.printStackTrace();
            }
            // Entries are put in repository order.
            multiPkgList.put(pkgVerInfo);
        }
        return multiPkgList;
    }

    /**
     * Returns null for a null context. In the main process, whose name equals the package name,
     * the repository is read directly. Other processes ask the main process's OuterDateProvider,
     * and fall back to their own repository if the call fails or returns nothing.
     */
    private List<GaltenorAppInfo> getInstalledApps(Context context) {
        if (context == null) {
            return null;
        }

        // The process name is compared with the package name because the main process is named
        // after the package.
        String currentProcessName = ProcessUtils.getProcessName();
        //主进程直接从仓库中取数据
        if (context.getPackageName().equals(currentProcessName)) {
            return AppRepository.getInstance(context).getAllApps();
        }

        //子进程从OuterDateProvider取数据
        List<GaltenorAppInfo> result = null;
        Bundle extras = new Bundle();
        String mainProcess = context.getPackageName();
        ContentResolver resolver = context.getContentResolver();
        // For package a.b the authority is a.b:OuterDateProvider, as a content URI.
        Uri authority = new Uri.Builder()
                .scheme("content")
                .authority(mainProcess + ":OuterDateProvider")
                .build();
        try {
            // Calls method_getApps with an empty extras bundle. An exception, such as an unknown
            // authority, is swallowed and falls through to the local repository.
            Bundle bundle = resolver.call(authority, "method_getApps", null, extras);
            if (bundle != null) {
                // The bundle needs this class loader to unparcel GaltenorAppInfo entries.
                // Without it, getParcelableArrayList cannot resolve the class.
                bundle.setClassLoader(GaltenorAppInfo.class.getClassLoader());
                result = bundle.getParcelableArrayList("appInfos");
                Log.d("VersionManager", "getApps from provider : " + (result != null ? result.size() : "appInfos is null"));
            }
        } catch (Exception e) {
        }


        //备用数据
        if (result == null) {
            // Also used when the bundle has no appInfos list.
            result = AppRepository.getInstance(context).getAllApps();
            Log.d("VersionManager", "getApps from AppRepository : " + (result != null ? result.size() : 0));

        }
        return result;
    }

    /**
     * Returns null, not an empty list, when DeviceProfile.isAppInManufacturer is false, so callers
     * must treat the two cases differently.
     */
    public List<DownloadTask> queryUpdateInfoOfResources() {
        Log.d("VersionManager", "queryUpdateInfoOfResources");
        List<DownloadTask> letters = new ArrayList<>();

        // Null here tells the caller that no manufacturer app set matched, unlike an empty list
        // after a request.
        if (!DeviceProfile.isAppInManufacturer(context)) {
            Log.v("VersionManager", "queryUpdateInfoOfResources: no matching app set exist ");
            return null;
        }

        GameUtil mGameUtil = GameUtil.getIntance();
        GameUtil.getSpareDomain(context);
        // UrlBuilder holds the path and the parameters until build() turns them into the request
        // URL.
        UrlBuilder builder = new UrlBuilder();
        builder.setPath(ServerUrls.sdkHttpHost + "dynamicphoneres.php");

        builder.addParam("sdkver", String.valueOf(GameUtil.getOtaVersion(context)));
        builder.addParam("vc", String.valueOf(GameUtil.getApkVersionCode(context)));
        builder.addParam("vn", String.valueOf(GameUtil.getApkVersionName(context)));
        builder.addParam("compver", getCompVersion());
        builder.addParam("mainver", mGameUtil.getCurrentMainVersion());

        //编码传输
        JSONObject encodeObject = new JSONObject();
        try {
            // The launch, app-list and association keys come from GuidelineDialogUtil and
            // AppListHelper with the suffixes _launch, _applist and _association_start, and each
            // is paired with the version stored under it.
            String launchFlagKey = GuidelineDialogUtil.buildPrefixedKey(context, "_launch");
            String launch = mGameUtil.getCurrentVersionByKey(launchFlagKey);
            // A "-1" from getCurrentVersionByKey is reported as "0". Every other value is sent
            // unchanged.
            encodeObject.put(launchFlagKey, "-1".equals(launch) ? "0" : launch);

            String applistKey = AppListHelper.getManufacturerKey(context, "_applist");
            String appList = mGameUtil.getCurrentVersionByKey(applistKey);
            encodeObject.put(applistKey, "-1".equals(appList) ? "0" : appList);

            String associationKey = GuidelineDialogUtil.buildPrefixedKey(context, "_association_start");
            String associationCode = mGameUtil.getCurrentVersionByKey(associationKey);
            encodeObject.put(associationKey, "-1".equals(associationCode) ? "0" : associationCode);
            Log.v("VersionManager", "ver source:" + encodeObject.toString());
            // Base64.URL_SAFE without NO_WRAP keeps Android's line breaks and a trailing newline.
            // URLEncoder then escapes those and any '=' padding, for example "\n" as "%0A" and "="
            // as "%3D".
            String ver = Base64.encodeToString(encodeObject.toString().getBytes(), Base64.URL_SAFE);

            try {
                ver = URLEncoder.encode(ver, "UTF-8");
                Log.v("VersionManager", "ver :" + ver);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("VersionManager", "UnsupportedEncodingException");
            }
            // If URL encoding fails, ver is sent as the raw Base64 text.
            builder.addParam("ver", ver);
        } catch (Exception e) {
            // A JSON or Base64 failure leaves ver out entirely, but the request is still sent.
            e.printStackTrace();
        }

        // The channel and platform fields follow ver, as plain strings.
        builder.addParam("chid", String.valueOf(GameUtil.getApkMainChannelDefault(context)));
        builder.addParam("subchid", String.valueOf(GameUtil.getApkSubChannelDefault(context)));
        builder.addParam("type", mGameUtil.getPlatformType(context));
        final int type = GameJNI.isWifiConnected() ? 2 : 0;
        builder.addParam("uflag", String.valueOf(type));
        builder.addParam("pkg", context.getPackageName());
        builder.addParam("api", String.valueOf(Build.VERSION.SDK_INT));
        builder.addParam("release", String.valueOf(Build.VERSION.RELEASE));
        try {
            builder.addParam("abi", URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abi2", URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abilist", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abilist32", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("abilist64", URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("brand", URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("model", URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            builder.addParam("product", URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {
            Log.e("VersionManager", e.getLocalizedMessage());
        }
        // The signature is added last.
        builder.addParam("sign", mGameUtil.getSignature(context));
        try {
            // Same timeout arguments as queryUpdateInfo.
            String re = NetUtils.getString(builder.build(), 24000, 12000);
            if (!StringUtils.isEmpty(re)) {

                if (re == null) {
                    re = "";
                }
                Log.d("VersionManager", "xml=" + re);
                if (re == null || re.length() == 0) {
                    return letters;
                } else {
                    ByteArrayInputStream bai = null;
                    if (re != null && !"".equals(re.trim())) {
                        bai = new ByteArrayInputStream(re.getBytes());
                    }

                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(bai, "UTF-8");
                    int type1 = parser.getEventType();
                    DownloadTask letter = null;
                    JSONObject dynamicResInfo = new JSONObject();
                    while (type1 != XmlPullParser.END_DOCUMENT) {
                        switch (type1) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                String tag = parser.getName();
                                if ("info".equalsIgnoreCase(tag)) {
                                    // DownloadTask.fromXml reads the attributes of the current
                                    // element; a null result is skipped and parsing goes on.
                                    letter = DownloadTask.fromXml(parser, "VersionManager");
                                    if (letter != null) {
                                        letters.add(letter);
                                        // Maps each resource type to its url. A repeated type
                                        // keeps the last url.
                                        dynamicResInfo.put(letter.type, letter.url);
                                    }
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                        }
                        type1 = parser.next();
                    }
                    // The stream is closed only after the whole document parsed.
                    bai.close();
                    // Saved only after the whole document parses. After a parse error the tasks
                    // already collected are still returned, but nothing is saved.
                    AppListHelper.savePhoneResInfo(context, dynamicResInfo);
                }
            }
        } catch (Exception e) {
            Log.d("VersionManager", "queryUpdateInfoOfAdv e=" + e);
            e.printStackTrace();
        }

        return letters;
    }

    /**
     * Maps each package to its position in getTopApps. A package listed twice keeps its later
     * index.
     */
    public static HashMap<String, Integer> getTopAppIndexMap(Context context) {
        // Example: a top list [a, b, a] gives a→2 and b→1.
        List<String> topAppList = getTopApps(context);
        HashMap<String, Integer> indexMap = new HashMap<>();
        // size is read once; the list is not changed while the map is built.
        for (int i = 0, size = topAppList.size(); i < size; i++) {
            indexMap.put(topAppList.get(i), i);
        }
        return indexMap;
    }

    /**
     * 获取置顶列表
     */
    public static List<String> getTopApps(Context context) {
        // Reads the stored list named after this app's package.
        List<String> topList = FileUtil.readTopList(context, context.getPackageName());
        // A missing or empty top-list file falls back to blockedPackages.
        if (topList == null || topList.isEmpty()) {
            topList = new ArrayList<>();
            Collections.addAll(topList, blockedPackages);
        }
        // The import-sort switch from AppConfig gates the merge. Duplicates are not removed, so a
        // package in both lists appears twice and getTopAppIndexMap keeps its later index, the one
        // from the file or default list.
        boolean controlImportSwitch = AppConfig.isImportSortEnabled(context);
        if (controlImportSwitch) {
            List<String> importList = readImportSortList(context);
            LogUtil2.d("getTopApps", "getTopApps/serverTopList: " + importList);
            if (!ListUtil.isEmpty(importList)) {
                // Import-sorted packages are placed ahead of the file or default list.
                topList.addAll(0, importList);
            }
        }
        // Returns a list the caller owns; changing it does not change blockedPackages.
        return topList;
    }
	public static int MODE_TOW = 2;
	
	/**
	 * 读取导入排序的包名列表
	 * @return
	 */
	private static List<String> readImportSortList(Context context){
		// The preference holds JSON such as {"data":{"allpkg":["a","b"]}}, which yields [a, b].
		String allPkg = SharedPrefsHelper.open(context, "global_config")
				.getString("sp_key_import_local_sort_list", "");
		if (!TextUtils.isEmpty(allPkg)) {
			try {
				JSONObject jsonObject = new JSONObject(allPkg);
				// A missing data object or allpkg array throws on null in the next step, and the
				// catch turns that into a null return.
				jsonObject = jsonObject.optJSONObject("data");
				JSONArray jsonArray = jsonObject.optJSONArray("allpkg");
				List<String> pkgList = new ArrayList<String>();
				// optString turns a non-string element into its text form, so a number 5 becomes
				// "5".
				for (int i = 0; i < jsonArray.length(); i++) {
					pkgList.add(jsonArray.optString(i));
				}
				return pkgList;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null, not an empty list, for an empty or unreadable setting; getTopApps treats both as
		// "no imports" through ListUtil.isEmpty.
		return null;
	}
	
	public String getValidUid() {
		// The channel info is read first, since the cached uid is trusted only while it equals the
		// stored aid.
		String chid = GameUtil.getIntance().getChannelInfo(context);
		// Each of uid, aid and did is loaded from userInfo only when its cached field is still
		// null.
		if (pendingPath == null) {
			 SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			 pendingPath = sharedPreferences.getString("uid", null);
		}
		if (this.aid == null) {
			this.aid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("aid", null);
		}
		if (this.did == null) {
			this.did = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("did", null);
		}
		// The cached uid is returned only when the stored aid equals the current channel info and
		// a did exists. A changed channel falls through to the re-read below.
		if (pendingPath != null && chid != null && aid != null && aid.equals(chid)) {
			if(did != null)
				return pendingPath;
		}
		// The re-read replaces the cached uid with the stored one, which may be null.
		String uid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("uid", null);
		pendingPath = uid;
		if (pendingPath != null  && did != null) {
			return pendingPath;
		} else {	
			// This fetch runs on the calling thread and waits for the network. It stores the
			// server's uid in pendingPath, so the return value is whatever it left there, possibly
			// null or "0" after a failed fetch.
			fetchUidFromServer();
			return pendingPath;
		}
	}

	/**
	 * 获取userid.
	 * @return userid.
	 */
	public String getUid() {
		// Returns at once when any uid is cached, without re-reading preferences.
		if (pendingPath != null) {
			return pendingPath;
		}
		// With no context the cached value, null at this point, is returned.
		if(context == null) {
			return pendingPath;
		}
		String uid = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("uid", null);
		// The stored uid from userInfo, written by an earlier fetchUidFromServer.
		pendingPath = uid;

		if (pendingPath != null) {
			return pendingPath;
		}
		
		// With no uid anywhere, a new thread fetches one and this call returns null; later calls
		// see the fetched value. Each call in that state starts another thread, and the lock in
		// fetchUidFromServer makes them run one at a time.
		new Thread() {
			public void run() {
				fetchUidFromServer();
			}
		}.start();

		return pendingPath;
	}

	public void fetchUidFromServer() {
		// Holding the lock for the whole request keeps two fetches from writing pendingPath and
		// userInfo at the same time.
		synchronized (lock) {
			GameUtil gameUtil = GameUtil.getIntance();
			// The spare domain is looked up with GameUtil's own context, not this instance's
			// field.
			String spareDomain = GameUtil.getSpareDomain(gameUtil.getContext());
			String host;
			// A non-empty spare domain gives a host built from it, and otherwise FOLDER_HOST is
			// used; both end with the same script path and "?".
			if (spareDomain != null && spareDomain.length() > 0) {
				host = "http://folder." + spareDomain + "/ggsgenuser.php?";
			} else {
				host = FOLDER_HOST + "/ggsgenuser.php?";
			}

			StringBuilder urlBuilder = new StringBuilder(host);

			// Values are appended without URL encoding, and type is fixed at 4.
			urlBuilder.append("chid=")
					.append(gameUtil.getMainChannelIdOrDefault()).append("&subchid=")
					.append(gameUtil.getSubChannelIdOrDefault()).append("&vc=")
					.append(GameUtil.getApkVersionCode(context))
					.append("&type=4")
					.append("&data=" + gameUtil.getSdkDataParam());

			// 拉取UID时一并上报组件的版本和等级
			SharedPreferences extractInfo = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			// components defaults to "", so with resExtracted set but no components the path ends
			// at the config folder and parsing finds no file.
			String resExtracted = extractInfo.getString("resExtracted", null);
			String componentsName = extractInfo.getString("components", "");
			if (resExtracted != null) {
				// These are the keys processReadyResources writes. For example, .../game_res/ plus
				// 3rd/config/ plus abc.cfg.
				String componentsConfig = resExtracted + "3rd/config/" + componentsName;
				CacheItem item = parseLocalConfig(componentsConfig);
				// Version and level are sent only when the component's saved file still exists.
				if(item != null && item.savePath != null && new File(item.savePath).exists()) {
					urlBuilder.append("&gver=" + item.version);
					urlBuilder.append("&glvl=" + item.level);
				}
			}
			
			String urlBuild = urlBuilder.toString();
			// 30000 is passed for both NetUtils timeout arguments, longer than in the other
			// requests.
			String uidXml = NetUtils.getString(urlBuild, 30000,30000);

			try {
				// An empty reply leaves pendingPath as it was, and the store step below then
				// depends on the old value.
				if (!StringUtils.isEmpty(uidXml) && (uidXml.length() > 0)) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(uidXml));
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						switch (event) {
							case XmlPullParser.START_TAG:
								String name = parser.getName();
								if ("info".equalsIgnoreCase(name)) {
									// Each <info> tag overwrites pendingPath, so the last one
									// wins. A tag without uid sets it to null.
									pendingPath = parser.getAttributeValue(null, "uid");
									Log.d("VersionManager","uid=" + pendingPath);
								}
								break;
						}
						event = parser.next();
					}
				}
				// An empty or "0" uid is not stored, but pendingPath keeps that value in memory.
				if (pendingPath != null && pendingPath.length() > 0 && !"0".equals(pendingPath)) {
					SharedPreferences.Editor editor = context
							.getSharedPreferences("userInfo",Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
							.edit();
					editor.putString("uid", pendingPath);
					editor.commit();
					
					// The local aid below is the channel info. Storing it under aid is what
					// getValidUid later compares with the channel.
					String imei = gameUtil.getImei(context);
					String aid=gameUtil.getChannelInfo(context);
					
					// did comes from the IMEI when one is available. With none, did is stored as
					// "" only if an aid was cached before; otherwise it keeps its old value.
					if(imei != null && imei.length() > 0){
						editor.putString("did",imei).commit();
						did = imei;
					}else if(this.aid != null){
						editor.putString("did","").commit();
						did = "";
					}
					// The cached aid is replaced only when the channel info is non-null.
					if((aid != null)){
						editor.putString("aid",aid).commit();
						this.aid = aid;
					}
				}
			} catch (Exception e) {
				Log.d("VersionManager", "getuser Exception:" + e); 
				e.printStackTrace();
			}

		}
	}

	/**
	 * Picks a folder with room for needSize bytes, or returns null.
	 */
	public String pickResDir(long needSize) {
		GameUtil gameUtil = GameUtil.getIntance();
		String resDir = null;

		if (gameUtil.isExternalStorageMounted()) {
			File sdcard = Environment.getExternalStorageDirectory();
			long freeSpace = GameUtil.getFreeSpace3(sdcard);

			// External storage wins when it is mounted and has more free bytes than needSize; the
			// path is the hidden folder named by getResFolderName.
			if (freeSpace > needSize) {
				resDir = sdcard.toString() + "/." + getResFolderName() + "/";
			}
		}

		if (resDir == null) {
			// The internal folder must have needSize plus 20*1024*1024 = 20,971,520 more bytes
			// free. Its free space is measured at /data/data/, while the returned path is this
			// app's data folder.
			if (GameUtil.getFreeSpace3(new File("/data/data/")) > needSize + 20*1024*1024) {
				resDir = PathUtil.getDataPkgPath(context) + "/";
			}
		}

		// Null when neither location has room.
		return resDir;
	}

	/**
	 * Unlike pickResDir, free space is not checked. External storage is used whenever it is
	 * mounted.
	 */
	public String getDefaultResDir() {
		GameUtil gameUtil = GameUtil.getIntance();
		String resDir = null;

		// For package a.b the external result is <sdcard>/.a.b/.
		if (gameUtil.isExternalStorageMounted()) {
			File sdcard = Environment.getExternalStorageDirectory();
			resDir = sdcard.toString() + "/." + getResFolderName() + "/";
		}

		if (resDir == null) {
			resDir = PathUtil.getDataPkgPath(this.context);
		}

		return resDir;
	}

	public String getResFolderName() {
		// The returned name is used after a dot, making the external folder hidden.
		if (enabledByDefault) {
			return "dygameres.apps";
		} else {
			try {
				return this.context.getPackageName();
			} catch (Exception e) {
				return "";
			}
		}
	}

	/**
	 * 获取资源包的存放根路径.
	 * @return
	 */
	public String getResRootPath() {
		return buildResRootPath(context);
	}

	public String buildResRootPath(Context context) {
		// For a data folder P the root is P/.dygameres.apps/. A null context gives "", so paths
		// built on it become relative, such as game_res/3rd/config/app_list.config.
		if(context == null) return "";
		String pkgPath = PathUtil.getDataPkgPath(context);
		return pkgPath + "/.dygameres.apps/";
	}

	public String getCompVersion() {
		String compVersion = "";
		
		try {
			// The file is a backup of the current_version preference and is read only when the
			// preference holds no positive number.
			File file = new File(context.getFilesDir() + "/game_res/compVersion");
			compVersion = context.getSharedPreferences("platform",Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).getString("current_version", "0");
			int cur = 0;
			
			try {
				// A non-numeric preference leaves cur at 0, so the file is consulted.
				cur = Integer.parseInt(compVersion);
			} catch (Exception e) {
				
			}
			
			// Only the first line of the file is used. Example: preference "0" and file "7" give
			// "7" before the comparison below.
			if (cur <= 0 && file.exists()) {
				try {
					InputStreamReader reader = new InputStreamReader(
							new FileInputStream(file), "UTF-8");
					BufferedReader buffReader = new BufferedReader(reader);
					String line;
					line = buffReader.readLine();
					compVersion = line;
					
					reader.close();
				} catch (Exception e) {
					
				}
			}
			
			/*
			 * Compare the saved version with the local component version.
			 */

			int localCompVersion = GameUtil.getIntance().getCompVersion(context);
			// The higher of the stored and the local value wins and is saved back. For example,
			// stored "3" with local 5 returns and saves "5", while stored "7" with local 5 keeps
			// "7". A non-numeric stored value throws, and the catch returns it unchanged.
			if (compVersion == null || compVersion.length() <= 0
					|| Integer.parseInt(compVersion) < localCompVersion) {
				compVersion = String.valueOf(GameUtil.getIntance().getCompVersion(context));
				saveCompVersion(compVersion);
			}
		} catch (Exception e) {
			// The value found so far is returned even when a step failed.
			e.printStackTrace();
		}
		// May be the default "0" when nothing else was found and the comparison threw.
		return compVersion;
	}

	public void saveCompVersion(String ver) {
		// Null or blank versions are ignored, so the stored version is never cleared through here.
		if(ver == null || ver.trim().length() <= 0) {
			return;
		}
		
		String path = context.getFilesDir() + "/game_res/compVersion";
		File verFile = new File(path);
		
		OutputStream os = null;
		
		try {
			// The preference is written before the file, so it is set even if the file write
			// fails.
			context.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putString("current_version", ver).commit();
			// The file is replaced, not appended to. Its bytes use the platform default charset.
			if (verFile.exists()) {
				verFile.delete();
			}
			
			verFile.getParentFile().mkdirs();
			os = new FileOutputStream(verFile);
			try {
				os.write(ver.getBytes());
			} finally {
				closeStream(os);
			}
		} catch (Exception e) {
			
		}
		
	}

	private void closeStream(OutputStream os) {
		try {
			// flush comes before close; any error, including a null stream, is ignored.
			os.flush();
			os.close();
		} catch (Exception e) {
			
		}
	}

	public void saveMainVersion(String ver) {
		if(ver == null || ver.trim().length() <= 0) return;
		
		String content = "";
		
		File file = new File(context.getFilesDir() + "/game_res/verinfo.cfg");
		try {
			// Lines are joined without breaks, so the rewritten file is a single line.
			if (file.exists()) {
				InputStreamReader inputReader = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader buffReader = new BufferedReader(inputReader);
				String line;
				while ((line = buffReader.readLine()) != null) {
					content += line;

				}
				inputReader.close();
				
				if(content.length() > 0) {
					StringBuilder contentBuilder = new StringBuilder(content);
					int mainBgnIndex = contentBuilder.indexOf("<main");
					if(mainBgnIndex >= 0) {
						// +5 skips "<main", so version= is searched among that tag's attributes
						// onward. Example: <main version="3" /> with ver "4" becomes <main
						// version="4" />.
						mainBgnIndex += 5;
						int versionBgnIndex = contentBuilder.indexOf("version=", mainBgnIndex);
						if(versionBgnIndex >= 0) {
							int verStartIndex = contentBuilder.indexOf("\"", versionBgnIndex);
							int verEndIndex = contentBuilder.indexOf("\"", verStartIndex + 1);
							// Both quotes must be found. Otherwise content is written back
							// unchanged and only the preference below records ver.
							if(verStartIndex >= 0 && verEndIndex >= 0) {
								contentBuilder.delete(verStartIndex + 1, verEndIndex);
								contentBuilder.insert(verStartIndex + 1, ver);
								
								content = contentBuilder.toString();
							}
						}
					}
				}
			}
			// A missing or empty file is rebuilt as a verinfo document holding only the main
			// element.
			if (content.length() == 0) {
				content = "<main version=\"" + ver + "\" />\n";
				content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n" + content + "</verinfo>";
			}
			// The old file is deleted and writeFile creates it again; the rewritten file does not
			// go through a temp file.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			} else {
				file.delete();
			}
			writeFile(file, new StringBuilder(content));
			// The preference is set even when the file kept its old version text.
			context.getSharedPreferences("platform", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE).edit().putString("current_main_version", ver).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeFile(File file, StringBuilder content) {
		// Errors are ignored, so a failed write leaves a missing or partial file.
		try {
			OutputStreamWriter output = new OutputStreamWriter(
					new FileOutputStream(file), "UTF-8");
			BufferedWriter writer = new BufferedWriter(output);
			writer.write(content.toString());
			writer.close();
		} catch (Exception e) {
			
		}
	}

	public void saveSetting(String key, String value) {
		// Stored through GameUtil.saveVersionToFile under the given key.
		GameUtil.saveVersionToFile(context, key, value);
	}

	/**
	 * 返回下载中目录里的配置, 同一游戏保留版本较新的一份
	 * @return
	 */
	private Map<String, CacheItem> collectPartialDownloads() {
		Map<String, CacheItem> parJars = new HashMap<String, CacheItem>();
		List<String> downloadPathList = new ArrayList<String>();
		// The external downloading folder is scanned first and the internal one second, so on a
		// tie the external item is already in the map when the internal one is compared.
		if (GameUtil.getIntance().isExternalStorageMounted()) {
			String path = Environment.getExternalStorageDirectory().toString() + "/." +  getResFolderName() + "/game_res/3rd/downloading/";
			 downloadPathList.add(path);
		}
		String downloadPath = PathUtil.getDataPkgPath(context) + "/game_res/3rd/downloading/";
		// The internal folder is always scanned.
		downloadPathList.add(downloadPath);
		for (String path : downloadPathList) {
			File downDir = new File(path);
			if (downDir.exists()) {
				Log.d("VersionManager","getPartialDownload file exists " + path); 
				File[] cfgFiles = listCfgFiles(downDir);
				if (cfgFiles != null) {				
					for (File file : cfgFiles) {
						CacheItem item = parseLocalConfig(file.getPath());
						if (item == null) {
							// A config that cannot be parsed is deleted from downloading/.
							file.delete();
						} else {
							item.configPath = file.getPath();						
							// On a duplicate game id the newer config wins: a higher version, or
							// the same version with a higher level, or the same version when the
							// kept one is saved under /data. Example: two version-3 level-1
							// configs, the kept one under /data, give the later one.
							if (parJars.containsKey(item.gameId)) {
								CacheItem oCacheItem = parJars.get(item.gameId);
								// A non-numeric version throws out of this method to the caller.
								int oVersion = Integer.parseInt(oCacheItem.version);
								int newVersion = Integer.parseInt(item.version);
								int oLevel = (oCacheItem.level == null ? 1 : Integer.parseInt(oCacheItem.level));
								int newLevel = (item.level == null ? 1 : Integer.parseInt(item.level));
								// A missing level counts as 1.
								if ((oVersion < newVersion) 
										|| ((oVersion == newVersion) && (oLevel < newLevel|| oCacheItem.savePath.startsWith("/data")))) {
									parJars.put(item.gameId, item);
								}
							} else {
								parJars.put(item.gameId, item);
							}
						}
					}
				}
			}
		}		
		return parJars;
	}

	private File[] listCfgFiles(File downDir) {
		List<File> fileList = new ArrayList<File>();
		// Direct children only; subfolders are not searched.
		File[] files = downDir.listFiles();
		
		if (files != null && files.length > 0) {
			int fileCount = files.length;
			for (int i = 0; i < fileCount; i++) {
				String name = files[i] != null ? files[i].getName() : null;
				if (name != null && name.endsWith(".cfg")) {
					fileList.add(files[i]);
				}
			}
		}
		
		// A missing or unreadable folder gives an empty array, so callers can loop without a null
		// check.
		if (files == null) {
			return new File[0];
		}
		
		return fileList.toArray(new File[0]);
	}

	public boolean isGameRunning(String gameId) {
		String currentGameId = null;
		currentGameId = context.getSharedPreferences("gameInfo", Build.VERSION.SDK_INT >= 11 ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE)
				.getString("currentGameId", null);
		// A null gameId is never reported as running.
		boolean ret = gameId != null && gameId.equals(currentGameId);

		Log.d("VersionManager","gameRunning gameId " +gameId +"=" +ret +" currentGameId=" +currentGameId);

		return ret;
	}

	public GaltenorAppInfo getAppInfo(String appGameId) {
		// uid 0 selects app_list.config.
		int uid = 0;
		return parseAppInfo(appGameId, uid);
	}

	public GaltenorAppInfo parseAppInfo(String appGameId, int uid) {
		// uid picks the list file through getAppListFileName: 0 gives app_list.config and 3 gives
		// app_list3.config.
		String path = getResRootPath() + "game_res/3rd/config/" + getAppListFileName(uid);
		File file = new File(path);
		GaltenorAppInfo appInfo = null;
		boolean exist = file.exists();
		// A missing file returns null without logging.
		if (exist) {
			String content = "";
			try {
				InputStreamReader inputReader = new InputStreamReader(
						new FileInputStream(file), "UTF-8");
				BufferedReader buffReader = new BufferedReader(inputReader);
				String line;
				while ((line = buffReader.readLine()) != null) {
					content += line;
				}
				inputReader.close();
			} catch (Exception e) {
				Log.d("VersionManager","e=" +e); 
			}

			ByteArrayInputStream localByteArrayInputStream;
			try {
				// Whitespace-only or unreadable content returns null.
				if (content == null || "".equals(content.trim())) {
					return null;
				}

				localByteArrayInputStream = new ByteArrayInputStream(
						content.getBytes());
			} catch (Exception e) {
				Log.d("VersionManager", "parseAppDetails e" + e);
				e.printStackTrace();
				return null;
			}
			XmlPullParser parser = Xml.newPullParser();
			try {
				parser.setInput(localByteArrayInputStream, "UTF-8");
				int event = parser.getEventType();

				while ((event != XmlPullParser.END_DOCUMENT)
						&& (appInfo == null)) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String name = parser.getName();
						if ("glist".equalsIgnoreCase(name)) {
							boolean needMake = false;
							String gid = parser.getAttributeValue(null, "gid");
							String gname = parser.getAttributeValue(null, "gname");
							String glib = parser.getAttributeValue(null, "glib");
							String savepath = parser.getAttributeValue(null, "savepath");
							String gtype = parser.getAttributeValue(null, "gtype");
							String gsize = parser.getAttributeValue(null, "gsize");
							String dstatus = parser.getAttributeValue(null, "dstatus");
							String params = parser.getAttributeValue(null, "flag");
							String gtime = parser.getAttributeValue(null, "gtime");
							String gsid = parser.getAttributeValue(null, "gsid");
							
							// appGameId must be non-null; it is the receiver of equals.
							if ((gid != null) && appGameId.equals(gid)) {
								needMake = true;									
							}
							
							if (needMake) {
								// 259 is the decimal form of 0x103, the flag default in
								// parseLocalConfig.
								int id = 259;

								// A missing gsid falls back to gid and is later parsed as a long.
								if (gsid == null) {
									gsid = gid;
								}

								if (params != null) {
									id = Integer.parseInt(params);
								}
								
								// dstatus 1 or 5 marks the entry installed from the start.
								boolean installed = (dstatus != null && (dstatus.equals(String.valueOf(1)) || dstatus.equals(String.valueOf(5))));									
								String path2 = path.substring(0, path.lastIndexOf("/"));
								
								if (savepath == null ||
										savepath.length() == 0) {
									// Without a savepath the jar is taken from the list's sibling
									// jar folder. For .../3rd/config/app_list.config and glib abc
									// it is .../3rd/jar/abc.jar.
									savepath = path2.substring(0, path2.lastIndexOf("/")) + "/jar/" + glib + ".jar";
								}
								
								// An existing jar at savepath also marks the entry installed,
								// whatever dstatus says.
								if(savepath != null && new File(savepath).exists()){
									installed = true;
								}else{	
									// 同时检查 ready 目录内外的 jar
									if (savepath.contains("/ready/")) {
										// A ready/ path is also checked without ready/, for a jar
										// already moved by processReadyResources.
										String savepathNew = savepath.replace("/ready/", "/");
										if (new File(savepathNew).exists()) {
											installed = true;
										}
									} else {
										// A normal jar path is also checked under ready/jar/, for
										// a jar not yet moved.
										String savepathNew = savepath.replace("/jar/", "/ready/jar/");
										if (new File(savepathNew).exists()) {
											installed = true;
										}
									}
								}
								
								// appType is 1 when the jar is absent from all the places checked.
								int needDownload = installed ? 0 : 1;
								String state = "1";
								int progress = -1;
								
								// Missing dstatus becomes "1" when installed, else "0".
								if (dstatus == null) {
									dstatus = installed ? "1" : "0";
								}
								
								// An installed entry reports "1" unless its status is 1 or 5,
								// which is copied. An entry not installed reports its status as
								// is, for example "2" while downloading.
								if (!installed || Integer.parseInt(dstatus) == 5
										|| Integer.parseInt(dstatus) == 1) {
									state = dstatus;
								}
								
								// Missing gtype counts as 0, which builds a result; only gtype 1
								// is passed over.
								int gameType = (gtype != null ? Integer.parseInt(gtype) : 0);
								// 游戏
								if (gameType != 1) {
									String ppath = parser.getAttributeValue(null, "ppath");
									
									// 下载中的状态根据 .dload 文件计算进度
									if (Integer.parseInt(state) == 2
											|| Integer.parseInt(state) == 4
											|| Integer.parseInt(state) == 6) {
										if (savepath != null) {
											// For savepath .../3rd/jar/abc.jar and glib abc the
											// partial file is .../3rd/jar/abc.jar.dload.
											String downloadPath = savepath.substring(0,
													savepath.lastIndexOf("/") + 1)
													+ glib + ".jar.dload";
											File difdl = new File(downloadPath);
											if (difdl.exists()) {
												long finished = difdl.length();
												// Progress is the percentage of gsize already on
												// disk. For example, 2,500,000 bytes of gsize
												// 10000000 gives 25. gsize must parse as an int
												// here.
												progress = (int) ((float) finished / Integer.parseInt(gsize) * 100f);
											} else {
												Log.d("VersionManager","parseAppDetails savePath DS_ONGOING not exist gameLib = " + glib); 
											}
										}
									}
									// The constructor takes the flag as text, gtype as given and
									// gsid parsed as a long.
									appInfo = new GaltenorAppInfo(context, glib,
											gname, null, ppath, savepath,
											String.valueOf(id), gtype, gid,
											Long.parseLong(gsid));
									
									// appInfo is already assigned, so a missing or non-numeric
									// gtime throwing here returns an object without status,
									// progress, uid or appType set.
									appInfo.setPlayTime(Integer.parseInt(gtime));
									appInfo.setDownloadStatus(Integer.parseInt(state));
									if (progress != -1) {
										appInfo.setDownloadProgress(progress);
									}
									appInfo.setUid(uid);
									// appType holds the download need worked out above, 1 or 0.
									appInfo.appType = needDownload;
								}
							}
						}

						break;
					}
					event = parser.next();
				}
				
				localByteArrayInputStream.close();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return appInfo;
	}

	public List<AppEntry> getApps(boolean needReLoad) {
		// uid 0 is passed, though queryApps ignores both arguments.
		return queryApps(needReLoad, 0);
	}

	/**
	 * The games the space holds, as rows of the add-games list (platforms/AddGameActivity2 leaves
	 * them out of what it offers).
	 */
	public List<InstalledApp> getInstalledApps(boolean needReLoad) {
		List<InstalledApp> result = new ArrayList<InstalledApp>();
		// Each row copies the entry's identity fields plus status, apkPath and versionCode; other
		// fields are left at their defaults.
		for (AppEntry entry : getApps(needReLoad)) {
			InstalledApp app = new InstalledApp(entry.id, entry.version, entry.userId, entry.name,
					entry.packageName, entry.type, entry.flag, entry.cid, entry.state);
			app.status = entry.status;
			app.apkPath = entry.apkPath;
			app.versionCode = entry.versionCode;
			result.add(app);
		}
		return result;
	}

	/** The version name the space holds of the app's package, or "" when it holds none. */
	public String getLocalVersion(InstalledApp app) {
		if (app != null && app.packageName != null) {
			// The first entry with this package and a non-null versionName wins.
			for (AppEntry entry : getApps(false)) {
				if (app.packageName.equals(entry.packageName) && entry.versionName != null) {
					return entry.versionName;
				}
			}
		}
		return "";
	}

	public List<AppEntry> queryApps(boolean needReLoad, int uid) {
		// Both arguments are ignored; the repository's beans are returned for every uid.
		return AppRepository.getInstance(context).getAppBeans();
	}

	/**
	 * 获取本地磁盘更新升级列表
	 * @return
	 */
	public List<AppEntry> getUpgrades() {
		return loadUpgrades(false);
	}

	public List<AppEntry> loadUpgrades(boolean needReLoad) {
		List<AppEntry> appList = new ArrayList<AppEntry>();
		// Like app_list, the upgrade list lives under getResRootPath.
		String path = getResRootPath() + "game_res/3rd/config/upgrade_list.config";

		String line = readUpgradeListFile(path);

		if (line == null ||
				line.length() == 0) {
			return appList;
		}

		// needReLoad is passed on as excludeGame, so true leaves out entries of type 1.
		return parseUpgradeList(needReLoad, line);
	}

    private static final String TAG = "VersionManager";

    public List<AppEntry> parseUpgradeList(boolean excludeGame, String lstContent) {
        List<AppEntry> list = new ArrayList<AppEntry>();
        AppEntry entry = null;
        String path = getResRootPath() + "game_res/3rd/config/upgrade_list.config";
        String rawText = null;
        // Null content means the file is read here; loadUpgrades passes the text it already read.
        if (lstContent == null) {
            rawText = readUpgradeListFile(path);
        } else {
            rawText = lstContent;
        }
        if (rawText == null || rawText.length() == 0) {
            return list;
        }

        // The current app list is loaded once. It overrides the listed type: the last entry
        // matching by id or by glib sets it, and a match of type 2 or 4 ends the scan early.
        List<AppEntry> currentList = getApps(false);

        if(rawText == null || "".equals(rawText.trim())) return list;
        // Bytes use the platform default charset, read back below as UTF-8.
        ByteArrayInputStream range = new ByteArrayInputStream(rawText.getBytes());
        XmlPullParser parser = Xml.newPullParser();
        // Only parser and IO exceptions are caught, so a non-numeric gsize, gnet, gcid, flag,
        // gsid, gtime or dstatus throws out to the caller; the entries parsed before it are lost.
        try {
            parser.setInput(range, "UTF-8");
	    	int eventType = parser.getEventType();
	    	while (eventType != XmlPullParser.END_DOCUMENT) {
	    		switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("glist".equalsIgnoreCase(parser.getName())) {
							String id = parser.getAttributeValue(null, "gid");
                            String libName = parser.getAttributeValue(null, "glib");
                            String name = parser.getAttributeValue(null, "gname");
                            String path3rd = parser.getAttributeValue(null, "gpath");
                            if (path3rd != null) {
                                // The stored path has & escaped as &amp;, and this turns it back.
                                path3rd = path3rd.replaceAll("&amp;", "&");
                            }
                            String type = parser.getAttributeValue(null, "gtype");

                            // An empty, missing or "0" gtype is read as "1".
                            if (null == type || type.length() == 0 || "0".equals(type)) {
                                type = "1";
                            }

                            // Entries are matched by id or by glib, so a renamed glib with the
                            // same id still matches.
                            for (int i = 0, size = currentList.size(); i < size; i++) {
                                AppEntry temp = currentList.get(i);
                                if (!temp.id.equals(id) && !temp.libName.equals(libName)) {
                                    continue;
                                }

                                // The type comes from the matching app entry, for example "2" for
                                // an app listed with type 2.
                                type = String.valueOf(temp.type);
                                if ("2".equals(type) || "4".equals(type)) {
                                    break;
                                }
                            }

                            // This break leaves only the switch, so the entry is skipped and
                            // parsing continues with the next tag.
                            if (excludeGame && "1".equals(type)) {
                                break;
                            }

                            String net = parser.getAttributeValue(null, "gnet");
                            String size = parser.getAttributeValue(null, "gsize");
                            String version = parser.getAttributeValue(null, "gver");
                            String versionName = parser.getAttributeValue(null, "gvername");
                            String category = parser.getAttributeValue(null, "gcate");
                            String level = parser.getAttributeValue(null, "glvl");
                            String upgrade = parser.getAttributeValue(null, "gfup");
                            String savePath = parser.getAttributeValue(null, "savepath");
                            String parentPath = parser.getAttributeValue(null, "ppath");
                            String cid = parser.getAttributeValue(null, "gcid");
                            String omd5 = parser.getAttributeValue(null, "omd5");
                            String nmd5 = parser.getAttributeValue(null, "nmd5");
                            String dmd5 = parser.getAttributeValue(null, "dmd5");
                            String notifyTitle = parser.getAttributeValue(null, "notifytitle");
                            String notifyMsg = parser.getAttributeValue(null, "notifymsg");
                            String flag = parser.getAttributeValue(null, "flag");
                            String dstatus = parser.getAttributeValue(null, "dstatus");

                            // Empty or missing dstatus counts as "0".
                            if (null == dstatus || dstatus.length() == 0) {
                                dstatus = "0";
                            }

                            String serviceId = parser.getAttributeValue(null, "gsid");
                            String gameTime = parser.getAttributeValue(null, "gtime");
                            String downTimes = parser.getAttributeValue(null, "dtimes");
                            String tm = parser.getAttributeValue(null, "tm");

                            // Same single-entry skip for an entry without gid.
                            if (id == null) {
                                break;
                            }
                            // collectPartialDownloads rescans both downloading folders for every
                            // entry.
                            CacheItem partial = collectPartialDownloads().get(id);
                            if (partial != null) {
                                Log.d(TAG, "savePath=" + savePath + ", partial.savePath=" + partial.savePath);
                            }
                            if (partial != null && new File(partial.savePath).exists()) {//已经部分下载
                                // A partial download whose recorded md5 differs from the list's
                                // dmd5 loses both its config and its file. When either md5 is
                                // missing the partial is kept.
                                if (null != partial.downloadMd5 && partial.downloadMd5.length() > 0
                                        && dmd5 != null && dmd5.length() > 0 && !partial.downloadMd5.equals(dmd5)) {//部分下载的MD5没能匹配上，清除下载
                                    new File(partial.configPath).delete();
                                    new File(partial.savePath).delete();
                                } else {//空间检测
                                    File file = new File(partial.savePath);

                                    // The free-space figures are only logged; they do not change
                                    // the entry.
                                    long left = GameUtil.getFreeSpace(file.getParentFile());
                                    long downloaded = file.length();
                                    long gameSize = Long.parseLong(size);//游戏正式包大小
                                    // gsize must parse as a long here.
                                    if (gameSize < left + downloaded) {
                                        Log.d(TAG,"left="+left+", downloaded="+downloaded+", size="+size);
                                    }

                                }
                            }

                            // 类型为2或4但既未安装也没有下载文件时，更新记录并不加入结果
                            boolean installed = false;
                            boolean justRemove = false;
                            if (savePath != null) {
                                try {
                                    // isPackageInstalled runs only when a savepath is present.
                                    installed = GSUtil.isPackageInstalled(context, libName);
                                    if ("2".equals(type) || "4".equals(type)) {
                                        if (!installed && !new File(savePath).exists()) {
                                            // Action 1 removes this glib's entry from
                                            // upgrade_list.config on disk. The text being parsed
                                            // here is unchanged, so this entry is still built but
                                            // not returned.
                                            updateUpgradeAppList(libName, 1, 0, null);
                                            justRemove = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    // 检测失败时按未移除处理
                                }
                            }
                            String configPath = null;
                            if (savePath != null && savePath.length() != 0) {
                                // Example: .../3rd/jar/abc.jar becomes .../3rd/jar/abc.jar.dload.
                                if (!savePath.endsWith(".dload")) {
                                    savePath += ".dload";
                                }
                                if (savePath.indexOf("/" + "jar" + "/") >= 0) {
                                    // The config sits in a downloading folder beside the jar
                                    // folder. For .../3rd/jar/abc.jar.dload and glib abc it is
                                    // .../3rd/downloading/abc.cfg.
                                    configPath = savePath.substring(0, savePath.indexOf("/" + "jar" + "/")) + "/downloading/" + libName + ".cfg";
                                } else {
                                    // Without /jar/ in the path, the downloading folder beside the
                                    // list's own config folder is used.
                                    configPath = path.substring(0, path.indexOf("/config/")) + "/downloading/" + libName + ".cfg";
                                }
                            } else {
                                // Without a savepath, both files go under the default resource
                                // folder, with the jar in upgrade/jar/.
                                String rootPath = getDefaultResDir();
                                configPath = rootPath + "game_res/3rd/downloading/" + libName + '.' + "cfg";
                                String jarName = libName + ".jar" + ".dload";
                                savePath = rootPath + "game_res/3rd/upgrade/jar/" + jarName;
                            }

                            if (parentPath == null) {
                                // A missing ppath is taken from the current app entry with the
                                // same id, if there is one.
                                for (int i = 0; i < currentList.size(); i++) {
                                    AppEntry temp = currentList.get(i);
                                    if (temp.id.equals(id)) {
                                        parentPath = temp.parentPath;
                                        break;
                                    }
                                }
                            }
                            // gnet, gcid and flag are parsed here, so each must be present and
                            // numeric.
                            entry = new AppEntry(id, libName, name, path3rd, Integer.parseInt(type),
                                    Integer.parseInt(net), savePath, configPath,
                                    Long.parseLong(size), version, level, upgrade, parentPath, Integer
                                    .parseInt(cid), false,
                                    omd5, nmd5, dmd5, false, Integer.parseInt(flag), notifyTitle,
                                    notifyMsg);
                            // gsid and gtime are parsed with no fallback, unlike dtimes below.
                            entry.sid = Integer.parseInt(serviceId);
                            entry.time = Integer.parseInt(gameTime);
                            entry.versionName = versionName;
                            entry.category = category;
                            entry.downloadStatus = Integer.parseInt(dstatus);
                            try {
                                // A missing or bad dtimes is stored as 0.
                                entry.downloadTimes = Integer.parseInt(downTimes);
                            } catch (Exception e) {
                                entry.downloadTimes = 0;
                            }
                            entry.timestamp = tm;

                            // Only entries whose state is 1 and that were not just removed are
                            // returned.
                            if (!justRemove && entry.state == 1) {
                                list.add(entry);
                            }
                        }
	    		}
	    		eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Entries appear in file order.
        return list;
    }

    public synchronized String readUpgradeListFile(String path) {
        String content = "";
        File file = new File(path);
        // The read is synchronized with the other list edits on this instance.
        if (file.exists()) {
            try {
                InputStreamReader read = new InputStreamReader(new FileInputStream(file), "UTF-8");//考虑到编码格式
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = null;
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    content += lineTxt;
                }
                read.close();
            } catch (Exception e) {
                Log.d(TAG, "getUpgradeListFileContent: Exception = " + content);
                e.printStackTrace();
            }
        }
        // Null for a missing or empty file. After a read error the text read so far is returned.
        return content.length() == 0 ? null : content;
    }


    /**
     * 更新 upgrade_list 文件，dstatus 为 5 时将条目移回 app_list。
     * @param pkgName 包名
     * @param action 0 添加, 1 删除, 2 更新
     * @param dstatus 下载状态
     * @param savePath 若action = 0 则为要添加的条目；若dstatus = 1 为 savepath；若dstatus = 3 为图片路径 ppath
     */
    public synchronized void updateUpgradeAppList(String pkgName, int action, int dstatus, String savePath) {
        LogUtil2.i("VersionManager", "VersionManager.java/updateUpgradeAppListFile: ");
        // Both paths are inside the data folder, through getResRootPath.
        String updatePath = getResRootPath()+"game_res/3rd/config/upgrade_list.config";
        String tempPath = updatePath + ".tmp";
        // content is null when the file is missing or empty. Actions 1 and 2 then do nothing,
        // while action 0 creates the file from savePath.
        String content = readUpgradeListFile(updatePath);
        Log.d("VersionManager", "update: action = "+action+", pkgName = "+pkgName+", dstatus = "+dstatus);
        switch (action){
            case 2:
                if(content != null && content.length() > 0){
                    StringBuilder builder = new StringBuilder(content);
                    // The entry is found by its first exact glib="<pkg>" text.
                    int index = builder.indexOf("glib=\""+pkgName+"\"");
                    if(index >= 0){
                        // With a null savePath, status 1 skips this edit and only the dstatus
                        // write below runs.
                        if(dstatus == 1){
                            if(savePath != null){
                                String savePathAttr = "savepath";
                                int savePathIndex = builder.indexOf(savePathAttr, index);
                                if(savePathIndex >= 0){
                                    String gameLib = "glib=";
                                    // Starting 4 characters past the match skips this entry's own
                                    // glib=.
                                    int nindex = builder.indexOf(gameLib, index + 4);
                                    // A savepath at or after the next glib= belongs to a later
                                    // entry. In that case a new attribute is added to this entry
                                    // instead of editing that one.
                                    if(savePathIndex >= nindex && nindex != -1){
                                        builder.insert(builder.indexOf("/>", index), " "+savePathAttr+"=\""+savePath+"\" ");
                                    }else {
                                        // Replaces only the text between the attribute's quotes,
                                        // so the rest of the element keeps its exact layout.
                                        int start1 = builder.indexOf("\"", savePathIndex) + 1;
                                        int end1 = builder.indexOf("\"", start1);
                                        builder.delete(start1, end1);
                                        builder.insert(start1, savePath);
                                    }
                                }else {
                                    builder.insert(builder.indexOf("/>", index), " "+savePathAttr+"=\""+savePath+"\" ");
                                }
                            }
                        }else if(dstatus == 3){
                            // A null path skips the image step and still updates the status below.
                            if(savePath != null){
                                // A file that does not decode as an image is deleted. The method
                                // returns without touching upgrade_list.
                                Bitmap bitmap = BitmapFactory.decodeFile(savePath);
                                if(bitmap == null){
                                    File p = new File(savePath);
                                    p.delete();
                                    return;
                                }
                                String ppathAttr = "ppath=";
                                int start = builder.indexOf(ppathAttr, index);
                                // Only an existing ppath is rewritten. An entry without one gets
                                // no new attribute.
                                if(start >= 0){
                                    start = builder.indexOf("\"", start) + 1;
                                    int end = builder.indexOf("\"", start);
                                    builder.delete(start, end);
                                    builder.insert(start, savePath);
                                }
                            }
                        }else if(dstatus == 5){
                            // The app_list path is built the same way as in updateAppListFile, so
                            // both methods edit the same file.
                            String configPath = getResRootPath()+"game_res/3rd/config/app_list.config";
                            String configContent = readFile(configPath);
                            if(configContent != null && configContent.length() > 0){
                                StringBuilder b = new StringBuilder(configContent);
                                // An app_list without this glib keeps gtype, gcid and oldSavePath
                                // null, and the move below then starts with no old entry cut out.
                                int i = b.indexOf("glib=\""+pkgName+"\"");
                                if(i >= 0){
                                    int glistStart = -1;
                                    int start = i >= 25 ? i-25 : 0;
                                    // Steps back 25 characters at a time and searches forward from
                                    // each step until a "<glist" at or before the match is found.
                                    // That tag is taken as the start of the entry. For a match at
                                    // 300 it searches from 275, then 250, and so on. The loop only
                                    // runs while start is above 0.
                                    while ((glistStart < 0 || glistStart > i) && start > 0){
                                        glistStart = b.indexOf("<glist", start);
                                        start = start - 25;
                                    }
                                    int labelEnd = -1;
                                    if(glistStart >= 0){
                                        // The element end is the first "/>" after the glib match.
                                        labelEnd = b.indexOf("/>", i);
                                    }
                                    String gtype = null;
                                    String gcid = null;
                                    String oldSavePath = null;
                                    if(glistStart >= 0 && labelEnd >= 0){
                                        // gtype and gcid count only when both quotes fall between
                                        // this element's start and its "/>".
                                        int e = b.indexOf("gtype=", glistStart);
                                        if(e >= glistStart && e < labelEnd){
                                            int start1 = b.indexOf("\"", e);
                                            int end1 = b.indexOf("\"", start1 + 1);
                                            if(start1 > glistStart && end1 > glistStart && start1 < labelEnd && end1 < labelEnd){
                                                gtype = b.substring(start1 + 1, end1);
                                            }
                                        }
                                        e = b.indexOf("gcid=", glistStart);
                                        if(e >= glistStart && e < labelEnd){
                                            int start1 = b.indexOf("\"", e);
                                            int end1 = b.indexOf("\"", start1 + 1);
                                            if(start1 > glistStart && end1 > glistStart && start1 < labelEnd && end1 < labelEnd){
                                                gcid = b.substring(start1 + 1, end1);
                                            }
                                        }
                                        // The old savepath is read before the delete below drops
                                        // the old entry.
                                        oldSavePath = getAttributeValue(b.substring(glistStart, labelEnd + 2), "savepath");
                                        // +2 includes the "/>" so the whole old element is
                                        // removed.
                                        b.delete(glistStart, labelEnd + 2);
                                    }
                                    // An app_list entry with gcid "0" is not replaced. Control
                                    // falls through to the plain status update below, which writes
                                    // dstatus 5 into the upgrade entry. So does a missing or empty
                                    // app_list.
                                    if(gcid == null || !gcid.equals(String.valueOf(0))){
                                        String gameLib = "glib=";
                                        String dstatus_ = "dstatus=";
                                        String label_end = "/>";
                                        // The search for the next glib= begins after the whole
                                        // glib="pkg" text so it cannot hit the current entry. The
                                        // next entry's position bounds which attributes belong to
                                        // this one.
                                        int nindex = builder.indexOf(gameLib, index + ("glib=\""+pkgName+"\"").length());
                                        int dstatus_index = builder.indexOf(dstatus_, index);
                                        // The moved entry carries status 1 rather than 5.
                                        String ndstatus = String.valueOf(1);
                                        // A dstatus found at or past the next entry belongs to
                                        // that entry, so a new attribute is inserted before this
                                        // entry's "/>".
                                        if(dstatus_index < 0 || (dstatus_index >= nindex && nindex != -1)){
                                            dstatus_index = builder.indexOf(label_end, index);
                                            builder.insert(dstatus_index, " "+dstatus_+"\""+ndstatus+"\""+" ");
                                        }else {
                                            // The status is read as one character: the +1 skips
                                            // the opening quote, and end1 is one past it. For
                                            // dstatus="3" only the "3" is replaced.
                                            // Integer.parseInt throws if that character is not a
                                            // digit.
                                            int start1 = dstatus_index + dstatus_.length() + 1;
                                            int end1 = start1 + 1;
                                            String cdis = builder.substring(start1, end1);
                                            // The current status is overwritten unless a status-3
                                            // call with a path finds a nonzero status already
                                            // there. Inside the status-5 branch dstatus is never
                                            // 3, so the value is always replaced.
                                            if(savePath == null || dstatus != 3 || Integer.parseInt(cdis) == 0){
                                                builder.delete(start1, end1);
                                                builder.insert(start1, ndstatus);
                                            }
                                        }
                                        int glistIndex = -1;
                                        // Same 25-character backward scan as above, now over the
                                        // upgrade text, to find the "<glist" that opens this
                                        // entry.
                                        start = index >= 25 ? index-25 : 0;
                                        while ((glistIndex < 0 || glistIndex > index) && start > 0){
                                            glistIndex = builder.indexOf("<glist", start);
                                            start = start - 25;
                                        }
                                        int labelEndIndex = -1;
                                        if(glistIndex >= 0){
                                            labelEndIndex = builder.indexOf(label_end, index);
                                            // The gtype read from the old app_list entry is
                                            // carried over into the upgrade entry before it is
                                            // moved.
                                            if(gtype != null && gtype.length() > 0) {
                                                int typeIndex = builder.indexOf("gtype=", glistIndex);
                                                if (typeIndex >= glistIndex && typeIndex < labelEndIndex) {
                                                    int quote = builder.indexOf("\"", typeIndex);
                                                    int start1 = quote + 1;
                                                    int end1 = builder.indexOf("\"", start1);
                                                    if(quote > glistIndex && end1 > glistIndex && quote < labelEndIndex && end1 < labelEndIndex) {
                                                        builder.delete(start1, end1);
                                                        builder.insert(start1, gtype);
                                                        // The gtype rewrite may change the length, so the
                                                        // end of the element is found again.
                                                        labelEndIndex = builder.indexOf(label_end, index);
                                                    }
                                                }
                                            }
                                        }
                                        String gid = null;
                                        String glib = null;
                                        if(glistIndex >= 0 && labelEndIndex >= 0){
                                            int elementEnd = labelEndIndex + 2;
                                            String element = builder.substring(glistIndex, elementEnd);
                                            StringBuilder entryBuilder = new StringBuilder(element);
                                            // 去掉属性值中的 .dload 后缀
                                            int e = entryBuilder.indexOf(".dload", 0);
                                            // Only the first ".dload" in the element is cut, up to
                                            // its closing quote. A path such as "a.apk.dload"
                                            // becomes "a.apk".
                                            entryBuilder.delete(e, entryBuilder.indexOf("\"", e));
                                            gid = getAttributeValue(element, "gid");
                                            glib = getAttributeValue(element, "glib");
                                            // The cleaned entry goes in at glistStart, the spot
                                            // the old app_list entry was cut from, so the game
                                            // keeps its place in the list.
                                            b.insert(glistStart, entryBuilder);
                                            // The entry leaves the upgrade list only after its
                                            // copy has been placed in app_list.
                                            builder.delete(glistIndex, elementEnd);
                                        }
                                        Log.i("VersionManager", "updateUpgradeAppListFile gameId:"+gid+", gLib:"+glib);
                                        // When the old savepath lies outside the resource folder,
                                        // gcid is set to "1" in the moved entry and
                                        // app_list.config is rewritten.
                                        if(!oldSavePath.contains(getResFolderName())){
                                            Map<String,String> map = new HashMap<>();
                                            map.put("gcid", "1");
                                            // editAppListDetail2 edits a copy of b and returns it.
                                            // The gcid edit targets the moved entry by gid,
                                            // falling back to glib.
                                            configContent = editAppListDetail2(gid, glib, map, b).toString();
                                            updateConfigEntry(configPath, configContent);
                                        }else {
                                            // Both branches write app_list.config through the
                                            // temp-and-rename writer.
                                            updateConfigEntry(configPath, b.toString());
                                        }
                                        content = builder.toString();
                                        // The upgrade list, now without the moved entry, is
                                        // written last.
                                        updateConfigEntry(updatePath, content);
                                        return;
                                    }
                                }
                            }
                        }

                        String gameLib = "glib=";
                        String dstatusAttr = "dstatus=";
                        String label_end = "/>";
                        int nindex = builder.indexOf(gameLib, index + ("glib=\""+pkgName+"\"").length());
                        int dstatus_index = builder.indexOf(dstatusAttr, index);
                        // The new status is written as the decimal text of dstatus.
                        String ndstatus = String.valueOf(dstatus);
                        if(dstatus_index < 0 || (dstatus_index >= nindex && nindex != -1)){
                            dstatus_index = builder.indexOf(label_end, index);
                            builder.insert(dstatus_index, " "+dstatusAttr+"\""+ndstatus+"\""+" ");
                        }else {
                            // +1 skips the opening quote, so start points at the first character
                            // of the old status.
                            int start = dstatus_index + dstatusAttr.length() + 1;
                            int end = start + 1;
                            String cdis = builder.substring(start, end);
                            // The same rule as the status-5 branch: a status-3 call with an image
                            // path leaves a nonzero status alone, and every other call writes the
                            // new status.
                            if (savePath == null || dstatus != 3 || Integer.parseInt(cdis) == 0) {
                                builder.delete(start, end);
                                builder.insert(start, ndstatus);
                            }
                        }
                        content = builder.toString();
                        // The content goes to a .tmp file first and is then renamed over
                        // upgrade_list, so a failed write leaves the old file in place. Errors are
                        // only printed.
                        File file1 = new File(tempPath);
                        try {
                            // Missing parent folders are created, and a leftover temp file is
                            // removed before the new one is made.
                            if (!file1.exists()){
                                file1.getParentFile().mkdirs();
                            } else {
                                file1.delete();
                            }
                            file1.createNewFile();
                            OutputStreamWriter fileOutputStream = new OutputStreamWriter(new FileOutputStream(file1), "UTF-8");
                            BufferedWriter bw = new BufferedWriter(fileOutputStream);
                            bw.write(content);
                            bw.close();
                            // The renameTo result is ignored, as in the other list writers.
                            file1.renameTo(new File(updatePath));
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 0:
                // Here savePath holds a whole element. An empty file becomes just that element.
                // Otherwise the element is inserted before "</gamelist>", and nothing is written
                // if that tag is missing.
                if(content == null || content.length() == 0){
                    updateConfigEntry(updatePath, savePath);
                }else {
                    StringBuilder build = new StringBuilder(content);
                    int endIndex = build.indexOf("</gamelist>");
                    if(endIndex >= 0){
                        build.insert(endIndex, savePath);
                        content = build.toString();
                        updateConfigEntry(updatePath, content);
                    }
                }
                break;
            case 1:
                if(content != null && content.length() > 0){
                    StringBuilder build = new StringBuilder(content);
                    // Without status 5, the first glib match is the entry removed.
                    int index = build.indexOf("glib=\""+pkgName+"\"");
                    String gameLib = "glib=\"";
                    String dstatusField = "dstatus";
                    String label_end = ">";
                    // With status 5 the same package may appear more than once. Entries whose own
                    // tag lacks dstatus="5" are skipped.
                    if(dstatus == 5){
                        // Each pass checks one tag. A match without dstatus="5" moves the search
                        // past that tag's ">".
                        while (index >= 0){
                            int di = build.indexOf(dstatusField+"=\""+dstatus+"\"", index);
                            int ti = build.indexOf(label_end, index);
                            // di < ti keeps the match inside the same tag, since ">" ends the tag.
                            if(di >= 0 && di < ti){
                                break;
                            }
                            // ti is the end of this tag, so the next search starts beyond it. No
                            // further match ends the loop with index -1, and nothing is removed.
                            index = build.indexOf(gameLib+pkgName+"\"", ti);
                        }
                    }
                    if(index >= 0){
                        int end = -1;
                        // Same backward scan for "<glist". A match within the first 25 characters
                        // gives start 0, so the loop does not run and nothing is removed.
                        int start = index >= 25 ? index-25 : 0;
                        while ((end < 0 || end > index) && start > 0){
                            end = build.indexOf("<glist", start);
                            start = start - 25;
                        }
                        int labelEnd = -1;
                        if(end >= 0){
                            // The element ends at the first "/>" after the glib match.
                            labelEnd = build.indexOf("/>", index);
                        }
                        if(end >= 0 && labelEnd >= 0){
                            // +2 removes the closing "/>" along with the element.
                            build.delete(end, labelEnd + 2);
                            content = build.toString();
                            updateConfigEntry(updatePath, content);
                        }
                        // Returns whether or not the element bounds were found.
                        return;
                    }
                }
                break;
        }
    }

    /**
     * 根据条目获取图标路径
     *
     * @param entry
     * @return
     */
    public String getIconPath(AppEntry entry) {
        // The entry's own path is kept when it is a usable local one.
        String iconPath = entry.iconPath;
        // Empty, remote (http/https), or literal "null" icon paths fall back to the local icon
        // file. For package a.b this is <data>/game_res/3rd/icon/a.b.png.
        if (iconPath == null || iconPath.length() == 0 || iconPath.toLowerCase().startsWith("http")
                || TextUtils.equals(iconPath, "null")) {
            iconPath = getIconFilePath(context, entry.packageName);
        }
        return iconPath;
    }

    //获取本地安装Icon路径
    public static String getIconFilePath(Context context, String pkgName) {
        // For package a.b the name is a.b.png inside getIconDir.
        return getIconDir(context) + pkgName + ".png";
    }

    //Icon文件夹路径
    private static String getIconDir(Context context) {
        // Under the data folder, so icons stay internal even when resources use external storage.
        return PathUtil.getDataPkgPath(context) + "game_res/3rd/icon/";
    }

    /**
     * Both arguments are ignored; only the static flag is returned.
     */
    public boolean isAvailable(Context context, String pkgName) {
        return available;
    }

    public AppEntry addPkgToCfg(GaltenorAppInfo appInfo, int abi, boolean isAbiAcc) {
        // is64Service defaults to true, so the entry gets level 1 and status 8.
        return addPkgToCfg(appInfo, abi, isAbiAcc, true);
    }

    /**
     * 添加新的包到app_list中，若存在则修改内容，不存在则添加。
     *
     * @param appInfo 应用程序条目。
     * @return 添加的条目，失败时为 null
     */
    public AppEntry addPkgToCfg(GaltenorAppInfo appInfo, int abi, boolean isAbiAcc, boolean is64Service) {
        // The path must point at an APK that GSUtil can parse; otherwise null is returned before
        // anything is stored.
        String jarPath = appInfo.getPath();
        AppEntry entry = null;
        try{
            // The package name, version name and code all come from the APK file, not from
            // appInfo.
            PackageInfo pkgInfo = GSUtil.getPackageInfoFromApk(context, jarPath);
            if (pkgInfo == null) {
                Log.d("VersionManager",String.format("VersionManager/addPkgToCfg:thread(%s) pkgInfo is null",Thread.currentThread().getName()));
                return null;
            }
            String name = appInfo.getAppName();
            String pkg = pkgInfo.packageName;
            String version = pkgInfo.versionName;
            int versionCode = pkgInfo.versionCode;

            //添加version信息放入保存
            AppVersionBean appVersionBean = new AppVersionBean();
            appVersionBean.pkgName = appInfo.getAppPackageName();
            appVersionBean.versionName = version;
            appVersionBean.versionCode = versionCode;
            LogUtil2.d("VersionManager", "addPkgToCfg appVersionBean: "+appVersionBean);
            // The version record is inserted before the entry is built, so it is kept even if a
            // later step fails.
            AppVersionNameDbUtil.getInstance().insertItem(context, appVersionBean);

            int gameLevel;
            // The 64-bit service path forces game level 1 and download status 8. Otherwise the
            // game type must parse as an integer, or the exception below is printed and the method
            // returns.
            if (is64Service) {
                // Level 1 on the 64-bit service path, whatever appInfo's game type is.
                gameLevel = 1;
            } else {
                String level = appInfo.getGameType();
                gameLevel = Integer.valueOf(level);
            }
            LogUtil2.d("VersionManager", "addPkgToCfg gameType: " + gameLevel);

            // The id is the hash of name plus package, as a decimal string, so it may be negative.
            entry = new AppEntry("" + ((name + pkg).hashCode()), version,
                    "0", name, pkg, gameLevel, 1, 0, 1);
            // The version code is stored as text.
            entry.versionCode = versionCode + "";
            int accDownloadStatus;
            if (is64Service) {
                accDownloadStatus = 8;
            } else {
                accDownloadStatus = appInfo.getDownloadStatus();
            }
            entry.downloadStatus = accDownloadStatus;
            // The icon path comes from getIconPath, which gives the local icon file when the entry
            // has no usable path.
            entry.iconPath = getIconPath(entry);
            entry.downloadUrl = "";
            entry.md5 = "";
            entry.description = "";
            entry.runCount = 0;
            entry.installed = false;
            entry.fileSize = "0";
            entry.lastModified = 0;
            entry.path = jarPath;

            entry.sortIndex = 0;
            entry.progress = 0;

            entry.accelerated = false;
            entry.patchUrl = "";
            entry.patchMd5 = "";
            entry.flag = 1;
            entry.gcid = "1";
            entry.extra = null;
            entry.abi = abi;
            entry.downloadSource = appInfo.downloadSource;
            entry.mainObb = appInfo.getMainObb();
            entry.patchObb = appInfo.getPatchObb();

            entry.lastInstallFromGp = appInfo.last_install_from_gp;
            entry.haveGpConfirmed = appInfo.haveGpConfirmed;

            // The lookup uses the package name read from the APK, while the version record above
            // used appInfo's package name.
            GaltenorAppInfo existsGaltenorInfo = AppRepository.getInstance(context).getAppByPackage(pkg);
            boolean existsInAppList = existsGaltenorInfo != null;

            Log.d("VersionManager",String.format("VersionManager/addPkgToCfg:thread(%s) existsInAppList(%s)",Thread.currentThread().getName(),existsInAppList));
            // For a package already in the repository, the stored apkFrom, white flag and button
            // visibility are kept. Game id, update time and serverVc come from appInfo only where
            // the stored value is empty or zero.
            if (existsInAppList) {//存在，需要记录原始值
                entry.apkFrom = existsGaltenorInfo.apkFrom;
                entry.isWhite = existsGaltenorInfo.isWhite;
                entry.downloadButtonVisible = existsGaltenorInfo.downloadButtonVisible;

                // Game id and update time are filled from appInfo only when the stored value is
                // empty and the new one is not.
                if (TextUtils.isEmpty(existsGaltenorInfo.datafinder_game_id) && !TextUtils.isEmpty(appInfo.datafinder_game_id)) {
                    entry.datafinderGameId = appInfo.datafinder_game_id;
                }

                if (TextUtils.isEmpty(existsGaltenorInfo.appUpdateTime) && !TextUtils.isEmpty(appInfo.appUpdateTime)) {
                    entry.appUpdateTime = appInfo.appUpdateTime;
                }

                if (existsGaltenorInfo.serverVc == 0) {
                    entry.serverVc = appInfo.serverVc;
                }

                // maxShowTimes is always taken from appInfo for a known package.
                entry.maxShowTimes = appInfo.maxShowTimes;
            }

            if (existsInAppList) {//存在，只用更新
                // A known package is written through saveAppEntry, that is
                // AppRepository.updateAppBean; abi is only logged there.
                saveAppEntry(abi, entry, pkg);
            } else {//不存在，需要新增
                // For a new package these fields are assigned before addToAppListFile is called.
                entry.datafinderGameId = appInfo.datafinder_game_id;
                entry.appUpdateTime = appInfo.appUpdateTime;
                entry.serverVc = appInfo.serverVc;
                // A new package goes in through AppRepository.addGameDetail.
                addToAppListFile(entry);
            }

        } catch (Exception e) {
            // Any exception is printed and the entry built so far, possibly null, is returned; it
            // may not have been stored.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return entry;
    }

    /**
     * 添加本地应用到更新文件
     *
     * @param pkg        应用包名
     * @return
     */
    public AppEntry addLocalPkgDefault(String pkg, int abi) {
        // Defaults to status 8, online 1 and install source 0.
        return addLocalPkg(pkg, abi, 8);
    }

    /**
     * 添加本地应用到更新文件
     *
     * @param pkg        应用包名
     * @param downStatus 下载状态
     * @return
     */
    public AppEntry addLocalPkg(String pkg, int abi, int downStatus) {
        // online is set to 1.
        return addLocalPkgWithInstall(pkg, abi, downStatus, 1);
    }

    /**
     * 添加本地应用到更新文件
     *
     * @param pkg        应用包名
     * @param downStatus 下载状态
     * @param online     写入 online 的值
     * @return
     */
    public AppEntry addLocalPkgWithInstall(String pkg, int abi, int downStatus, int online) {
        // The install source is 0.
        return addLocalPkgToCfg(pkg, abi, downStatus,
                online, 0);
    }

    /**
     * 添加本地应用到更新文件
     *
     * @param pkg        应用包名
     * @param downStatus 下载状态
     * @param local      写入 online 的值
     * @param install    安装来源
     * @return 添加的条目，失败时为 null
     */
    public AppEntry addLocalPkgToCfg(String pkg, int abi, int downStatus, int local, int install) {
        String jarPath;
        AppEntry entry = null;
        try{
            // When the instance flag is off, the path comes from the installed split APK.
            // Otherwise getJarPath is used.
            if (!isAvailable(context, pkg)) {
                // The split APK path comes from GameUtil for the installed package.
                jarPath = GameUtil.getIntance().getInstalledSplitApkPath(pkg);
            } else {
                jarPath = getJarPath(pkg);
            }
            PackageManager pm = context.getPackageManager();
            // Package info comes from PackageManagerHelper's native lookup. An app not found there
            // gives null, and the method returns null without storing anything.
            PackageInfo packageInfo = PackageManagerHelper.getInstance(context).getNativePackageInfo(pkg, 0);
            if (packageInfo != null) {
                // The label is the name shown on the device, which feeds the id hash below.
                String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                String packageName = packageInfo.packageName;
                String version = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;


                //安装时保存version信息
                AppVersionBean appVersionBean = new AppVersionBean();
                appVersionBean.pkgName = pkg;
                appVersionBean.versionName = version;
                appVersionBean.versionCode = versionCode;
                LogUtil2.d("VersionManager", "addLocalPkgToCfg appVersionBean: " + appVersionBean);
                AppVersionNameDbUtil.getInstance().insertItem(context, appVersionBean);

                // The icon is loaded now but saved only for a package the repository does not know
                // yet.
                Drawable iconBitmap = packageInfo.applicationInfo.loadIcon(pm);
                // Locally imported apps always get game type 5.
                entry = new AppEntry("" + ((name + packageName).hashCode()), version,
                        "0", name, packageName, 5, 1, 0, 1);
                // As in addPkgToCfg, the version code is stored as text.
                entry.versionCode = versionCode + "";
                entry.iconData = null;
                entry.downloadStatus = downStatus;
                entry.iconPath = getIconPath(entry);
                entry.downloadUrl = "";
                entry.md5 = "";
                entry.description = "";
                entry.runCount = 0;
                entry.installed = false;
                entry.fileSize = "0";
                entry.lastModified = 0;
                // The path chosen at the top, split APK or jar, is what the entry points to.
                entry.path = jarPath;

                entry.sortIndex = 0;
                entry.progress = 0;

                entry.accelerated = false;
                entry.patchUrl = "";
                entry.patchMd5 = "";
                entry.flag = 1;
                entry.gcid = "1";
                entry.extra = null;
                entry.abi = abi;
                entry.mainObb = "";
                entry.patchObb = "";
                entry.downloadSource = "guideImport";
                entry.online = local;
                entry.installFrom = install;
                // nativeFlag is set only when GameTypeHelper marks the package; otherwise it keeps
                // its default.
                if (GameTypeHelper.getInstance().isNativeFlag16384(packageName)) {
                    entry.nativeFlag = 1;
                }
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(context).getAppByPackage(packageName);
                // A known package has its repository record updated and is returned without
                // writing the app list file.
                if (galtenorAppInfo != null) {
                    galtenorAppInfo.setAppName(entry.appName);
                    galtenorAppInfo.setGameType(String.valueOf(5));
                    galtenorAppInfo.setIconPath(entry.iconPath);
                    galtenorAppInfo.setPath(entry.path);
                    galtenorAppInfo.setVersionCode(versionCode);
                    galtenorAppInfo.setOnline(local);
                    galtenorAppInfo.setDownloadStatus(downStatus);
                    galtenorAppInfo.setInstallFrom(install);
                    // Records the host app's own version code at the time of this import.
                    galtenorAppInfo.setWhenInstalledOpVc(GameUtil.getApkVersionCode(context));
                    galtenorAppInfo.downloadSource = "guideImport";
                    AppRepository.getInstance(context).updateApp(galtenorAppInfo);
                    entry.apkFrom = galtenorAppInfo.apkFrom;
                    entry.isWhite = galtenorAppInfo.isWhite;
                    entry.downloadButtonVisible = galtenorAppInfo.downloadButtonVisible;

                    entry.lastInstallFromGp = galtenorAppInfo.last_install_from_gp;
                    entry.haveGpConfirmed = galtenorAppInfo.haveGpConfirmed;
                    return entry;
                } else {
                    //库中没有该app时保存图标并加入列表文件
                    if(iconBitmap != null) {
                        // The icon is saved to entry.iconPath before the entry is added to the
                        // list file.
                        AddGameUtil.saveDrawableToFile(iconBitmap, entry.iconPath);
                    }
                    // The entry goes to AppRepository.addGameDetail after the icon file exists.
                    addToAppListFile(entry);
                    return entry;
                }
            }
        } catch (Exception e) {
            // On an exception the entry built so far is returned, possibly null.
            try {
                e.printStackTrace();
                return entry;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Reached only when the package info was null.
        return null;

    }

    private void saveAppEntry(int abi, AppEntry entry, String packageName) {
        Log.d("VersionManager",String.format("VersionManager/editAppListToFile:thread(%s) uid(%s) packageName(%s)",Thread.currentThread().getName(),abi,packageName));
        // All stored fields come from the entry, replacing the bean held for this package.
        AppRepository.getInstance(context).updateAppBean(entry);//更新bean赋值
    }

    /**
     * Reads the list through this app's own ":OuterDateProvider" content provider. An empty list
     * is returned on error or a null bundle. It may be null if the bundle lacks "applicationList".
     */
    public static ArrayList<ApplicationInfo> queryApplicationList(Context context) {
        ArrayList<ApplicationInfo> applicationList = new ArrayList<>();
        try {
            Bundle bundle = new Bundle();
            String pkgName = context.getPackageName();
            // Same authority pattern as getInstalledApps, a.b:OuterDateProvider for package a.b.
            Uri uri = new Uri.Builder().scheme("content").authority(pkgName + ":OuterDateProvider").build();
            Bundle b = context.getContentResolver().call(uri, "method_read_applist", null, bundle);
            if (b != null) {
                // The bundle's class loader is not set here, unlike getInstalledApps.
                applicationList = b.getParcelableArrayList("applicationList");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return applicationList;
    }

    /**
     * A static flag makes a concurrent or repeated call return -1 while a report is running. The
     * flag is cleared only just before the request result is returned.
     */
    public int reportAppList(String pkglist, Context context, Boolean forUpdate) {
        if (initialized == true) {
            return -1;
        }
        // Set before any work, and cleared on every return below, including the two early -1
        // returns.
        initialized = true;
        boolean increase = false;
        // A null or empty pkglist switches to collecting the installed apps. The request then
        // carries increase=1, and success sets listReported.
        if (pkglist == null || pkglist.length() == 0) {
            increase = true;
        }
        List<ApplicationInfo> applicationInfos = null;
        StringBuilder pkgList = new StringBuilder();
        if (increase) {
            try {
                // forUpdate is unboxed here, so a null value throws. The catch below leaves
                // applicationInfos null, and the method returns -1.
                if(forUpdate.booleanValue()){
                	NativeAppRepository nar = NativeAppRepository.getInstance(context);
                	// forUpdate true reads local applications through NativeAppRepository; false
                	// asks the provider through queryApplicationList.
                	applicationInfos = nar.getLocalApplications(context, true);
                } else	applicationInfos =
                        queryApplicationList(context);
            } catch (Exception e) {
            }
            // No apps to report returns -1 and releases the guard.
            if (applicationInfos == null || applicationInfos.size() == 0) {
                initialized = false;
                return -1;
            }
            int count = 0;
            for (int i = 0; applicationInfos != null && i < applicationInfos.size(); i++) {
                ApplicationInfo appInfo = applicationInfos.get(i);
                if (appInfo == null) {
                    continue;
                }

                // The split-APK path is looked up for every app, system or not.
                String split_apk_in_data_path = GameUtil.getIntance().getInstalledSplitApkPath(applicationInfos.get(i).packageName);

                // FLAG_SYSTEM marks apps shipped with the system image.
                boolean isSystemApp = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean hasSplitApkInDataDir = split_apk_in_data_path != null && split_apk_in_data_path.startsWith("/data/app");

                // This keeps non-system apps, plus system apps whose split APK path starts with
                // /data/app. All other system apps are skipped and are not counted.
                if (!isSystemApp || hasSplitApkInDataDir) {
                    count++;
                } else {
                    continue;
                }
                // count only rises for kept apps, so ';' goes before every kept name except the
                // first. Two kept apps a and b give "a;b", with no leading ';' even when system
                // apps come first.
                if (count != 1) {
                    pkgList.append(";");
                }
                pkgList.append(applicationInfos.get(i).packageName);
            }
        } else {
            pkgList.append(pkglist);
        }

        // Also covers a caller passing text that became empty, and a run where every app was
        // filtered out.
        if (pkgList.length() == 0) {
            initialized = false;
            return -1;
        }
        GameUtil u = GameUtil.getIntance();
        String domain = GameUtil.getSpareDomain(context);
        // The spare domain is used when one is set; otherwise a fixed host is used.
        String protocol = (domain != null && domain.length() > 0) ? "http://folder." + domain + "/localinstall.php" : "http://api.vendor.example/localinstall.php";
        StringBuilder urlBuilder = new StringBuilder(protocol);
        urlBuilder.append("?" + "sdkver=" + GameUtil.getOtaVersion(context));
        urlBuilder.append("&" + "compver=" + getCompVersion());
        urlBuilder.append("&" + "mainver=" + u.getCurrentMainVersion());
        urlBuilder.append("&" + "vc=" + GameUtil.getApkVersionCode(context));
        urlBuilder.append("&" + "vn=" + GameUtil.getApkVersionName(context));
        urlBuilder.append("&" + "chid=" + GameUtil.getApkMainChannelDefault(context));
        urlBuilder.append("&" + "subchid=" + GameUtil.getApkSubChannelDefault(context));
        urlBuilder.append("&" + "fv=" + "1");
        // increase tells the server whether pl is the collected device list (1) or the caller's
        // list (0).
        urlBuilder.append("&" + "increase=" + (increase == true ? "1" : "0"));
        // getUid may start a background fetch and return null, in which case uid is left out.
        String strUid = getUid();
        if (strUid != null) {
            urlBuilder.append("&" + "uid=" + strUid);
        }
        urlBuilder.append("&" + "type=" + u.getPlatformType(context));
        urlBuilder.append("&" + "pkg=" + context.getPackageName());
        urlBuilder.append("&" + "api=" + Build.VERSION.SDK_INT);
        urlBuilder.append("&" + "release=" + Build.VERSION.RELEASE);
        // Language and country come from the default Locale, for example en and US.
        urlBuilder.append("&language=" + Locale.getDefault().getLanguage());
        urlBuilder.append("&country=" + Locale.getDefault().getCountry());
        // URLEncoder turns spaces into '+', and these are rewritten to %20. An exception in this
        // block drops that field and every later field in it, but the request is still sent.
        try {
            urlBuilder.append("&" + "abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {

        }
        // pl carries the names joined by ';' and is appended without encoding.
        urlBuilder.append("&" + "pl=" + pkgList.toString());
        int result = -1;
        try {
            // Any non-empty body counts as success. The body content is not checked.
            String content = NetUtils.getString(urlBuilder.toString(), 24000, 12000);
            if (!StringUtils.isEmpty(content)) {
                Log.d("VersionManager", "AppList OK");
                if (increase) {
                    // MODE_MULTI_PROCESS exists only from API 11, so older systems fall back to
                    // MODE_PRIVATE. The same choice is made for every "appsConfig" read in this
                    // class.
                    SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                    settings.edit().putBoolean("listReported", true).commit();
                }
                result = 0;
            }
        } catch (Exception e) {
            Log.d("VersionManager", "reportAppList e="+e);
            e.printStackTrace();
        }
        // Cleared after the request, so a second call during the network wait returns -1 at once.
        initialized = false;
        return result;
    }
    /**
     * This does nothing when context is unset or "vt_pkg" is missing. Each listed name is matched
     * against every known app.
     */
    public void cleanListedApps() {
        if (context == null) return;
        // Reads the ';'-separated vt_pkg value; missing means nothing to do.
        SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        String pkgList = settings.getString("vt_pkg", null);
        if (pkgList == null) return;
        String[] strpkgs = pkgList.split(";");
        if (strpkgs == null) return;

        // The known apps come from InitialData; an empty list makes this a no-op.
        ArrayList<GaltenorAppInfo> listAppInfo = InitialData.getInstance(context).getAppInfos();
        GameLibManager gm = GameLibManager.getInstance();
        if (listAppInfo.size() > 0) {
            for (int i = 0; i < strpkgs.length; i++) {
                // Empty pieces are skipped, for example the middle piece of "a;;b". split already
                // drops trailing empty pieces.
                if (strpkgs[i].length() > 0) {
                    for (GaltenorAppInfo appInfo : listAppInfo) {
                        // Matching uses plain substring containment. A listed "com.a" also matches
                        // "com.a.b" and "x.com.a".
                        if (appInfo.getAppPackageName().contains(strpkgs[i])) {
                            // Each match is added to GameLibManager with 0, the package name, the
                            // constant shown and false. A package that matches several listed
                            // pieces is added once per piece.
                            gm.addEntry(0, appInfo.getAppPackageName(), 1048576L, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * This returns true when pkg contains any non-empty piece of the ';'-separated "vt_pkg" value.
     * A null context, a null pkg or a missing value all give false.
     */
    public boolean isInPkgList(String pkg) {
        if (context == null || pkg == null) {
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
        // Example: vt_pkg "com.a;;x" with pkg "com.a.b" returns true through the piece "com.a".
        String pkgList = settings.getString("vt_pkg", null);
        if (pkgList == null) return false;
        String[] strpkgs = pkgList.split(";");
        if (strpkgs == null) return false;

        for (int i = 0; i < strpkgs.length; i++) {
            if (strpkgs[i].length() > 0) {
                // Containment, not equality, as in cleanListedApps.
                if (pkg.contains(strpkgs[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This reads the context field, and context.getPackageName() is called outside the try, so
     * context has to be set before this call.
     */
    public int queryConfigAddr() {
        GameUtil u = GameUtil.getIntance();
        // A separate request to the shareaddr.php script on the SDK host.
        StringBuilder urlBuilder = new StringBuilder(ServerUrls.sdkHttpHost + "shareaddr.php");
        urlBuilder.append("?" + "sdkver=" + GameUtil.getOtaVersion(context));
        urlBuilder.append("&" + "compver=" + getCompVersion());
        urlBuilder.append("&" + "mainver=" + u.getCurrentMainVersion());
        urlBuilder.append("&" + "chid=" + GameUtil.getApkMainChannelDefault(context));
        urlBuilder.append("&" + "subchid=" + GameUtil.getApkSubChannelDefault(context));
        urlBuilder.append("&" + "type=" + u.getPlatformType(context));
        // The package name is appended without encoding, like the version fields.
        urlBuilder.append("&" + "pkg=" + context.getPackageName());
        urlBuilder.append("&" + "api=" + Build.VERSION.SDK_INT);
        urlBuilder.append("&" + "release=" + Build.VERSION.RELEASE);
        urlBuilder.append("&language=" + Locale.getDefault().getLanguage());
        urlBuilder.append("&country=" + Locale.getDefault().getCountry());
        try {
            urlBuilder.append("&" + "abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlBuilder.append("&" + "product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));
        } catch (Exception e) {

        }
        try {
            // Same timeout arguments as the other update requests.
            String content = NetUtils.getString(urlBuilder.toString(), 24000, 12000);
            if (!TextUtils.isEmpty(content)) {
                if (content == null) content = "";
                ByteArrayInputStream bais = (content == null || "".equals(content.trim())) ? null : new ByteArrayInputStream(content.getBytes());
                // 初始化xml解析
                XmlPullParser parse = Xml.newPullParser();
                parse.setInput(bais, "UTF-8");
                int eventCode = parse.getEventType();
                // All values go into appsConfig with the same mode rule used elsewhere.
                SharedPreferences settings = context.getSharedPreferences("appsConfig", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
                while (eventCode != XmlPullParser.END_DOCUMENT) {
                    switch (eventCode) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String tagName = parse.getName();
                            // "ai" is matched ignoring case, and the other tags are matched
                            // exactly. Missing attributes are stored as "".
                            if ("ai".equalsIgnoreCase(tagName)) {
                                String addr = parse.getAttributeValue(null, "addr");
                                // Each value is committed on its own, so values parsed before an
                                // exception stay saved even though -1 is returned.
                                settings.edit().putString("addr", addr == null ? "" : addr).commit();
                                String tel = parse.getAttributeValue(null, "tel");
                                settings.edit().putString("tel", tel == null ? "" : tel).commit();
                                String groupNum = parse.getAttributeValue(null, "qg");
                                settings.edit().putString("qg", groupNum == null ? "" : groupNum).commit();
                                String groupKey = parse.getAttributeValue(null, "qgk");
                                settings.edit().putString("qgk", groupKey == null ? "" : groupKey).commit();
                            } else if ("bug".equals(tagName)) {
                                // The bug and vip tags store their group number and key under
                                // their own per-tag keys.
                                String groupNum = parse.getAttributeValue(null, "qg");
                                settings.edit().putString("qq_group_num_bug", groupNum == null ? "" : groupNum).commit();
                                String groupKey = parse.getAttributeValue(null, "qgk");
                                settings.edit().putString("qq_group_key_bug", groupKey == null ? "" : groupKey).commit();
                            } else if ("vip".equals(tagName)) {
                                String groupNum = parse.getAttributeValue(null, "qg");
                                settings.edit().putString("qq_group_num_vip", groupNum == null ? "" : groupNum).commit();
                                String groupKey = parse.getAttributeValue(null, "qgk");
                                settings.edit().putString("qq_group_key_vip", groupKey == null ? "" : groupKey).commit();
                            } else if ("app".equals(tagName)) {
                                // Per-app group settings use keys that end with the package name.
                                String pkgName = parse.getAttributeValue(null, "package");
                                if (pkgName != null) {
                                    String groupNum = parse.getAttributeValue(null, "qg");
                                    // Per-app keys carry the package name as a suffix. Entries
                                    // without a package attribute are ignored.
                                    settings.edit().putString("qq_group_num_app_" + pkgName, groupNum == null ? "" : groupNum).commit();
                                    String groupKey = parse.getAttributeValue(null, "qgk");
                                    settings.edit().putString("qq_group_key_app_" + pkgName, groupKey == null ? "" : groupKey).commit();
                                }
                            }
                            break;
                    }
                    eventCode = parse.next();
                }
                bais.close();
                // 0 means the whole document was parsed. Network failures, empty bodies and parse
                // errors all end at -1.
                return 0;
            }
        } catch (Exception e) {
            Log.d("VersionManager", "queryConfigAddr e="+e);
            e.printStackTrace();
        }
        return -1;
    }

    public String getAppListFileName(int type) {
        String file;
        // A positive type is appended to the name, so 3 gives "app_list3.config". Zero or a
        // negative type gives "app_list.config".
        if (type > 0) {
            file = "app_list" + type;
        } else {
            file = "app_list";
        }
        file += ".config";
        return file;
    }

    public String getAppListConfigPath(int versionType) {
        // Example: versionType 0 gives <root>game_res/3rd/config/app_list.config under
        // getResRootPath.
        String fileName = getAppListFileName(versionType);
        return getResRootPath() + "game_res/3rd/config/" + fileName;
    }

    /**
     * Jar paths are built from getDefaultResDir, while config paths use getResRootPath.
     */
    public String getJarPath(String frm) {
        // Example: frm abc gives <default res dir>game_res/3rd/jar/abc.jar.
        return getDefaultResDir() + "game_res/3rd/jar/" + frm + ".jar";
    }

    /**
     * 将app信息缓存到cache_list中
     */
    public void addCacheAppInfo(String appInfo) {
        // The cache list lives in the data folder, like app_list.
        String cachefilePath = getResRootPath() + "game_res/3rd/config/cache_list.config";
        File cachefile = new File(cachefilePath);
        StringBuilder contentSb = new StringBuilder();
        // This only runs when cache_list.config already exists. Otherwise appInfo is neither
        // stored nor saved.
        if(cachefile.exists()) {
            try {
                InputStreamReader inputReader = new InputStreamReader(new FileInputStream(cachefile), "UTF-8");
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null) {
                    // readLine drops line breaks, so the rewritten file is one line of the old
                    // content joined together.
                    contentSb.append(line);
                }
                inputReader.close();
            } catch (Exception e) {
                Log.d("VersionManager", "addCacheAppInfo: Exception");
                e.printStackTrace();
            }
            // An empty or unreadable file is rebuilt as a fresh listpack root that holds only
            // appInfo.
            if (contentSb.length() == 0) {
                contentSb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\">");
                contentSb.append(appInfo);
                contentSb.append("</listpack>");
            } else {
                // The match key is the text of appInfo from `<glist glib="` up to `gver="`. For
                // example, `<glist glib="x" gid="7" gver="2"/>` gives the key `<glist glib="x"
                // gid="7" `. Every cached entry that starts with that text is removed up to its
                // "/>", so each glib/gid keeps one entry.
                int indexHead = appInfo.indexOf("<glist glib=\"");
                int indexTail = appInfo.indexOf("gver=\"");
                if (indexHead >= 0 && indexTail > indexHead) {
                    String subStr = appInfo.substring(indexHead, indexTail);
                    // start is searched from the beginning again after each delete, since deleting
                    // shifts later offsets.
                    int start = contentSb.indexOf(subStr);
                    while (start >= 0) {
                        int end = contentSb.indexOf("/>", start) + 2;
                        if (end > 0 && end > start) {
                            Log.v("VersionManager", contentSb.substring(start, end));
                            contentSb.delete(start, end);
                            start = contentSb.indexOf(subStr);
                        } else {
                            break;
                        }
                    }
                }
                // The new entry goes right after the last "/>". If there is none, it goes before
                // the last "</", which is the root's closing tag. If neither is found, it goes at
                // offset 0.
                int index = 0;
                if (contentSb.lastIndexOf("/>") >= 0) {
                    index = contentSb.lastIndexOf("/>") + 2;
                } else if (contentSb.lastIndexOf("</") >= 0) {
                    index = contentSb.lastIndexOf("</");
                }
                // The inserted text is appInfo as given, with no escaping or validation.
                contentSb.insert(index, appInfo);

            }
            // The content is written to a .tmp file first and then renamed over the cache file, so
            // an interrupted write leaves the old file in place. Parent directories are created
            // only when the .tmp file does not exist yet.
            File cachefile1 = new File(cachefilePath + ".tmp");
            try {
                if (!cachefile1.exists()) {
                    cachefile1.getParentFile().mkdirs();
                } else {
                    cachefile1.delete();
                }
                cachefile1.createNewFile();
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(cachefile1), "UTF-8");
                BufferedWriter bfWriter = new BufferedWriter(osw);
                bfWriter.write(contentSb.toString());
                bfWriter.close();
                File newFile = new File(cachefilePath + ".tmp");
                File oldFile = new File(cachefilePath);
                newFile.renameTo(oldFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The cache path is handed to AppListHelper whether or not the write above succeeded.
            AppListHelper.saveAppList(context, cachefilePath);
        }
    }

    /**
     * 编辑xml文件里的指定的app属性
     *
     * @param gid        应用组id
     * @param keyValues  需要更改的内容组成的Map
     * @param xmlFile    文件的路径
     * @param glib       条目id
     */
    public synchronized StringBuilder editAppListFileDetail2(String gid, String glib, Map<String, String> keyValues, String xmlFile) {
        // Null for any null argument, a missing file, or an entry found by neither gid nor glib;
        // nothing is written then.
        if (gid == null || glib == null || keyValues == null || xmlFile == null) {
            Log.d("VersionManager", "editAppListFileDetail() null args return");
            return null;
        }
        int indexHead = 0;
        int indexTail = 0;
        File listFile = new File(xmlFile);
        if (!listFile.exists()) {
            Log.d("VersionManager", "editAppListFileDetail() xmlFile not exist return");
            return null;
        }
        // The text arrives as one line, since readFile drops line breaks.
        String fileStr = readFile(xmlFile);
        // The entry is found by gid first. Failing that, the code takes the "/>" that follows
        // glib="..." and walks forward over "<glist" starts until one whose first "/>" is that
        // same end. This leaves indexHead at the start of the entry that holds glib.
        indexHead = fileStr.indexOf("<glist gid=\"" + gid + "\"");
        if (indexHead < 0) {
            int gListHead = fileStr.indexOf("glib=\"" + glib + "\"");
            if (gListHead < 0) {
                Log.d("VersionManager", "editAppListFileDetail() no such app in the list return");
                return null;
            }
            indexTail = fileStr.indexOf("/>", gListHead);
            indexHead = 0;
            // Example: entry A at 0 and entry B at 40, with glib inside B. indexTail is B's "/>".
            // From 0 the first "/>" is A's, so indexHead moves to the "<glist" at 40, whose first
            // "/>" matches, and the loop stops.
            while (indexHead >= 0 && indexHead < fileStr.length()) {
                int nextTail = fileStr.indexOf("/>", indexHead);
                /* 检查是否已经查找到想要查询的app条目*/
                if (nextTail == indexTail) {
                    break;
                } else {
                    indexHead++;
                    indexHead = fileStr.indexOf("<glist", indexHead);
                }
            }
        } else {
            indexTail = fileStr.indexOf("/>", indexHead);
        }
        Set<String> key = keyValues.keySet();
        StringBuilder currList = new StringBuilder(fileStr);
        for (String s : key) {
            // The key search has only a lower bound at indexHead and no upper bound at indexTail,
            // so a key that is absent from this entry matches the next entry after it that has the
            // key.
            int index = currList.indexOf(s + "=", indexHead);
            if (index < 0) {
                Log.d("VersionManager", "editAppListFileDetail() key" + s + "not exist return");
                continue;
            }
            int index2 = currList.indexOf("\"", index);
            int index3 = currList.indexOf("\"", index2 + 1);
            // Only the text between the first pair of quotes after key= is replaced. For example,
            // dstatus="1" becomes dstatus="2". The value is inserted as given, with no escaping.
            currList.delete(index2 + 1, index3);
            currList.insert(index2 + 1, keyValues.get(s));
            if (s != null && "dstatus".equals(s)) {
                String value = keyValues.get(s);
            }
        }
        // The whole file is rewritten with the edited text, and the same text is returned.
        updateConfigEntry(xmlFile, currList.toString());
        // The caller gets the same text that was written.
        return currList;
    }


    /**
     * 编辑xml文件里的指定的app属性
     *
     * @param gid        应用组id
     * @param keyValues  需要更改的内容组成的Map
     */
    public synchronized StringBuilder editAppListDetail2(String gid, String glib, Map<String, String> keyValues, StringBuilder currList) {
        // Nothing is read from or written to disk here; the caller writes the result.
        if (gid == null || glib == null || keyValues == null || currList == null) {
            LogUtil2.d("VersionManager", "editAppListDetail() null args return");
            return null;
        }
        int indexHead = 0;
        int indexTail = 0;
        String currListStr = currList.toString();
        indexHead = currListStr.indexOf("<glist gid=\"" + gid + "\"");
        if (indexHead < 0) {
            // A glib match is needed only when no entry starts with the gid text.
            int gListHead = currListStr.indexOf("glib=\"" + glib + "\"");
            if (gListHead < 0) {
                LogUtil2.d("VersionManager", "editAppListDetail() no such app in the list return");
                return null;
            }
            indexTail = currListStr.indexOf("/>", gListHead);
            indexHead = 0;
            while (indexHead >= 0 && indexHead < currListStr.length()) {
                int nextTail = currListStr.indexOf("/>", indexHead);
                /* 检查是否已经查找到想要查询的app条目*/
                if (nextTail == indexTail) {
                    break;
                } else {
                    indexHead++;
                    indexHead = currListStr.indexOf("<glist", indexHead);
                }
            }
        } else {
            indexTail = currListStr.indexOf("/>", indexHead);
        }
        Set<String> key = keyValues.keySet();
        LogUtil2.i("VersionManager", "editAppListDetail----indexHead: " + indexHead + " indexTail: " + indexTail + "--currList: " + currListStr);
        // Edits go to a new builder, so the currList passed in is left as it was.
        StringBuilder sb = new StringBuilder(currListStr);
        for (String s : key) {
            // The key is searched from indexHead onward, as in editAppListFileDetail2.
            int index = sb.indexOf(s + "=", indexHead);
            if (index < 0) {
                    // A key that is missing is inserted as key="value" just before the "/>" that
                    // follows glib="...". This happens even when the entry was found by gid.
                    int startIndex = sb.indexOf("glib=\"" + glib + "\"");
                    int lastInt = sb.indexOf("/>", startIndex);
                    if (lastInt >= 0) {
                        String str = s + "=\"" + keyValues.get(s) + "\" ";
                        sb.insert(lastInt, str);
                        LogUtil2.d("VersionManager", "editAppListDetail() key " + s + " not exist return startIndex: " + lastInt + " str: " + str);
                    } else {
                        Log.d("VersionManager", "edit not found key " + s);
                    }
                    continue;
            }
            // As in the file variant, only the first quoted value after key= is replaced.
            int index2 = sb.indexOf("\"", index);
            int index3 = sb.indexOf("\"", index2 + 1);
            sb.delete(index2 + 1, index3);
            sb.insert(index2 + 1, keyValues.get(s));
            LogUtil2.d("VersionManager", "editAppListDetail: -----index: " + index + " index2: " + index2 + " index3: " + index3+" key:"+s+" value: "+keyValues.get(s));
        }
        LogUtil2.d("VersionManager", "editAppListDetail ---sb: " + sb.substring(sb.lastIndexOf(gid)));
        // The caller owns the returned builder.
        return sb;
    }

    /**
     * This returns the text between the first two quotes after key=. For example, key "b" in
     * `a="1" b="2"` gives "2". The key is matched as plain text, so "lib" also matches inside
     * "glib=".
     */
    public String getAttributeValue(String line, String key){
        int effectivePVStartIndex = 0;
        // When the key is absent, indexOf gives -1, the quote search starts from 0, and the first
        // quoted value in the line comes back instead.
        int effectivePVEndIndex = line.indexOf("\"", line.indexOf(key + "=", effectivePVStartIndex));
        effectivePVStartIndex = effectivePVEndIndex + 1;
        effectivePVEndIndex = line.indexOf("\"", effectivePVStartIndex);

        return line.substring(effectivePVStartIndex, effectivePVEndIndex);
    }

    public synchronized void addToPayList(String gid, String orderno) {
        // Null arguments write nothing.
        if (gid == null || orderno == null) {
            return;
        }

        // Unlike the other lists, this file sits under getDefaultResDir, so it is on external
        // storage when that is mounted.
        final String filePath = getDefaultResDir() + "game_res" + "/" +
            "3rd" + "/" + "config" + "/" + "payinfo.config";
        String xml = readFile(filePath);
        boolean isNewFileWithEncode = false;
        // A missing or empty file starts from an empty listpack document.
        if (xml == null) {
            xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><listpack ver=\"1.0\"></listpack>";
            isNewFileWithEncode = true;
        } else {
            // readFile joins the Base64 lines, and decode does not need the line breaks, so the
            // stored text round-trips.
            xml = new String(Base64.decode(xml, Base64.DEFAULT));
        }
        StringBuilder stringBuilder = new StringBuilder(xml);
        int pos;
        if (isNewFileWithEncode) {
            pos = stringBuilder.lastIndexOf("</listpack>");
        } else {
            // New records go after the last "/>", or before the last closing tag when no record
            // exists yet.
            pos = stringBuilder.lastIndexOf("/>");
            if (pos >= 0) {
                pos += 2;
            } else {
                pos = stringBuilder.lastIndexOf("</");
            }
            Log.d("VersionManager", "addToPayListFile content = " + xml);
        }
        // Example: gid 7 and order 123 give <glist gid="7" orderno="123" />. Values are not
        // escaped.
        String coodInfo = "<glist gid=\"" + gid + "\" " + "orderno=\"" + orderno + "\" " + "/>";
        stringBuilder.insert(pos, coodInfo);
        // Base64.DEFAULT adds line breaks, which readFile drops again on the next read.
        String encode = new String(Base64.encode(stringBuilder.toString().getBytes(), Base64.DEFAULT));

        //先写入临时文件，再重命名为目标文件
        File fir = new File(filePath + ".tmp");
        try {
            if (!fir.exists()) {
                fir.getParentFile().mkdirs();
            } else {
                fir.delete();
            }
            fir.createNewFile();
            BufferedWriter bufferedWriter = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(fir), "UTF-8"));
            bufferedWriter.write(encode);//写入主体
            bufferedWriter.close();
            //文件重命名
            fir = new File(filePath + ".tmp");
            File newfir = new File(filePath);
            // The renameTo result is ignored, as in the other writers.
            fir.renameTo(newfir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildUserDevInfo(Context mContext, boolean needAdId) {
        final StringBuilder builder = new StringBuilder();
        try {
            // imei and aid are sent with empty values.
            builder.append("&imei=");
            builder.append("&aid=");
            // logined holds the VIP flag from UserInfoHelper, not a separate login check.
            boolean logined = false;
            if (mContext != null) {
                logined = UserInfoHelper.getInstance().isVip(mContext);
            }
            builder.append("&uid=" + getUid());
            String ridStr = "0";
            // A VIP user with no usable id is sent as rid -1, and a non-VIP user as 0.
            if (logined) {
                ridStr = UserInfoHelper.getInstance().getUserId(mContext);
                if ((TextUtils.isEmpty(ridStr) || TextUtils.equals(ridStr, "0")) && logined) {
                    ridStr = "-1";
                }
            }
            builder.append("&rid=" + ridStr);
            GameUtil gameUtil = GameUtil.getIntance();
            // cqid and uqid come from GameUtil's statistics ids.
            builder.append("&cqid=" + gameUtil.getStatisticsCqid(mContext));
            builder.append("&uqid=" + gameUtil.getStatisticsUqid(mContext));

            // abTest is the display style formatted by StyleCodeUtil.
            String styleCode = StyleCodeUtil.formatStyleCodeWithSuffix(DisplayStyleConfig.getDisplayStyle(mContext), false);
            builder.append("&abTest=" + styleCode);
        } catch (Exception e) {
            // An exception keeps the fields appended before it.
            Log.e("VersionManager", "getUserDevInfo: has exception = " + e.getMessage());
        }
        return builder.toString();
    }

    public void reportPushInfo(PushBean pushBean) {
        Log.e("VersionManager", "reportPushInfo: bean = " + pushBean);
        // Without a network nothing is built or sent.
        if (!ApkInfo.isNetworkAvailable(context)) {
            return;
        }
        JSONObject pushConfigJson = new JSONObject();
        try {
            pushConfigJson.put("sdkver", DualaidApkInfoUser.getOTAVersion(context));
            pushConfigJson.put("vc", DualaidApkInfoUser.getApkVersion(context));
            pushConfigJson.put("vn", DualaidApkInfoUser.getApkVersionName(context));
            pushConfigJson.put("compver", getCompVersion());
            pushConfigJson.put("mainver", DualaidApkInfoUser.getCurrentMainVersion(context));
            int chid = DualaidApkInfoUser.getApkMainCh(context);
            pushConfigJson.put("chid", chid);
            int subchid = DualaidApkInfoUser.getApkSubCh(context);
            pushConfigJson.put("subchid", subchid);
            // getUid may start a background fetch; a null uid leaves the field out.
            String uid = getUid();
            if (uid != null) {
                pushConfigJson.put("uid", uid);
            }
            pushConfigJson.put("type", DualaidApkInfoUser.getPlatformType(context));
            // A null IMEI is sent as "".
            String imei = ApkInfo.getImei(context);
            pushConfigJson.put("imei", imei == null ? "" : imei);
            pushConfigJson.put("imsi", "");
            pushConfigJson.put("aid", ApkInfo.getAndroidId(context));
            pushConfigJson.put("pkg", context.getPackageName());
            pushConfigJson.put("api", Build.VERSION.SDK_INT);
            pushConfigJson.put("release", Build.VERSION.RELEASE);
            GameUtil gameUtil = GameUtil.getIntance();
            // GameUtil gets the context right before uqid is read.
            gameUtil.initContext(context);
            pushConfigJson.put("uqid", gameUtil.getStatisticsUqid(context));

            // Push fields are added only when a bean is given.
            if (pushBean != null) {
                pushConfigJson.put("pushId", pushBean.getPushId());
                pushConfigJson.put("pushManufacturer", pushBean.getPushManufacturer());
                pushConfigJson.put("pushVersion", pushBean.getPushVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("VersionManager", "reportPushInfo: json = " + pushConfigJson.toString());
        // RequestEncoder encodes the JSON text before it is posted.
        final String json = RequestEncoder.encode(pushConfigJson.toString());
        Log.d("VersionManager", "reportPushInfo: json = " + json);
        final String pushUrl = "https://svc.service.example/opxspaceapi/push/pushid";

        Log.d("VersionManager", "reportPushInfo: url = " + pushUrl);
        // The request is started through ThreadPool.mainThread, and HttpUtil reports back through
        // the callback.
        ThreadPool.mainThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.getInstance().postRequest(pushUrl, json, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String responseValue) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseValue);
                            // Only a reply whose flag is 1 records the report time, in
                            // milliseconds, under push_config.
                            int flag = jsonObject.optInt("flag");
                            if (flag == 1) {
                                Log.d("VersionManager", "reportPushInfo onSuccess");
                                SharedPrefsHelper.open(VersionManager.this.context, "push_config")
                                    .putLong3("last_time_report_push_info", System.currentTimeMillis());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        Log.d("VersionManager", "reportPushInfo onFailed: " + msg);
                    }
                });
            }
        });
    }

    public void queryCacheConfig(Context context) {
        ResponseData responseData = new ResponseData();
        // The API info JSON from VipUtil is used as the request body.
        JSONObject jsonObject = VipUtil.getApiInfo(context);
        RequestData requestData = null;

        try {
            Gson gson = new Gson();
            // Gson maps that JSON to RequestData; a failure falls back to an empty RequestData
            // below.
            requestData = gson.fromJson(jsonObject.toString(), new TypeToken<RequestData>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("VersionManager", String.format("queryCacheConfigForSystemUpdate:thread(%s)", Thread.currentThread().getName()));
        }

        // A null body from Gson, for example on JSON null, is replaced the same way.
        if (requestData == null) {
            requestData = new RequestData();
        }

        try {
            String baseUrl = "https://api.service.example/";
            // Timeouts of 15000 are passed for both arguments, and execute blocks the calling
            // thread until the reply arrives.
            Call<ResponseData<AppCacheClearResult>> cacheConfig =
                    ApiManager.getInstance().createCustomApi(context, 15000L,
                            15000L, baseUrl).getAppCacheClear(requestData);
            retrofit2.Response<ResponseData<AppCacheClearResult>> res = cacheConfig.execute();
            Log.e("VersionManager", "queryCacheConfigForSystemUpdate response:" + res);
            if (res.isSuccessful()) {
                ResponseData<AppCacheClearResult> body = res.body();
                if (body != null) {
                    AppCacheClearResult config = body.data;
                    if (config != null) {
                        int newValue = config.getClearFlag();
                        int oldValue = SharedPrefsHelper.open(context, "global_config")
                                .getInt("app_cache_config_value", 0);
                        LogUtil2.d("VersionManager", "queryCacheConfigForSystemUpdate: newValue = "
                                + newValue + ", oldValue = " + oldValue);
                        // The clear flag is stored only when it differs from the saved value,
                        // which defaults to 0.
                        if (newValue != oldValue) {
                            SharedPrefsHelper.open(context, "global_config")
                                    .putInt2("app_cache_config_value", newValue);
                        }
                    }
                }
            } else {
                responseData.msg = res.message();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "queryCacheConfigForSystemUpdate:" + e.toString());
            responseData.msg = e.toString();
        }
    }

    public void pullAdConfigFromServer(Context context) {
        // Without a network the method returns before contacting the ad module.
        boolean networkConnected = ApkInfo.isNetworkAvailable(context);
        Log.d("VersionManager", "pullAdConfigFromServer: " + context + ", networkConnected = " + networkConnected);
        if (!networkConnected) {
            return;
        }
        try {
            // The ad module comes from AppJoint's service lookup.
            IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);
            String supportAdPlat = iAdModuleImpl.getSupportAdPlat();
            String support_ad_plat = StringCodec.encode(supportAdPlat);
            boolean isVip = UserInfoHelper.getInstance().isVip(context);
            Log.d("VersionManager", "pullAdConfigFromServer: supportAdPlat = " + supportAdPlat + ", \n" +
                    "support_ad_plat = " + support_ad_plat + " \n" +
                    "isVip = " + isVip);
            // userState is 1 for VIP users and 2 otherwise.
            int userState = isVip ? 1 : 2;
            String baseUrl = "https://ad.service.example/";
            Call<ResponseBody> adInfo = ApiManager.getInstance()
                    .createCustomApi(context, 15000L, 15000L, baseUrl)
                    .getAdInfo(support_ad_plat, 1, userState, 1);
            retrofit2.Response<ResponseBody> response = adInfo.execute();
            LogUtil2.d("VersionManager", "pullAdConfigFromServer response: " + response);

            // The body is read before the success check, so it is logged either way.
            String body = response.body().string();
            LogUtil2.d("VersionManager", "pullAdConfigFromServer: body = " + body);
            if (response.isSuccessful()) {
                JSONObject jsonObject = new JSONObject(body);
                // optString gives "" for a missing field, never null, so "" is passed on as the
                // config.
                String adConfig = jsonObject.optString("data");
                if (adConfig != null) {
                    iAdModuleImpl.updateAdConfig(context, adConfig);
                }
            } else {
                Log.e("VersionManager", "pullAdConfigFromServer: failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "pullAdConfigFromServer:" + e.toString());
        }
    }

    public void pullAdFrequencyConfig(Context context) {
        IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);

        // Defaults to now when no ad module is available.
        long newUserFirstTime = System.currentTimeMillis(); //新用户时间
        if (iAdModuleImpl != null) {
            newUserFirstTime = iAdModuleImpl.getNewUserFirstTime(context);
        }
        boolean vip = UserInfoHelper.getInstance().isVip(context);
        // Same VIP mapping as pullAdConfigFromServer.
        int userState = vip ? 1 : 2;
        String baseUrl = "https://api.service.example/";
        // The numeric arguments are passed as shown, with both timeouts at 15000.
        Call<ResponseData<AdPubBean>> adFrequencyConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L,
                        15 * 1000L, baseUrl)
                .reportAdPubCount(newUserFirstTime, 20240515, userState);
        Log.d("VersionManager", "pullAdFrequencyConfig: url = " + adFrequencyConfig.request().url().toString());
        try {
            // enqueue runs the call asynchronously, so this method returns before the reply.
            adFrequencyConfig.enqueue(new Callback<ResponseData<AdPubBean>>() {
                @Override
                public void onResponse(Call<ResponseData<AdPubBean>> call, retrofit2.Response<ResponseData<AdPubBean>> response) {
                    ResponseData<AdPubBean> body = response.body();
                    if (body == null) {
                        return;
                    }
                    LogUtil2.d("VersionManager", "pullAdFrequencyConfig onResponse: " + body.data);
                    Gson gson = new Gson();
                    // The time, shake and show parts of the data are each stored as their own JSON
                    // string.
                    String dataJson = gson.toJson(body.data.getTime());
                    AdConfig.updateAdTimeConfig(context, dataJson);

                    String shakeJson = gson.toJson(body.data.getShake());
                    LogUtil2.d("VersionManager", "onResponse: toJson=$toJson");
                    // Called on the implementing class, not on the service instance.
                    IAdModuleImpl.updateAdShakeConfig(context, shakeJson);


                    String toJson = gson.toJson(body.data.getShow());
                    LogUtil2.d("VersionManager", "onResponse: show =" + toJson);
                    // The show part goes to AdConfig as its own setting.
                    AdConfig.updateAdShowDayConfig(context, toJson);

                }

                @Override
                public void onFailure(Call<ResponseData<AdPubBean>> call, Throwable t) {
                    Log.d("VersionManager", "pullAdFrequencyConfig onFailure: " + t.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void pullAutoPubCnt(Context context) {
        String baseUrl = "https://api.service.example/";
        Call<ResponseBody> autoPubCnt = ApiManager.getInstance()
                .createCustomApi(context, 15000L, 15000L, baseUrl)
                .getAutoPubCount();
        Log.d("VersionManager", "pullAutoPubCnt: autoPubCnt: " + autoPubCnt);
        // Asynchronous; the reply is handled in the callbacks.
        autoPubCnt.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                if (response != null && response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is read into a string first.
                        String string = response.body().string();
                        LogUtil2.d("VersionManager", "pullAutoPubCnt onResponse: body = " + string);
                        if (!TextUtils.isEmpty(string)) {
                            JSONObject jsonObject = new JSONObject(string);
                            JSONObject data = jsonObject.optJSONObject("data");
                            if(data != null){
                                // Only the data object is stored, as its JSON text.
                                SpManager.putString2(context, "ad_client_config", "ad_client_config", data.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("VersionManager", "pullAutoPubCnt onFailure: " + (null != t ? t.getMessage() : null));
            }
        });
    }

    public void pullAdAppIdConfig(Context context) {
        String baseUrl = "https://api.service.example/";
        Call<ResponseData<JsonObject>> adAppIdConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L, 15 * 1000L, baseUrl)
                .getAdAppIdList();
        Log.d("VersionManager", "pullAdAppIdConfig: " + adAppIdConfig.request().url().toString());
        // Asynchronous; a null body is ignored.
        adAppIdConfig.enqueue(new Callback<ResponseData<JsonObject>>() {
            @Override
            public void onResponse(Call<ResponseData<JsonObject>> call, retrofit2.Response<ResponseData<JsonObject>> response) {
                ResponseData<JsonObject> body = response.body();
                if (body == null) {
                    return;
                }
                LogUtil2.d("VersionManager", "pullAdAppIdConfig onResponse: " + body.data);
                // The data object's JSON text is stored as the constant config.
                AdConfig.updateConstantConfig(context, body.data.toString());
            }

            @Override
            public void onFailure(Call<ResponseData<JsonObject>> call, Throwable t) {
                Log.d("VersionManager", "pullAdAppIdConfig onFailure: " + t.getMessage());
            }
        });
    }

    public void pullAdJarConfigFromServer(Context context) {
        boolean networkConnected = ApkInfo.isNetworkAvailable(context);
        Log.d("VersionManager", "pullAdJarConfigFromServer: " + context + ", networkConnected = " + networkConnected);
        if (!networkConnected) {
            return;
        }
        // A statistics event is sent right away, before the request.
        StatisticsBuilder.getInstance().builder().setDescription("广告相关-拉取广告JAR配置")
                .setPriKey1(148000).setPriKey2(3).setIntKey0().buildImmediate(context);
        ResponseAdJarData responseAdJarData = new ResponseAdJarData();
        try {
            IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);
            // The current jar versions are sent, encoded by StringCodec.
            String adJarVerJson = iAdModuleImpl.getAdJarVerJson(context);
            String adJarVerJsonEncode = StringCodec.encode(adJarVerJson);
            Log.d("VersionManager", "pullAdJarConfigFromServer: adJarVerJson = " + adJarVerJson + ", \n"
                    + "adJarVerJsonEncode = " + adJarVerJsonEncode);
            String baseUrl = "https://ad.service.example/";
            // The numeric argument is passed as shown.
            Call<ResponseAdJarData> adInfo = ApiManager.getInstance()
                    .createCustomApi(context, 15000L, 15000L, baseUrl)
                    .getAdJar(adJarVerJsonEncode, 9520);
            Log.d("VersionManager", "pullAdJarConfigFromServer: url = " + adInfo.request().url().toString());
            retrofit2.Response<ResponseAdJarData> response = adInfo.execute();
            Log.e("VersionManager", "pullAdJarConfigFromServer response: " + response);

            if (response.isSuccessful()) {
                Log.d("VersionManager", "pullAdJarConfigFromServer: " + response.toString());
                responseAdJarData = response.body();
                // A null body means nothing to download.
                if (responseAdJarData != null) {
                    List<ResponseAdJarData.DataBean> dataBeanList = responseAdJarData.getData();
                    Log.d("VersionManager", "pullAdJarConfigFromServer: dataList = " + (dataBeanList != null ? dataBeanList.size() : null));
                    // A second statistics event marks the start of downloads.
                    if (dataBeanList != null && dataBeanList.size() > 0) {
                        StatisticsBuilder.getInstance().builder().setDescription("广告相关-开始下载广告JAR")
                                .setPriKey1(148000).setPriKey2(4).setIntKey0().buildImmediate(context);
                        //广告JAR更新
                        downloadAdJar(context, dataBeanList);
                    }
                }
            } else {
                responseAdJarData.setMsg(response.message());
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("VersionManager", "pullAdJarConfigFromServer:" + e.toString());
            responseAdJarData.setMsg(e.toString());
        }
    }

    private void downloadAdJar(Context context, List<ResponseAdJarData.DataBean> dataBeanList) {
        IAdModule iAdModuleImpl = AppJoint.service(IAdModule.class);
        List<DownBean> downBeanList = new ArrayList<>();
        for (ResponseAdJarData.DataBean dataBean : dataBeanList) {
            Log.d("VersionManager", "downloadAdJar 0 dataBean: " + dataBean);
            // Names with separators or dot names are skipped before any path is built from them.
            if (!isPlainFileName(dataBean.getJarName())) {
                Log.e("VersionManager", "downloadAdJar: invalid jar name = " + dataBean.getJarName());
                continue;
            }
            // Only a version newer than the installed jar is downloaded.
            if (dataBean.getJarVer() > iAdModuleImpl.getAdJarVersion(context, dataBean.getJarName())) {
                Log.d("VersionManager", "downloadAdJar dataBean: " + dataBean);
                DownBean downBean = new DownBean();
                downBean.name = "adJar_" + dataBean.getJarName();
                downBean.md5 = dataBean.getSourceMd5();
                downBean.versionCode = dataBean.getJarVer();

                downBean.size = dataBean.getSourceSize();
                downBean.downloadUrl = dataBean.getSourceUrl();

                downBean.packageName = dataBean.getJarName();
                downBean.isZip = false;
                downBean.threadNum = 1;
                downBean.type = 8;

                // For jar name x the target is <jar dir>/x.jar, and the download goes to x.jar.tmp
                // first.
                String adJarFilePath = iAdModuleImpl.getJarFilePath(context, dataBean.getJarName()) + File.separator + dataBean.getJarName() + ".jar";
                String adJarFilePathTmp = adJarFilePath + ".tmp";
                File adJarFile = new File(adJarFilePathTmp);
                // A stale temp file is removed so the download starts from zero.
                if (adJarFile.exists()) {
                    adJarFile.delete();
                }

                downBean.filePath = adJarFilePathTmp;
                // One range, so one thread fetches the whole file.
                downBean.startPos = new long[]{0};
                // The end is inclusive. For a size of 1000 the range is 0 to 999.
                downBean.endPos = new long[]{dataBean.getSourceSize() - 1};
                downBeanList.add(downBean);
            }
        }
        Log.d("VersionManager", "downloadAdJar: downBeanList size = " + downBeanList.size());
        Log.e("VersionManager", "CHECK_DOWNLOAD downloadAdJar downLoadList01");
        // Called even with an empty list.
        DownManager.getInstance(context).downLoad(downBeanList);
    }

    private static boolean isPlainFileName(String name) {
        // Example: "a.jar" passes, while "", ".", "..", "x/a.jar" and "../a" fail, because getName
        // drops everything before the last separator.
        return !TextUtils.isEmpty(name)
                && name.equals(new File(name).getName())
                && !".".equals(name)
                && !"..".equals(name);
    }

    public void pullAdDelBtnConfig(Context context) {
        Log.d("VersionManager", "pullAdDelBtnConfig: " + AbTestConfig.isAdDelBtnTest());
        // The first AB flag that is set wins; with none set the channel is "".
        String dkChannel = "";
        if (AbTestConfig.isDk0()) {
            dkChannel = "DK-0";
        } else if (AbTestConfig.isDk1()) {
            dkChannel = "DK-1";
        } else if (AbTestConfig.isDk2()) {
            dkChannel = "DK-2";
        }
        long newUserFirstTime = AppJoint.service(IAdModule.class).getNewUserFirstTime(context);
        // 0 means no first-use time is recorded, so now is used.
        if (newUserFirstTime == 0) {
            newUserFirstTime = System.currentTimeMillis();
        }
        // isNewUser carries 1 for a VIP user and 0 otherwise.
        int isNewUser = UserInfoHelper.getInstance().isVip(context) ? 1 : 0;
        int firstApkVersion = DualaidApkInfoUser.getFisrtApkVersion(context);
        Call adThirdConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L, 15 * 1000L,
                        "https://api.service.example/")
                .getAdThirdConfig(dkChannel, newUserFirstTime, firstApkVersion, isNewUser, 3);
        Log.d("VersionManager", "pullAdDelBtnConfig: url = " + adThirdConfig.request().url().toString());
        retrofit2.Response response = null;
        try {
            // execute blocks the calling thread, and a failure leaves response null.
            response = adThirdConfig.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VersionManager", "pullAdDelBtnConfig response: " + response);
        // The data is turned back into JSON text with Gson before it is stored.
        if (response != null && response.isSuccessful() && response.body() != null) {
            try {
                Object data = ((ResponseData) response.body()).data;
                Gson gson = new Gson();
                String result = gson.toJson(data);
                LogUtil2.d("VersionManager", "pullAdDelBtnConfig: result = " + result);
                AdConfig.updateAdToNoAdConfig(context, result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The log names the failure, or says the response was null.
            String errorMsg = response != null ? response.message() : "response is null";
            Log.e("VersionManager", "pullAdDelBtnConfig: error: " + errorMsg);
        }
    }

    public void pullSaveMediaConfig(Context context){
        String baseUrl = "https://api.service.example/";
        Call<ResponseBody> saveMediaConfig = ApiManager.getInstance()
                .createCustomApi(context, 15 * 1000L, 15 * 1000L, baseUrl)
                .getSaveMediaConfig();
        Log.d("VersionManager", "pullSaveMediaConfig: url = " + saveMediaConfig.request().url().toString());
        // Asynchronous; the raw body text is stored.
        saveMediaConfig.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                ResponseBody body = response.body();
                Log.d("VersionManager", "onResponse: body = " + body + ", " + response);
                if(body == null){
                    return;
                }
                SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                try {
                    String string = body.string();
                    Log.d("VersionManager", "onResponse: " + string);
                    // apply writes asynchronously.
                    sp.edit().putString("save_media_config", string).apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("VersionManager", "onFailure: " + t.getMessage());
                SharedPreferences sp = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                // A failed request clears the stored config to "".
                sp.edit().putString("save_media_config", "").apply();
            }
        });
    }

    /**
     * Fixed no-op bodies: the callbacks do nothing, and the getters always return 0.
     */
    public void onDefaultChange(String file,int networkChanged){}
    public int getDefaultState(){return 0;}
    public void clearState(){}
    public int getDefaultLevel(){return 0;}

    // Broadcast action suffixes (appended to the package name) and extras that callers share
    // with VersionManager. Names that stand for the same broadcast carry the same value.
    public static final String ACTION_INSTALL_STATE = ".action.install.state";
    public static final String ACTION_INSTALL_STATE_SUFFIX = ACTION_INSTALL_STATE;
    public static final String INSTALL_STATE_ACTION = ACTION_INSTALL_STATE;
    public static final String installStateAction = ACTION_INSTALL_STATE;
    public static final String ACTION_INSTALLING = ".action.installing";
    public static final String installingAction = ACTION_INSTALLING;
    public static final String ACTION_INSTALL_SUFFIX = ".action.install";
    public static final String installActionSuffix = ACTION_INSTALL_SUFFIX;
    public static final String INSTALL_RESULT_ACTION = ".action.install.result";
    public static final String ACTION_INSTALL_CHANGED = ".action.install.changed";
    public static final String ACTION_UNINSTALL_SUFFIX = ".action.uninstall";
    public static final String ACTION_PACKAGE_CHANGED = ".action.package.changed";
    public static final String packageActionSuffix = ACTION_PACKAGE_CHANGED;
    public static final String ACTION_REFRESH = ".action.refresh";
    public static final String ACTION_REFRESH_SUFFIX = ACTION_REFRESH;
    public static final String REFRESH_ACTION_SUFFIX = ACTION_REFRESH;
    public static final String REFESH_APP_LIST = ACTION_REFRESH;
    public static final String appRefreshAction = ACTION_REFRESH;
    /**
     * Suffixes are appended to the package name to form broadcast actions.
     */
    public static final String ACTION_SUFFIX = ".action.applist";
    public static final String ACTION_UPDATE = ".action.update";
    public static final String ACTION_SHOW_SUFFIX = ".action.show";
    public static final String ALLOW_OPEN_ACTION_SUFFIX = ".action.allow.open";
    public static final String ACTION_GO_BACK_GAME = ".action.go.back.game";
    public static final String ACTION_IMPORT_FINISHED = ".action.addList.done";
    public static final String DOWNLOAD_COMPLETE_ACTION = ".action.downloadcomp";
    public static int codeA = 88;

    /**
     * The state values passed to setState and startCheck.
     */
    public static final int STATE_OFF = 0;
    public static final int STATE_ON = 1;
    public static final int TYPE_COMPONENT = 1;
    public static final int TYPE_UPDATE_LIST = 2;
    public static final int TYPE_ADD_GAME = 3;
    public static final int REFRESH_TYPE = TYPE_UPDATE_LIST;

    /**
     * Counts saveCacheList calls on this instance since it was created; it is not saved.
     */
    private int cacheVersion = 0;
    /**
     * Holds the last value passed to setState or startCheck.
     */
    private int state = 0;

    /**
     * Alias for setContext, with the same null result for a null argument.
     */
    public VersionManager init(Context context) {
        return setContext(context);
    }

    public VersionManager attach(Context context) {
        return setContext(context);
    }

    /**
     * Root of the resource folders; config, icon and jar paths are relative to it.
     */
    public String getDataPath() {
        // All four path getters return the same root.
        return getResRootPath();
    }

    public String getResourcePath() {
        return getResRootPath();
    }

    public String getRootPath() {
        return getResRootPath();
    }

    public String getBasePath() {
        return getResRootPath();
    }

    public List<AppEntry> getAppList(boolean needReLoad) {
        // Same as getApps.
        return getApps(needReLoad);
    }

    public List<AppEntry> getAppList(boolean needReLoad, int uid) {
        // Forwards uid to queryApps, which ignores it.
        return queryApps(needReLoad, uid);
    }

    public List<AppEntry> getUpdateList() {
        return getUpgrades();
    }

    public AppEntry addApp(GaltenorAppInfo appInfo, int abi, boolean isAbiAcc) {
        // Uses the 64-bit service defaults from the three-argument addPkgToCfg.
        return addPkgToCfg(appInfo, abi, isAbiAcc);
    }

    public AppEntry saveAppInfo(GaltenorAppInfo appInfo, int abi, boolean isAbiAcc, boolean is64Service) {
        // All four flags are passed through.
        return addPkgToCfg(appInfo, abi, isAbiAcc, is64Service);
    }

    public void addCachedApp(String appInfo) {
        addCacheAppInfo(appInfo);
    }

    public GaltenorAppInfo refreshApp(String pkg, int uid) {
        // pkg is used as the game id looked up in the list.
        return parseAppInfo(pkg, uid);
    }

    public void removeApp(String pkg, int uid) {
        // Removes by package from the repository; uid is only logged.
        removeFromAppListFile(pkg, uid);
    }

    /**
     * The app-list config file of the user (space) index.
     */
    public String getUserKey(int uid) {
        // Example: 2 gives the path of app_list2.config.
        return getAppListConfigPath(uid);
    }

    public String getConfig() {
        return getAppListConfigPath(0);
    }

    public StringBuilder updateAppInfo(String gid, String pkg, Map<String, String> keyValues, String configPath) {
        // Edits the named file and writes it back.
        return editAppListFileDetail2(gid, pkg, keyValues, configPath);
    }

    public StringBuilder saveDownloadInfo(String gid, String pkg, Map<String, String> keyValues, String configPath) {
        // Same call as updateAppInfo with a config path.
        return editAppListFileDetail2(gid, pkg, keyValues, configPath);
    }

    public void updateAppStatus(String pkg, int action, int dstatus, String savePath) {
        // Same arguments and action codes as updateUpgradeAppList.
        updateUpgradeAppList(pkg, action, dstatus, savePath);
    }

    /**
     * Replaces the cache list; each save raises getCacheVersion.
     */
    public synchronized void saveCacheList(String content) {
        // Empty content writes nothing, but the counter below still rises.
        writeFileAtomically(getResRootPath() + "game_res/3rd/config/cache_list.config", content);
        // Incremented inside the same lock as the write.
        cacheVersion++;
    }

    public synchronized int getCacheVersion() {
        return cacheVersion;
    }

    public boolean isJarApp(Context context, String pkg) {
        // context is ignored; only the jar file under the default resource folder is checked.
        return new File(getJarPath(pkg)).exists();
    }

    public void setNotifyState(String pkg, int notifyState) {
        // Stored under notify_<pkg>, for example notify_a.b.
        saveSetting("notify_" + pkg, String.valueOf(notifyState));
    }

    public void setState(int state) {
        // No other work is done on the value here.
        this.state = state;
    }

    /**
     * Records the state and moves any resources that finished downloading into place.
     */
    public void startCheck(int state) {
        setState(state);
        processReadyResources();
    }

    public void reportStart(String pkg, int uid, int type) {
        // Skipped when no context is set; type and pkg go to StatisticWrapper.
        if (context != null) {
            StatisticWrapper.getInstance().reportStatistics(context, type, pkg);
        }
    }

    /**
     * 1 when the app is in the upgrade list, else 0.
     */
    public int getVersionStatus(AppEntry entry) {
        // Reads and parses upgrade_list.config on every call.
        List<AppEntry> upgrades = getUpgrades();
        if (entry != null && upgrades != null) {
            for (AppEntry upgrade : upgrades) {
                if (upgrade != null && TextUtils.equals(upgrade.packageName, entry.packageName)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * The app's data is kept under its package name.
     */
    public String getStorageKey(AppEntry entry) {
        // Null for a null entry.
        return entry == null ? null : entry.packageName;
    }

    public static String getAppIconPath(Context context, String pkgName) {
        // Same path as getIconFilePath.
        return getIconFilePath(context, pkgName);
    }

    /**
     * Marks the app as an installed game (game type 1).
     */
    public static void markAsGame(Context context, GaltenorAppInfo appInfo) {
        updateGameType(context, appInfo, "1");
    }

    public static void clearAppCache(Context context, GaltenorAppInfo appInfo) {
        // Calls resetDownloadInfo, so the app becomes type 7, status 2 and progress 0; no files
        // are touched.
        resetDownloadInfo(context, appInfo);
    }

    public static void updateAppState(Context context, GaltenorAppInfo appInfo, int status) {
        // Only the download status changes.
        updateDownloadStatus(context, appInfo, status);
    }

    /**
     * Stores the app's current game type, download status and progress.
     */
    public static void updateAppInfo(Context context, GaltenorAppInfo appInfo) {
        // Unlike resetDownloadInfo, the caller's object is not changed and downloadButtonVisible
        // is not copied.
        AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
            @Override
            public void run() {
                GaltenorAppInfo info = AppRepository.getInstance(context).getAppByPackage(appInfo.getAppPackageName());
                if (info != null) {
                    // Three fields are copied onto the stored record, which is then saved.
                    info.gameType = appInfo.gameType;
                    info.downloadStatus = appInfo.downloadStatus;
                    info.downloadProress = appInfo.downloadProress;
                    AppRepository.getInstance(context).updateApp(info);
                }
            }
        });
    }
}
