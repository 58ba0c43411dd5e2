/*
 * Keeps a local JSON cache of added apps and saves their icons as PNG files. buildAddGameBean
 * turns an installed app's ApplicationInfo into an AddGameBean, saveAddGameList writes a list of
 * such beans to addgame.json under PathUtil.get3rdResPath, and loadAddGameList reads them back,
 * giving each an order from VersionManager's top-app index map. Both the icon writer and the list
 * writer first write a side file (.bak or .tmp) and then rename it into place. The remaining
 * methods check whether the cache file exists, look a package up in AppRepository, or find its
 * game type in InitialData.
 */
package com.galtenor.kxqp.gs.util;

import com.galtenor.kxqp.util.LogUtil;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.VersionManager;
import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.master.PlatSdkHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers; every method takes the Context or paths it needs as arguments.
 */
public class AddGameUtil {
    /**
     * Gets the icon bitmap from PlatSdkHelper using the app's sourceDir, then writes it through
     * saveBitmapToFile, so a null bitmap or empty path is only logged.
     */
    public static void saveAppIcon(Context context, PackageManager manager, ApplicationInfo gameAppInfo, String imagePath) {
        Bitmap bitmap = PlatSdkHelper.getIconBitmap(context, gameAppInfo.sourceDir, manager, gameAppInfo);
        saveBitmapToFile(bitmap, imagePath);
    }

    /**
     * 通过Drawable对象保存图片
     *
     * @param drawable
     * @param filePath
     */
    public static void saveDrawableToFile(Drawable drawable, String filePath) {
        // A BitmapDrawable already holds a bitmap and is used directly; any other drawable is
        // rendered through BitmapUtil.drawableToBitmap first.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : BitmapUtil.drawableToBitmap(drawable);
        saveBitmapToFile(bitmap, filePath);
    }

    public static void saveIcon(Bitmap bitmap, String filePath) {
        saveBitmapToFile(bitmap, filePath);
    }

