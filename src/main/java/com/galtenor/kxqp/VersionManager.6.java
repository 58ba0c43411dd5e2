package com.galtenor.kxqp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.galtenor.kxqp.gs.bean.AppVersionBean;
import com.galtenor.kxqp.gs.db.AppVersionNameDbUtil;
import com.galtenor.kxqp.gs.util.AddGameUtil;
import com.galtenor.kxqp.gs.util.AppLog2;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.PackageManagerHelper;
import com.galtenor.kxqp.gs.util.PathUtil;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VersionManager {
    // 实例是否可用
    public static boolean available;
    public static int codeB = 89;

    private Context mContext;

    public static int CONFIG_TYPE_THREE = 3;
    public static int CONFIG_TYPE_FOUR = 4;

    /**
     * 更新 upgrade_list 文件，dstatus 为 5 时将条目移回 app_list。
     * @param pkgName 包名
     * @param action 0 添加, 1 删除, 2 更新
     * @param dstatus 下载状态
     * @param savePath 若action = 0 则为要添加的条目；若dstatus = 1 为 savepath；若dstatus = 3 为图片路径 ppath
     */
    public synchronized void updateUpgradeAppList(String pkgName, int action, int dstatus, String savePath) {
        AppLog2.i("VersionManager", "VersionManager.java/updateUpgradeAppListFile: ");
        String updatePath = getResRootPath()+"game_res/3rd/config/upgrade_list.config";
        String tempPath = updatePath + ".tmp";
        String content = readUpgradeListFile(updatePath);
        Log.d("VersionManager", "update: action = "+action+", pkgName = "+pkgName+", dstatus = "+dstatus);
        switch (action){
            case 2:
                if(content != null && content.length() > 0){
                    StringBuilder builder = new StringBuilder(content);
                    int index = builder.indexOf("glib=\""+pkgName+"\"");
                    if(index >= 0){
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
                            String configPath = getResRootPath()+"game_res/3rd/config/app_list.config";
                            String configContent = readFile(configPath);
                            if(configContent != null && configContent.length() > 0){
                                StringBuilder b = new StringBuilder(configContent);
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
                                        labelEnd = b.indexOf("/>", i);
                                    }
                                    String gtype = null;
                                    String gcid = null;
                                    String oldSavePath = null;
                                    if(glistStart >= 0 && labelEnd >= 0){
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
                                            configContent = editAppListDetail2(gid, glib, map, b).toString();
                                            updateConfigEntry(configPath, configContent);
                                        }else {
                                            updateConfigEntry(updatePath, b.toString());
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
                        String ndstatus = String.valueOf(dstatus);
                        if(dstatus_index < 0 || (dstatus_index >= nindex && nindex != -1)){
                            dstatus_index = builder.indexOf(label_end, index);
                            builder.insert(dstatus_index, " "+dstatusAttr+"\""+ndstatus+"\""+" ");
                        }else {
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
                    int index = build.indexOf("glib=\""+pkgName+"\"");
                    String gameLib = "glib=\"";
                    String dstatusField = "dstatus";
                    String label_end = ">";
                    // With status 5 the same package may appear more than once. Entries whose own
                    // tag lacks dstatus="5" are skipped.
                    if(dstatus == 5){
                        while (index >= 0){
                            int di = build.indexOf(dstatusField+"=\""+dstatus+"\"", index);
                            int ti = build.indexOf(label_end, index);
                            // di < ti keeps the match inside the same tag, since ">" ends the tag.
                            if(di >= 0 && di < ti){
                                break;
                            }
                            index = build.indexOf(gameLib+pkgName+"\"", ti);
                        }
                    }
                    if(index >= 0){
                        int end = -1;
                        int start = index >= 25 ? index-25 : 0;
                        while ((end < 0 || end > index) && start > 0){
                            end = build.indexOf("<glist", start);
                            start = start - 25;
                        }
                        int labelEnd = -1;
                        if(end >= 0){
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
        String iconPath = entry.iconPath;
        // Empty, remote (http/https), or literal "null" icon paths fall back to the local icon
        // file. For package a.b this is <data>/game_res/3rd/icon/a.b.png.
        if (iconPath == null || iconPath.length() == 0 || iconPath.toLowerCase().startsWith("http")
                || TextUtils.equals(iconPath, "null")) {
            iconPath = getIconFilePath(mContext, entry.packageName);
        }
        return iconPath;
    }

    //获取本地安装Icon路径
    public static String getIconFilePath(Context context, String pkgName) {
        return getIconDir(context) + pkgName + ".png";
    }

    //Icon文件夹路径
    private static String getIconDir(Context context) {
        return PathUtil.getDataPkgPath(context) + "game_res/3rd/icon/";
    }

    /**
     * Both arguments are ignored; only the static flag is returned.
     */
    public boolean isAvailable(Context context, String pkgName) {
        return available;
    }

    public AppEntry addPkgToCfg(GaltenorAppInfo appInfo, int abi, boolean isAbiAcc) {
        return addPkgToCfg(appInfo, abi, isAbiAcc, true);
    }

    /**
     * 添加新的包到app_list中，若存在则修改内容，不存在则添加。
     *
     * @param appInfo 应用程序条目。
     * @return 添加的条目，失败时为 null
     */
    public AppEntry addPkgToCfg(GaltenorAppInfo appInfo, int abi, boolean isAbiAcc, boolean is64Service) {
        String jarPath = appInfo.getPath();
        AppEntry entry = null;
        try{
            PackageInfo pkgInfo = GSUtil.getPackageInfoFromApk(mContext, jarPath);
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
            AppLog2.d("VersionManager", "addPkgToCfg appVersionBean: "+appVersionBean);
            AppVersionNameDbUtil.getInstance().insertItem(mContext, appVersionBean);

            int gameLevel;
            // The 64-bit service path forces game level 1 and download status 8. Otherwise the
            // game type must parse as an integer, or the exception below is printed and the method
            // returns.
            if (is64Service) {
                gameLevel = 1;
            } else {
                String level = appInfo.getGameType();
                gameLevel = Integer.valueOf(level);
            }
            AppLog2.d("VersionManager", "addPkgToCfg gameType: " + gameLevel);

            // The id is the hash of name plus package, as a decimal string, so it may be negative.
            entry = new AppEntry("" + ((name + pkg).hashCode()), version,
                    "0", name, pkg, gameLevel, 1, 0, 1);
            entry.versionCode = versionCode + "";
            int accDownloadStatus;
            if (is64Service) {
                accDownloadStatus = 8;
            } else {
                accDownloadStatus = appInfo.getDownloadStatus();
            }
            entry.downloadStatus = accDownloadStatus;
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

            GaltenorAppInfo existsGaltenorInfo = AppRepository.getInstance(mContext).getAppByPackage(pkg);
            boolean existsInAppList = existsGaltenorInfo != null;

            Log.d("VersionManager",String.format("VersionManager/addPkgToCfg:thread(%s) existsInAppList(%s)",Thread.currentThread().getName(),existsInAppList));
            // For a package already in the repository, the stored apkFrom, white flag and button
            // visibility are kept. Game id, update time and serverVc come from appInfo only where
            // the stored value is empty or zero.
            if (existsInAppList) {//存在，需要记录原始值
                entry.apkFrom = existsGaltenorInfo.apkFrom;
                entry.isWhite = existsGaltenorInfo.isWhite;
                entry.downloadButtonVisible = existsGaltenorInfo.downloadButtonVisible;

                if (TextUtils.isEmpty(existsGaltenorInfo.datafinder_game_id) && !TextUtils.isEmpty(appInfo.datafinder_game_id)) {
                    entry.datafinderGameId = appInfo.datafinder_game_id;
                }

                if (TextUtils.isEmpty(existsGaltenorInfo.appUpdateTime) && !TextUtils.isEmpty(appInfo.appUpdateTime)) {
                    entry.appUpdateTime = appInfo.appUpdateTime;
                }

                if (existsGaltenorInfo.serverVc == 0) {
                    entry.serverVc = appInfo.serverVc;
                }

                entry.maxShowTimes = appInfo.maxShowTimes;
            }

            if (existsInAppList) {//存在，只用更新
                saveAppEntry(abi, entry, pkg);
            } else {//不存在，需要新增
                addToAppListFile(entry);
                // For a new package these fields are assigned after addToAppListFile is called.
                entry.datafinderGameId = appInfo.datafinder_game_id;
                entry.appUpdateTime = appInfo.appUpdateTime;
                entry.serverVc = appInfo.serverVc;
            }

        } catch (Exception e) {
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
            if (!isAvailable(mContext, pkg)) {
                jarPath = GameUtil.getIntance().getInstalledSplitApkPath(pkg);
            } else {
                jarPath = getJarPath(pkg);
            }
            PackageManager pm = mContext.getPackageManager();
            PackageInfo packageInfo = PackageManagerHelper.getInstance(mContext).getNativePackageInfo(pkg, 0);
            if (packageInfo != null) {
                String name = packageInfo.applicationInfo.loadLabel(pm).toString();
                String packageName = packageInfo.packageName;
                String version = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;


                //安装时保存version信息
                AppVersionBean appVersionBean = new AppVersionBean();
                appVersionBean.pkgName = pkg;
                appVersionBean.versionName = version;
                appVersionBean.versionCode = versionCode;
                AppLog2.d("VersionManager", "addLocalPkgToCfg appVersionBean: " + appVersionBean);
                AppVersionNameDbUtil.getInstance().insertItem(mContext, appVersionBean);

                Drawable iconBitmap = packageInfo.applicationInfo.loadIcon(pm);
                // Locally imported apps always get game type 5.
                entry = new AppEntry("" + ((name + packageName).hashCode()), version,
                        "0", name, packageName, 5, 1, 0, 1);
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
                if (GameTypeHelper.getInstance().isNativeFlag16384(packageName)) {
                    entry.nativeFlag = 1;
                }
                GaltenorAppInfo galtenorAppInfo = AppRepository.getInstance(mContext).getAppByPackage(packageName);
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
                    galtenorAppInfo.setWhenInstalledOpVc(GameUtil.getApkVersionCode(mContext));
                    galtenorAppInfo.downloadSource = "guideImport";
                    AppRepository.getInstance(mContext).updateApp(galtenorAppInfo);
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
                    addToAppListFile(entry);
                    return entry;
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                return entry;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;

    }

    private void saveAppEntry(int abi, AppEntry entry, String packageName) {
        Log.d("VersionManager",String.format("VersionManager/editAppListToFile:thread(%s) uid(%s) packageName(%s)",Thread.currentThread().getName(),abi,packageName));
        AppRepository.getInstance(mContext).updateAppBean(entry);//更新bean赋值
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
            Uri uri = new Uri.Builder().scheme("content").authority(pkgName + ":OuterDateProvider").build();
            Bundle b = context.getContentResolver().call(uri, "method_read_applist", null, bundle);
            if (b != null) {
                applicationList = b.getParcelableArrayList("applicationList");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return applicationList;
    }
}
