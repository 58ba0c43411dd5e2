/*
 * Computes a shortcut_type bit value for game packages and writes it to their app records, until a
 * stored flag marks the work as done. handle2 returns on a null reply and otherwise runs
 * uninstallBKBranchAndNeedNativeVpn on the calling thread. That method takes the current types
 * from GameTypeHelper and lets GSUtil.filterGameTypes fill accMap. It turns each named package's
 * main and ext values into bits, drops packages GameLibManager can't find, and passes the rest to
 * updateShortcutTypes. There, on an io thread, each app's state is reset and its stored
 * shortcut_type is updated.
 */
package com.galtenor.kxqp.gs.game.handler;

import android.content.Context;

import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.api.request.GameAttrsRequest;
import com.galtenor.kxqp.api.response.GameAttrsResponse;
import com.galtenor.kxqp.gamelib.GameLibManager;
import com.galtenor.kxqp.gs.game.GameType;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.GSUtil;
import com.galtenor.kxqp.gs.util.GameBeanUtil;
import com.galtenor.kxqp.gs.util.GameTypeHelper;
import com.galtenor.kxqp.gs.util.LogUtil2;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.repository.AppRepository;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 根据游戏类型计算已安装应用的 shortcut_type，只执行一次
 *
 */
public class UninstallBKBranchNativeVpnHandler extends TypeHandler{
    public UninstallBKBranchNativeVpnHandler(Context context) {
        super(context);
    }

    @Override
    public void handle2(GameAttrsRequest request, GameAttrsResponse response) {
        LogUtil2.i("UninstallBKBranchNative", "UninstallBKBranchNativeVpnHandler/handle() called with: thread = " +
                "【" +Thread.currentThread()+ "】" +
                ", request = 【" + request + "】" +
                ", response = 【" + response + "】");

        // Only this null check uses the reply. The computation reads the types GameTypeHelper
        // already holds.
        if (GameBeanUtil.isNullBean(response)) {
            return;
        }
        uninstallBKBranchAndNeedNativeVpn(getContext());
    }

