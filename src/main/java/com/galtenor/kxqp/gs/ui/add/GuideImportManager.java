package com.galtenor.kxqp.gs.ui.add;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.gs.bean.AddGameBean;
import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * The import guide's games: the phone's games the add-game scan found (NativeAppRepository) that
 * are still installed and not imported yet, and their import in one request to SmtServService.
 */
public class GuideImportManager {
    private static GuideImportManager instance;
    private final Context context;

    private GuideImportManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GuideImportManager getInstance(Context context) {
        if (instance == null) {
            instance = new GuideImportManager(context);
        }
        return instance;
    }

    /** The games to offer, in the scan's order (the same rule as AddGamePresenter's list). */
    public List<GuideItem> getCandidateList() {
        List<String> imported = new ArrayList<>();
        List<GaltenorAppInfo> apps = AppRepository.getInstance(context).getAllApps();
        if (apps != null) {
            for (GaltenorAppInfo app : apps) {
                imported.add(app.getAppPackageName());
            }
        }
        List<GuideItem> items = new ArrayList<>();
        for (AddGameBean bean : NativeAppRepository.getInstance(context).getAddGameList2()) {
            if (GSUtil.isPackageInstalled(context, bean.packageName) && !imported.contains(bean.packageName)) {
                items.add(new GuideItem(bean.packageName, bean.appName, bean.iconPath));
            }
        }
        return items;
    }

    /** Imports the games in one addApps request (packages joined with ";"), starting none of them. */
    public void importGames(List<GuideItem> items) {
        StringBuilder pkgs = new StringBuilder();
        for (GuideItem item : items) {
            if (TextUtils.isEmpty(item.packageName)) {
                continue;
            }
            if (pkgs.length() > 0) {
                pkgs.append(';');
            }
            pkgs.append(item.packageName);
        }
        if (pkgs.length() == 0) {
            return;
        }
        ImportParams params = new ImportParams();
        params.setPkgs(pkgs.toString());
        params.setPosition(GameImportStarter.DEFAULT_POSITION);
        params.setStartApp(false);
        Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
        intent.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
        intent.putExtra("importParams", params);
        try {
            context.startService(intent);
        } catch (Exception e) {
            LogUtil2.e("GuideImportManager", "importGames/ex:" + e);
        }
    }

    /** Drops the instance when the guide closes. */
    public void release() {
        synchronized (GuideImportManager.class) {
            instance = null;
        }
    }
}
