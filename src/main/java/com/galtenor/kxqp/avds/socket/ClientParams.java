/*
 * Defines string constants for request keys, operation names, device and app parameter names, ad
 * positions and ad types, plus two mappings between position names and numeric codes. The nested
 * holders group the constants by role and are only read from, never instantiated here. The two
 * getAdPosition overloads are inverses for the four known positions, while anything else collapses
 * to 100 or "other". marketPkgList is built once when the class initialises, and its last entry
 * depends on the running device's SDK level.
 */
package com.galtenor.kxqp.avds.socket;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class ClientParams {
    private static final String TAG = "ClientParams";
    public static final int API_VERSION = 8;
    public static final int VERSION_6 = 2;

    public static final String KEY_AD_TAG = "tag";
    public static final String KEY_V3_MUL = "v3_mul";
    public static final String KEY_V3_ADD = "v3_add";
    public static final String KEY_V3_MAX_ID_NUM = "v3_max_id_num";
    public static final String KEY_PROBE_ID = "probe_id";
    public static final String KEY_POOL_TIME_OUT = "pool_time_out";
    public static final String KEY_POOL_NUM = "pool_num";
    public static final String KEY_PARALLEL_NUM = "parallel_num";
    public static final String KEY_BATCH_ID = "batch_id";
    public static final String KEY_PULL_TYPE = "pull_type";
    /**
     * PULL_TYPE_MAX and PULL_TYPE_PARALLEL are value strings, not keys, unlike the KEY_ constants
     * around them.
     */
    public static final String PULL_TYPE_MAX = "max";
    public static final String PULL_TYPE_PARALLEL = "parallel";
    public static final String KEY_TY = "ty";
    public static final String KEY_STRATEGY = "strategy";


    /**
     * Maps a position name to its code: main 1, app 2, short 3, home 4. Any other name gives 100,
     * including "other" itself. The case labels are the AD_POSITION constants, so changing those
     * strings changes what matches. A null position throws NullPointerException, as any switch on
     * a String does.
     */
    public static int getAdPosition(String position) {
        switch (position) {
            case AD_POSITION.MAIN:
                return 1;
            case AD_POSITION.APP:
                return 2;
            case AD_POSITION.HOME:
                return 4;
            case AD_POSITION.SHORT:
                return 3;
            default:
                return 100;
        }
    }

    /**
     * Reverse of the String overload for codes 1 to 4, and every other code, including 100,
     * returns "other". So "home" goes to 4 and comes back as "home", while "foo" goes to 100 and
     * comes back as "other", not "foo".
     */
    public static String getAdPosition(int position) {
        switch (position) {
            case 1:
                return AD_POSITION.MAIN;
            case 2:
                return AD_POSITION.APP;
            case 3:
                return AD_POSITION.SHORT;
            case 4:
                return AD_POSITION.HOME;
            default:
                return AD_POSITION.OTHER;
        }
    }

    class SOCKET_KEY {
        public static final String VERSION = "version";
        public static final String OP = "op";
    }

    class OP_TYPE {
        public static final String NEW_SESSION = "new_session";
        public static final String CANCEL = "cancel";
        public static final String AD = "ad";
        public static final String IS_VIP = "is_vip";
        public static final String AD_SDK_DONE = "ad_sdk_done";
        public static final String AD_API_DONE = "ad_api_done";
    }

    /**
     * Several constant names differ from their strings, so search by the string when matching a
     * payload. For example, AD_LEVLE is "ad_level", MAIN_CHID is "chid" and LAST_WIN is
     * "last_win2".
     */
    class PARAMS {

        public static final String AD_LEVLE = "ad_level";
        public static final String AD_TY = "ad_ty";
        public static final String AD_POS = "ad_pos";
        public static final String API_VER = "apiVer";
        public static final String SUPPORT_PLAT = "support_ad_plat";
        public static final String SUPPORT_BIDDING_PLAT = "support_bidding_plat";
        public static final String USER_ID = "userid";
        public static final String SUB_CHID = "subchid";
        public static final String MAIN_CHID = "chid";
        public static final String VERCODE = "vercode";
        public static final String VERNAME = "vername";
        public static final String APP_STORE_VC = "app_store_vc";
        public static final String PKG_NAME = "pkgname";
        public static final String USER_FLAG = "user_flag";
        public static final String FIRST_AP_TIME = "first_ap_time";
        public static final String SESSION_ID = "session_id";
        public static final String LANG = "lang";
        public static final String LAST_WIN = "last_win2";
        public static final String CITY_IPV4 = "ipv4";
        public static final String AN_IP = "an_ip";
        public static final String IP = "ip";
        public static final String ANDROID_ID = "androidid";
        public static final String EMULATOR = "isEmulator";
        public static final String UA = "ua";
        /**
         * wifi mac 地址
         */
        public static final String MAC = "mac";
        public static final String NETWORK_TYPE = "networktype";
        public static final String OS_VER_CODE = "os_ver_code";
        public static final String OS_VER_NAME = "os_ver_name";
        public static final String BRAND = "brand";
        /**
         * 手机型号
         */
        public static final String MODEL = "model";
        public static final String DENSITY = "density";
        public static final String MANUFACTURER = "manufacturer";
        public static final String WX_LOGIN_SUCCESS = "wx_login_success";
        /**
         * 手机OAID
         */
        public static final String OAID = "oaid";
        /**
         * 纬度
         */
        public static final String LATITUDE = "latitude";
        /**
         * 经度
         */
        public static final String LONGITUDE = "longitude";
        public static final String DENSITY_1 = "density_1";
        public static final String OPEN_APP_TIMES = "open_app_times";
        public static final String OPEN_GAME = "open_game";
        public static final String PRODUCT = "product";
        public static final String SCREEN_WIDTH = "screen_width";
        public static final String SCREEN_HEIGHT = "screen_height";
        public static final String CPU_CORES = "cpu_cores";
        public static final String APP_LIST = "app_list";
        public static final String PKG_LIST = "pkg_list";
        public static final String IS_VIP = "is_vip";
        public static final String IS_GAME = "is_game";
        public static final String IS_APP = "is_app";
        public static final String DEBUG_MODE = "debug_mode";
        public static final String MARKET_VERSION = "market_version";
        public static final String DEBUG_TAG = "debug_tag";
    }


    /**
     * Returns COM_HEYTAP_MARKET on API level Q (Android 10) and later, and COM_OPPO_MARKET on
     * earlier levels.
     */
    public static String getOppoMarketPkg() {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.Q) {
            return COM_HEYTAP_MARKET;
        }
        return COM_OPPO_MARKET;
    }

    public static final String COM_OPPO_MARKET = "com.oppo.market";
    public static final String COM_HUAWEI_APPMARKET = "com.huawei.appmarket";
    public static final String COM_HUAWEI_HWID = "com.huawei.hwid";
    public static final String COM_HEYTAP_MARKET = "com.heytap.market";

    /**
     * Evaluated once at class initialisation, so the third entry stays fixed for the life of the
     * process. It holds three entries: the two fixed package names, then the one chosen by
     * getOppoMarketPkg. Arrays.asList returns a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public final static List<String> marketPkgList = Arrays.asList(COM_HUAWEI_HWID,COM_HUAWEI_APPMARKET,
            getOppoMarketPkg());




    /**
     * These are the strings the two getAdPosition overloads translate. OTHER has no numeric code
     * of its own and is only produced for unknown codes.
     */
    public class AD_POSITION {
        public static final String MAIN = "main";
        public static final String APP = "app";
        public static final String SHORT = "short";
        public static final String HOME = "home";
        public static final String OTHER = "other";
    }

    public class AD_TYPE {
        public static final String SPLASH = "splash";
        public static final String INSERT = "insert";
        public static final String BANNER = "banner";
        public static final String VIDEO = "video";
    }
}
