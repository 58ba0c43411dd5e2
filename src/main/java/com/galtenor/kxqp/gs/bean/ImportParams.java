/*
 * Carries extra options for importing one or more apps as a Parcelable, and decides per package
 * whether its APK should be copied. setCopyApk gives every package in pkgs one flag, while
 * createCopyApkMap builds the map from each package's game type. To classify, getFofySet first
 * parses the game type stored locally in AppRepository, then sends every package it cannot
 * classify there in a game-attributes request, runs a GameAttrsHandler then GameTypeHandler chain
 * over it, and reads the returned types. isCopyApk then answers per package from whichever map was
 * set last.
 */
package com.galtenor.kxqp.gs.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.mibelor.bytedancebi.bean.BiAppUploadInfo;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.bean.AppExtraBean;
import com.galtenor.kxqp.gs.game.GameAttributesHelper;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.game.handler.GameAttrsHandler;
import com.galtenor.kxqp.gs.game.handler.GameTypeHandler;
import com.galtenor.kxqp.gs.game.handler.TypeHandler;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.JsonUtil;
import com.galtenor.kxqp.repository.AppRepository;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.api.ApiManager2;
import com.zero.support.core.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * mark 导入游戏的一些扩展参数
 */

public class ImportParams implements Parcelable {

    public static final String INTENT_KEY = "importParams";

    /**
     * Package names separated by ';', the format both setCopyApk and createCopyApkMap split on.
     */
    private String pkgs;
    //是否自动导入的App
    private boolean autoImport;
    //是否要启动App
    private boolean isStartApp;

    private int position;

    private BiAppUploadInfo appUploadInfo;

    private boolean isAntPlugin;

    private String extraInfo;

    /**
     * Starts empty so isCopyApk answers false before any map is set; the Parcel constructor
     * replaces it with whatever map was written.
     */
    private HashMap<String, Boolean> copyApkMap = new HashMap<>();

    public ImportParams() {

    }

