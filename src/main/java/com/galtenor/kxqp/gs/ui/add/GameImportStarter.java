/*
 * Starts an import of one package by sending an explicit intent to a service inside the app's own
 * package. The intent carries ImportParams that ask for the app to be launched once it has been
 * imported.
 */
package com.galtenor.kxqp.gs.ui.add;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galtenor.kxqp.gs.bean.ImportParams;
import com.galtenor.kxqp.gs.util.LogUtil2;

public class GameImportStarter {

    public static int DEFAULT_POSITION = 100;
    /** Source type of a package imported from a file on the phone's storage (kept there, so copied). */
    public static int SOURCE_SD = 102;


    /**
     * 此方法用于导入游戏。
     *
     * @param pkgName 包名
     */
    public static void startImport(Context context, String pkgName, int position, String extraInfo) {
        String formatStr = "startImportGames:thread(%s) pkgs(%s)";
        String logInfo = String.format(formatStr, Thread.currentThread().getName(), pkgName);
        Log.d("AddGamesActivity", logInfo);

        try {
            // The component is named explicitly in the app's own package, so only that service
            // receives the intent.
            Intent intent = new Intent("com.galtenor.kxqp.action.addApps");
            ComponentName componentName = new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService");
            intent.setComponent(componentName);

            ImportParams importParam = new ImportParams();
            // pkgName goes in as the package list of this import.
            importParam.setPkgs(pkgName);
            importParam.setPosition(position);
            importParam.setExtraInfo(extraInfo);
            importParam.setStartApp(true);//导入后启动APP

            intent.putExtra("importParams", importParam);
            context.startService(intent);
        } catch (Exception e) {
            LogUtil2.e("AddGamesActivity", "startImportGames/ex:" + e);
        }
    }
}