    /**
     * 保存Bitmap图片
     *
     * @param bitmap BitMap
     * @param filePath
     */
    public static void saveBitmapToFile(Bitmap bitmap, String filePath) {
        // Bad input is logged and ignored rather than thrown; a recycled bitmap can no longer be
        // compressed.
        if (bitmap == null || bitmap.isRecycled() || filePath == null || filePath.length() == 0) {
            Log.d("GameDataUtil", "saveBitmapToFile invalid bitmap or icon filePath bitmap : " + bitmap + " filePath : " + filePath);
            return;
        }
        File file = new File(filePath);
        // The condition is true unless filePath names an existing directory, and then the parent
        // directories of the target are created.
        if (!file.exists() || !file.isDirectory()) {
            file.getParentFile().mkdirs();
        }

        OutputStream os = null;
        try {
            // The PNG goes to filePath + ".bak" first, so the file at filePath is only replaced
            // after compress reports success.
            os = new FileOutputStream(new File(filePath + ".bak"));
            // Quality 100 has no effect for PNG, which is lossless.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            if (isSuccess) {
                File outputFile = new File(filePath);
                File tmp = new File(filePath + ".bak");
                // If the rename fails the side file is deleted, leaving any earlier file at
                // filePath as it was.
                if (!tmp.renameTo(outputFile)) {
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                }
            }
        } catch (Exception e) {
            Log.d("GameDataUtil", "failed in saveBitmapToFile : " + e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 删除文件
     *
     * @param iconFilePath
     */
    public static void deleteFile(String iconFilePath) {
        // Does nothing when the path does not exist.
        File file = new File(iconFilePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 缓存应用信息到本地
     *
     * @param applist
     */
    public static void saveAddGameList(Context context, List<AddGameBean> applist) {
        // The same file that loadAddGameList reads and hasAddGameFile checks.
        String savedAppListFile = PathUtil.get3rdResPath(context) + "addgame.json";//这里修改缓存列表文件的文件名
        try {
            JSONArray appArr = new JSONArray();
            // Each bean becomes one object with seven keys; loadAddGameList reads them back by the
            // same names and treats only dependGS and versionName as optional.
            int len = applist.size();
            for (int i = 0; i < len; i++) {
                AddGameBean bean = applist.get(i);
                JSONObject app = new JSONObject();
                app.put("packageName", bean.packageName);
                app.put("versionName", bean.versionName);
                app.put("versionCode", bean.versionCode);
                app.put("appName", bean.appName);
                app.put("iconPath", bean.iconPath);
                app.put("flag", bean.flag);
                app.put("dependGS", bean.dependGS);
                appArr.put(i, app);
            }
            // toString() produces compact JSON on a single line, which is why loadAddGameList
            // needs only one readLine().
            String replaceBlank = appArr.toString();
            LogUtil.i("GameDataUtil", "cacheAppInfo: -------------addGame: " + replaceBlank);
            // Writing to a .tmp file and renaming it afterwards means addgame.json is only
            // replaced once the new content is fully written.
            File savedAppFile = new File(savedAppListFile + ".tmp");
            // A leftover .tmp from an earlier run is deleted; otherwise the parent directory is
            // created.
            if (!savedAppFile.exists()) {
                savedAppFile.getParentFile().mkdirs();
            } else {
                savedAppFile.delete();
            }
            savedAppFile.createNewFile();
            OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(savedAppFile), "UTF-8");
            BufferedWriter bufw = new BufferedWriter(fw);
            try {
                bufw.write(replaceBlank);
            } finally {
                bufw.close();
            }

            // 重命名为实际文件
            File file = new File(savedAppListFile + ".tmp");
            File file1 = new File(savedAppListFile);
            // An exception at any earlier step is caught below before this rename, so the previous
            // addgame.json stays in place.
            file.renameTo(file1);
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据Application信息添加到缓存列表
     *
     * @param applicationInfo
     * @param context
     */
    public static AddGameBean buildAddGameBean(ApplicationInfo applicationInfo, Context context) {
        PackageManager pm = context.getPackageManager();
        String packageName = applicationInfo.packageName;
        // The raw ApplicationInfo flag bits are stored as the bean's flag.
        int appFlag = applicationInfo.flags;
        String appName = applicationInfo.loadLabel(pm).toString();
        // Only the icon path is computed here; this method does not write the icon.
        String iconFilePath = PathUtil.getIconPath(context, packageName);
        // If the package lookup below throws, the bean keeps versionCode 0 and an empty
        // versionName.
        int verionCode = 0;
        String versionName = "";
        try {
            PackageManagerHelper packageManagerHelper = PackageManagerHelper.getInstance(context);
            PackageInfo info = packageManagerHelper.getNativePackageInfo(packageName, 0);
            verionCode = info.versionCode;
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
        }
        // dependGS is not set here; only loadAddGameList fills it from the cache.
        return new AddGameBean(verionCode, versionName, appFlag, packageName, appName, iconFilePath);
    }

    /**
     * 加载已经缓存的应用列表
     *
     * @param context
     * @return
     */
    public static List<AddGameBean> loadAddGameList(Context context) {
        // Returns an empty list when the cache file is missing, empty or unreadable.
        List<AddGameBean> list = new ArrayList<>();
        String filePath = PathUtil.get3rdResPath(context) + "addgame.json";
        File dataFile = new File(filePath);
        if (dataFile.exists() && dataFile.isFile()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile)));
                String str = reader.readLine();
                if (!TextUtils.isEmpty(str)) {
                    JSONArray array = new JSONArray(str);
                    int length = array.length();
                    // Fetched once before the loop and used for every entry's order.
                    HashMap<String, Integer> appIndexMap = VersionManager.getTopAppIndexMap(context);
                    for (int i = 0; i < length; i++) {
                        // get() throws JSONException on a missing key, which ends the loop at the
                        // outer catch; beans added before that point are still returned.
                        JSONObject jsonObject = (JSONObject) array.get(i);
                        String packageName = (String) jsonObject.get("packageName");
                        // versionName uses opt, so a missing key gives null instead of ending the
                        // load.
                        String versionName = (String) jsonObject.opt("versionName");
                        String iconPath = (String) jsonObject.get("iconPath");
                        String appName = (String) jsonObject.get("appName");
                        int versionCode = (Integer) jsonObject.get("versionCode");
                        int flag = (Integer) jsonObject.get("flag");
                        boolean dependGS = false;
                        try {
                            // dependGS is optional per entry: a missing key is caught here and
                            // leaves it false.
                            Object appExtra = jsonObject.get("dependGS");
                            // Parses the value's text, so true or "true" in any letter case gives
                            // true and anything else gives false.
                            dependGS = Boolean.valueOf(appExtra.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AddGameBean bean = new AddGameBean(versionCode, versionName, flag, packageName, appName, iconPath);
                        bean.dependGS = dependGS;
                        Integer order = appIndexMap.get(packageName);
                        // Example: a package with no entry in the top-app map gets order 10000,
                        // while one mapped to 3 gets 3.
                        order = order == null ? 10000 : order;
                        bean.order = order;
                        list.add(bean);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 检测地址应用缓存文件是否存在
     *
     * @param context
     * @return
     */
    public static boolean hasAddGameFile(Context context) {
        // Same path and existence check that loadAddGameList makes before reading.
        String filePath = PathUtil.get3rdResPath(context) + "addgame.json";
        File dataFile = new File(filePath);
        return dataFile.exists() && dataFile.isFile();
    }

    /**
     * 检测应用信息在服务器或缓存列表中是否存在
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean hasAppInfo(Context context, String packageName) {
        // Only AppRepository is consulted; true when it holds a record for the package.
        GaltenorAppInfo appInfo = AppRepository
                .getInstance(context).getAppByPackage(packageName);
        return appInfo != null;
    }

    /**
     * 获取游戏分类
     *
     * @param context
     * @param packageName
     * @return
     */
    public static String getGameType(Context context, String packageName) {
        // Linear scan of InitialData's app list; the first entry with a matching package name
        // wins.
        List<GaltenorAppInfo> appInfos = InitialData.getInstance(context).getAppInfos();
        for (GaltenorAppInfo appInfo : appInfos) {
            if (TextUtils.equals(appInfo.getAppPackageName(), packageName)) {
                return appInfo.getGameType();
            }
        }
        // An empty string, not null, means the package was not found.
        return "";
    }
}