    protected ImportParams(Parcel in) {
        pkgs = in.readString();
        autoImport = in.readByte() != 0;
        isStartApp = in.readByte() != 0;
        position = in.readInt();

        // The parcelable slot may hold null, in which case appUploadInfo reads back as null.
        appUploadInfo =  in.readParcelable(BiAppUploadInfo.class.getClassLoader());
        isAntPlugin = in.readByte() != 0;
        extraInfo = in.readString();
        // Must stay the last read to match writeMap at the end of writeToParcel; readHashMap
        // returns an untyped map that is assigned as is.
        copyApkMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    public static final Creator<ImportParams> CREATOR = new Creator<ImportParams>() {
        @Override
        public ImportParams createFromParcel(Parcel in) {
            return new ImportParams(in);
        }

        @Override
        public ImportParams[] newArray(int size) {
            return new ImportParams[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgs);
        dest.writeByte((byte) (autoImport ? 1 : 0));
        dest.writeByte((byte) (isStartApp ? 1 : 0));
        dest.writeInt(position);
        dest.writeParcelable(appUploadInfo,flags);
        dest.writeByte((byte) (isAntPlugin ? 1 : 0));
        dest.writeString(extraInfo);
        dest.writeMap(copyApkMap);
    }

    public String getPkgs() {
        return pkgs;
    }

    public void setPkgs(String pkgs) {
        this.pkgs = pkgs;
    }

    public void setCopyApkMap(HashMap<String, Boolean> copyApkMap) {
        this.copyApkMap = copyApkMap;
    }

    /** Gives every package of pkgs (';'-separated, set first) the same copy flag. */
    public void setCopyApk(boolean copyApk) {
        // Replaces any earlier map, so flags from setCopyApkMap or a previous call are dropped
        // even when pkgs is null.
        copyApkMap = new HashMap<>();
        if (pkgs == null) {
            return;
        }
        for (String pkg : pkgs.split(";")) {
            // Skips empty segments: pkgs "a;;b" with true gives {a=true, b=true}.
            if (!pkg.isEmpty()) {
                copyApkMap.put(pkg, copyApk);
            }
        }
    }

    public boolean isAutoImport() {
        return autoImport;
    }

    public void setAutoImport(boolean autoImport) {
        this.autoImport = autoImport;
    }

    public boolean isStartApp() {
        return isStartApp;
    }

    public void setAntPlugin(boolean antPlugin) {
        isAntPlugin = antPlugin;
    }

    public boolean isAntPlugin() {
        return isAntPlugin;
    }

    public void setStartApp(boolean startApp) {
        isStartApp = startApp;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public BiAppUploadInfo getAppUploadInfo() {
        return appUploadInfo;
    }

    public void setAppUploadInfo(BiAppUploadInfo appUploadInfo) {
        this.appUploadInfo = appUploadInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        return "ImportParams{" +
                "pkgs='" + pkgs + '\'' +
                ", autoImport=" + autoImport +
                ", isStartApp=" + isStartApp +
                ", position=" + position +
                ", isAntPlugin=" + isAntPlugin +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }

    public boolean isCopyApk(String pkg) {
        // A package missing from the map, a null value, or a null map all give false.
        if(copyApkMap != null && copyApkMap.get(pkg) != null){
            return copyApkMap.get(pkg);
        }
        return false;
    }

    public static HashMap<String, Boolean> createCopyApkMap(Context context,
            String pkgs, boolean enable) {
        HashMap<String, Boolean> map = new HashMap<>();
        // Returns an empty map when pkgs is empty, context is null or enable is false, so
        // isCopyApk then answers false for every package.
        if (!TextUtils.isEmpty(pkgs) && context != null && enable) {
            String[] pkgArray = pkgs.split(";");
            Set<String> fofySet = getFofySet(context, pkgArray);
            int fofySize = fofySet.size();
            // Packages whose main game type is valid get false; e.g. pkgs "a;b" with only a
            // matching yields {a=false, b=true}.
            if (fofySize > 0) {
                for (String pkgStr : fofySet) {
                    map.put(pkgStr, false);
                }
            }
            // Every other entry of the split list, including names the lookup could not classify,
            // gets true.
            for (int i = 0; i < pkgArray.length; i++) {
                if (!fofySet.contains(pkgArray[i])) {
                    map.put(pkgArray[i], true);
                }
            }
        }
        return map;
    }

    private static Set<String> getFofySet(Context context, String[] pkgArray) {
        Set<String> fofySet = new HashSet<>();
        if (pkgArray == null || pkgArray.length == 0) {
            return fofySet;
        }

        List<String> pkgList = new ArrayList<>();
        AppRepository appRepository = AppRepository.getInstance(context);
        for (String pkg : pkgArray) {
            // A package falls through to the remote lookup when it has no local record, its stored
            // type fails to parse or parses to null, or it has no main type.
            AppExtraBean appExtraBean = appRepository.getAppExtra(pkg);
            if (appExtraBean != null) {
                String gameType = appExtraBean.getGameType();
                GameType game;
                try {
                    game = ApiManager2.getGson().fromJson(gameType, new TypeToken<GameType>() {
                    }.getType());

                    if (game == null || game.getMain() == null) {
                        pkgList.add(pkg);
                    } else {
                        // A locally known main type decides right here: valid adds the package,
                        // invalid leaves it out with no remote check.
                        boolean isFofy = GameTypeHelper.getInstance().isValidMainType(game.getMain());
                        if (isFofy) {
                            fofySet.add(pkg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    pkgList.add(pkg);
                }
            } else {
                pkgList.add(pkg);
            }
        }
        if (pkgList.size() > 0) {
            // Uses the application from AppContext, not the context argument, for the request and
            // both handlers.
            GameAttrsRequest request = GameAttrsRequest.Factory.createFromNativeApp(AppContext
                    .getApplication(), pkgList);
            GameAttrsResponse response = GameAttributesHelper.getInstance().getGameAttributes2(AppContext.getApplication(), request);
            TypeHandler handler = new GameAttrsHandler(AppContext.getApplication());
            handler.setNextHandler(new GameTypeHandler(AppContext.getApplication()));
            // The handler chain gets the request and response before the types are read below; a
            // null response skips the remote classification.
            handler.handle2(request, response);
            if (response != null && response.getPkgs() != null) {
                Map<String, GameAttrsResponse.PkgsBean> map = pkgListToMap(
                        response.getPkgs());
                for (String pkg : pkgList) {
                    // Packages absent from the response stay out of the set, so they later get
                    // true.
                    if (map.get(pkg) != null) {
                        GameAttrsResponse.PkgsBean pkgsBean = map.get(pkg);
                        // The game type is read through JsonUtil.optInt with 0 as the default
                        // argument, then checked with the same valid-main-type rule as the local
                        // path.
                        int type16 = JsonUtil.optInt(pkgsBean.getGametype(), 0);
                        if (GameTypeHelper.getInstance().isValidMainType(type16)) {
                            fofySet.add(pkg);
                        }
                    }
                }
            }
        }
        return fofySet;

    }

    private static Map<String, GameAttrsResponse.PkgsBean> pkgListToMap(
            List<GameAttrsResponse.PkgsBean> pkgList) {
        HashMap<String, GameAttrsResponse.PkgsBean> map = new HashMap<>();
        if (pkgList == null || pkgList.size() == 0) {
            return map;
        }
        for (GameAttrsResponse.PkgsBean pkgsBean : pkgList) {
            // If two entries share a package name, the later one wins.
            map.put(pkgsBean.getPkg(), pkgsBean);
        }
        return map;
    }

}
