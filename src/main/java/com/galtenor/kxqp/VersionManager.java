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

public class VersionManager {

    public static final String emptyValue = null;
    public static final int CHANNEL = 0;
    public static boolean available = false;
    public static boolean enabledByDefault = false;
    public static boolean active = true;
    private static boolean initialized = false;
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
    public static String jarFileName = "opvm.jar";
    public static String actionListSuffix = ".action.dlist";
    public static int codePrimary = 88;

    public static int codeSecondary = 89;
    private static String FOLDER_HOST = "http://folder.example";
    private final String logTag = "VersionManager";
    private Context context = null;
    private String pendingPath = null;
    private String did = null;
    private String aid = null;
    private Object lock = new Object();
    private Object writeLock = new Object();
    private String serverUrl = "http://10.0.0.16:8885/";
    private static volatile VersionManager instance;

    private VersionManager() {
        this.enabled = false;
    }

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

    public static String getSystemProperty(String propName) {
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getDeclaredMethod("get", String.class, String.class);

            method.setAccessible(true);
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
        appInfo.setGameType("7");
        appInfo.setDownloadProgress(0);
        appInfo.setDownloadStatus(2);
        JSONObject object = new JSONObject();
        try {
            object.put("gtype", appInfo.getGameType());
            object.put("dstatus", appInfo.getDownloadStatus());
            object.put("dproress", appInfo.getDownloadProgress());
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getApp(appInfo.getAppPackageName());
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

    public static void updateDownloadStatus(Context context, GaltenorAppInfo appInfo, int status) {
        appInfo.setDownloadStatus(status);
        JSONObject object = new JSONObject();
        try {
            object.put("dstatus", appInfo.getDownloadStatus());
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getApp(appInfo.getAppPackageName());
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

    public static void updateGameType(Context context, GaltenorAppInfo appInfo, String gameType) {
        appInfo.setGameType(gameType);
        JSONObject object = new JSONObject();
        try {
            object.put("gtype", appInfo.getGameType());
            AppRepository.getInstance(context).getDatabase().runInTransaction(new Runnable() {
                @Override
                public void run() {
                    GaltenorAppInfo info = AppRepository.getInstance(context).getApp(appInfo.getAppPackageName());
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

    public VersionManager setContext(Context context) {
        if (context == null) {
            return null;
        }

        Context current = this.context;
        if (current != context && (context == null || context instanceof Application || current != context.getApplicationContext())) {
            this.context = (context instanceof Application) ? context : context.getApplicationContext();
            if (GameUtil.getIntance().getContext() == null) {
                GameUtil.getIntance().setContext(context);
            }
        }

        return this;
    }

    // Writes to a temporary file first, then renames it over the target.
    private synchronized void writeFileAtomically(String filePath, String text) {
        String tmpFilePath = filePath + ".tmp";
        if (text == null || text.length() == 0) {
            return;
        }
        File file = new File(filePath);
        File tmpFile = new File(tmpFilePath);

        try {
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
            tmpFile.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Moves extracted resources from the "ready" folders into place and updates their configs.
    public synchronized void processReadyResources() {
        GameUtil gu = GameUtil.getIntance();
        List<String> searchPaths = new ArrayList<String>();
        searchPaths.add(PathUtil.getDataPkgPath(context) + "/game_res/3rd/ready/");

        if (GameUtil.getIntance().isExternalStorageEnabled()) {
            searchPaths.add(Environment.getExternalStorageDirectory().getPath() + "/." + getResFolderName() + "/game_res/3rd/ready/");
        }

        for (String path : searchPaths) {
            File readyFolder = new File(path + "config/");

            if (readyFolder.exists()) {
                Log.d(logTag, "searching dir " + path);

                for (File file : listCfgFiles(readyFolder)) {
                    CacheItem item = parseLocalConfig(file.getPath());

                    if (item == null || item.path == null || (new File(item.path)).exists() == false) {
                        continue;
                    }

                    if (isGameRunning(item.gameId)) {
                        continue;
                    }

                    String cfgPath = file.getPath().replace("/3rd/ready/", "/3rd/");
                    String itemPath = item.path.replace("/3rd/ready/", "/3rd/");

                    (new File(item.path)).renameTo(new File(itemPath));
                    item.path = itemPath;
                    writeConfig(cfgPath, item, false);

                    file.delete();
                    SharedPreferences sprf = context.getSharedPreferences("extractInfo", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_PRIVATE | 0x0004);
                    String oldGid = sprf.getString("gid", null);

                    if (oldGid == null || item.gameId.equals(oldGid)) {
                        SharedPreferences.Editor editor = sprf.edit();
                        editor.putString("components", item.componentName + ".cfg");
                        editor.putString("resExtracted", item.path.substring(0, item.path.indexOf("3rd/")))
                                .putString("gid", item.gameId);
                        editor.commit();
                    }

                    if (item.pluginType == 1) {
                        Log.d(logTag, "dexopting after convey...");

                        String dexOutputPath = PathUtil.getDataPkgPath(context) + "/gameplugins/" + item.componentName;
                        String libOutputPath = dexOutputPath + "/" + "lib";
                        (new File(libOutputPath)).mkdirs();
                        GameUtil.getIntance();
                        GameUtil.loadDexFile(item.path, dexOutputPath, libOutputPath);
                    }

                    String oldDir = null;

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

}