    /**
     * 按 main/ext 类型组合出标志位，写入对应应用的 shortcut_type
     * @param context
     */
    private void uninstallBKBranchAndNeedNativeVpn(Context context) {
        //已处理过则跳过
        SharedPrefsHelper sharedPrefs = SharedPrefsHelper.open(context,
                "sp_key_uninstall_need_native_vpn_and_bk");
        // The flag is set after the first run, whether or not any package qualifies, so later
        // calls return here.
        boolean firstcheck = sharedPrefs.getBoolean("sp_key_uninstall_need_native_vpn_and_bk_switch", false);

        if (firstcheck) {
            return;
        }
        LogUtil2.d("UninstallBKBranchNative", "uninstallBKBranchAndNeedNativeVpn enter ");

        Map<String, String> accMap = new HashMap<>();
        // Whatever filterGameTypes leaves in this map is what the lookups below see.
        Map<String, GameType> gameTypeMap = GameTypeHelper.getGameTypesCopy();
        GSUtil.filterGameTypes(gameTypeMap, context,
                accMap, true);

        Iterator<Map.Entry<String, String>> accIterator = accMap.entrySet().iterator();
        HashMap<String, Integer> unableInstallNativeVpnPkgs = new HashMap<>();

        int type;
        // Only the values of accMap are read, as package names. Null values are skipped.
        while (accIterator.hasNext()) {
            Map.Entry<String, String> entry = accIterator.next();
            String pkg = entry.getValue();
            LogUtil2.d("UninstallBKBranchNative", "uninstallBKBranchAndNeedNativeVpn add list pkg:" + pkg);

            if (pkg == null) {
                continue;
            }

            // Reset for each package. A package missing from gameTypeMap keeps 0 and is not
            // recorded.
            type = 0;
            GameType gameType;
            if (gameTypeMap.containsKey(pkg) && (gameType = gameTypeMap.get(pkg)) != null) {

                // Bit 1 comes from main type 7, and bits 2, 4 and 8 from ext flags 0x80, 0x2000
                // and 0x40000. For example, main 7 with ext 0x2080 gives 1|2|4 = 7, and main 3
                // with ext 0x40000 gives 8.
                if (gameType.getMain() != null && gameType.getMain() == 7) {
                    LogUtil2.d("UninstallBKBranchNative", "0 uninstallBKBranchAndNeedNativeVpn pkg:" + pkg + " type:1");
                    type = type | 1;
                } else {
                    type = 0;
                }

                if (gameType.getExt() != null) {
                    Integer integer = gameType.getExt();
                    if ((integer & 0x80) == 0x80) {
                        type = type | 2;
                        LogUtil2.d("UninstallBKBranchNative", "1 uninstallBKBranchAndNeedNativeVpn pkg:" + pkg + " type:"+type);
                    }
                    if ((integer & 0x2000) == 0x2000) {
                        type = type | 4;
                        LogUtil2.d("UninstallBKBranchNative", "2 uninstallBKBranchAndNeedNativeVpn pkg:" + pkg + " type:"+type);
                    }
                    if ((integer & 0x40000) == 0x40000) {
                        type = type | 8;
                        LogUtil2.d("UninstallBKBranchNative", "3 uninstallBKBranchAndNeedNativeVpn pkg:" + pkg + " type:"+type);
                    }
                }
            }

            if (type != 0) {
                unableInstallNativeVpnPkgs.put(pkg, type);
            }
            LogUtil2.d("UninstallBKBranchNative", "4 uninstallBKBranchAndNeedNativeVpn pkg:" + pkg + " type:"+type);
        }

        //去掉 gamelib 中查不到的包
        Iterator<Map.Entry<String, Integer>> iterator = unableInstallNativeVpnPkgs.entrySet().iterator();
        // Removing through the iterator lets entries be deleted while the map is being walked.
        while(iterator.hasNext()) {
            Map.Entry<String, Integer> next = iterator.next();
            String pkg = next.getKey();
            if (GameLibManager.getInstance().getGameLib(pkg, 0) == null) {
                iterator.remove();
            }
        }


        // When the map is non-empty, the update is only queued, so the flag is stored before the
        // database writes finish.
        if (unableInstallNativeVpnPkgs.size()==0) {
            sharedPrefs.putBoolean2("sp_key_uninstall_need_native_vpn_and_bk_switch",true);
        } else {
            updateShortcutTypes(context.getApplicationContext(), unableInstallNativeVpnPkgs);
            sharedPrefs.putBoolean2("sp_key_uninstall_need_native_vpn_and_bk_switch",true);
        }
    }

    /**
     * The lock covers only queuing the task; the loop runs later on an io thread. The map is read
     * there after this returns, so callers must not change it afterwards.
     */
    synchronized public void updateShortcutTypes(final Context context, final HashMap<String, Integer> map) {
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, Integer> entry : map.entrySet()) {
                    String packageName = entry.getKey();
                    int deviceType = entry.getValue();
                    // The reset runs outside the transaction, once per package, before that
                    // package's record is updated.
                    PlatSdk.getInstance().resetAppState(context, packageName, 0);

                    //已安装的应用更新数据库中的 shortcut_type
                    AppRepository.getInstance(context).getDatabase()
                            .runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    GaltenorAppInfo appInfo = AppRepository.getInstance(context)
                                            .getAppByPackage(packageName);
                                    // Packages with no stored app record are skipped. Any other
                                    // record gets the computed bits as its shortcut_type, for
                                    // example 7.
                                    if (appInfo != null) {
                                        appInfo.shortcut_type = deviceType;
                                        AppRepository.getInstance(context).updateApp(appInfo);
                                    }
                                }
                            });
                }
            }
        });
    }
}
