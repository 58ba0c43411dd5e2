package com.galtenor.kxqp.gs.exchange;

import android.content.Context;

import com.galtenor.kxqp.gs.appstore.model.ResponseData;
import com.galtenor.kxqp.gs.discover.presenter.ResponseParser;
import com.galtenor.kxqp.gs.discover.repository.RepositoryExecutor;
import com.galtenor.kxqp.gs.util.ServerUrls;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.galtenor.kxqp.gs.util.VipUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zero.support.core.AppContext;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Data source of the game exchange-code page: the games that have codes (tips), the codes of one
 * game, and the game the user last copied a code of. The calls block, so they run on pool threads
 * (ExchangeCodeViewModel does so).
 */
public class ExchangeDataUtil {
    public static final String TIPS_URL = ServerUrls.apiHost + "apiservice/cdk/gametips";
    public static final String CODES_URL = ServerUrls.apiHost + "apiservice/cdk/gamecodes";
    private static final String SP_NAME = "exchange_code";
    private static final String KEY_SELECTED_PKG = "selected_pkg";

    /** The tips last loaded, so the page can find the row of a package name. */
    private static volatile List<ExchangeTip> lastTips = new ArrayList<>();

    /**
     * The games with exchange codes. Null when the server gives no answer or a failure code.
     */
    public static List<ExchangeTip> getTips() {
        Context context = AppContext.getAppContext();
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            ResponseData<GameExchangeTipList> data = new RepositoryExecutor(context).execute(params.toString(), TIPS_URL,
                    new ResponseParser<GameExchangeTipList>() {
                        @Override
                        public ResponseData<GameExchangeTipList> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<GameExchangeTipList>>() {
                            }.getType());
                        }
                    });
            if (data == null || data.code != 1 || data.data == null || data.data.getList() == null) {
                return null;
            }
            List<ExchangeTip> tips = new ArrayList<>(data.data.getList());
            lastTips = tips;
            return tips;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The codes of one game, each marked with the game's package name (localPath). Null on failure.
     */
    public static List<ExchangeCode> getCodesByGame(String packageName) {
        Context context = AppContext.getAppContext();
        try {
            JSONObject params = VipUtil.getApiInfo(context);
            params.put("pkgname", packageName);
            ResponseData<GameExchangeCode> data = new RepositoryExecutor(context).execute(params.toString(), CODES_URL,
                    new ResponseParser<GameExchangeCode>() {
                        @Override
                        public ResponseData<GameExchangeCode> parse(String content) {
                            return new Gson().fromJson(content, new TypeToken<ResponseData<GameExchangeCode>>() {
                            }.getType());
                        }
                    });
            if (data == null || data.code != 1 || data.data == null || data.data.getList() == null) {
                return null;
            }
            List<ExchangeCode> codes = new ArrayList<>(data.data.getList());
            for (ExchangeCode code : codes) {
                code.setLocalPath(packageName);
            }
            return codes;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The row of packageName in the last loaded tips, 0 when it is not there.
     */
    public static int getTipIndex(String packageName) {
        List<ExchangeTip> tips = lastTips;
        for (int i = 0; i < tips.size(); i++) {
            if (tips.get(i).getPkgname().equals(packageName)) {
                return i;
            }
        }
        return 0;
    }

    /** The package remembered by recordGameSelected, "" when none. */
    public static String getSelectedPkg() {
        String pkg = SharedPrefsHelper.getString(AppContext.getAppContext(), SP_NAME, KEY_SELECTED_PKG, "");
        return pkg == null ? "" : pkg;
    }

    public static void recordGameSelected(String packageName) {
        if (packageName == null) {
            return;
        }
        SharedPrefsHelper.getSharedPreferences(AppContext.getAppContext(), SP_NAME).edit()
                .putString(KEY_SELECTED_PKG, packageName).apply();
    }
}
