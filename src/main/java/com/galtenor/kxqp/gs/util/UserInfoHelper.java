/*
 * Reads and writes the user's and the device's profile data in the USERINFO SharedPreferences
 * file, with non-empty values stored as strings encrypted by AesUtil. Typed get/put pairs for
 * strings, ints, longs and booleans wrap that encryption and turn bad input or failures into fixed
 * fallbacks. The field accessors build on these pairs, and the many short methods at the end
 * forward to those accessors. Verification and adult checks use the user keys when logged in and
 * the device keys otherwise. VIP state comes from the USER_V001 level as judged by isValidStatus.
 * Everything goes through the lazily created singleton.
 */
package com.galtenor.kxqp.gs.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.community.helper.UserPreferenceHelper;
import com.galtenor.kxqp.gs.ui.medal.helper.ActivityUtils;
import com.zero.support.core.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoHelper {
    private static UserInfoHelper instance;

    private UserInfoHelper() {
    }

    public static UserInfoHelper getInstance() {
        if (instance == null) {
            synchronized (UserInfoHelper.class) {
                if (instance == null) {
                    instance = new UserInfoHelper();
                }
            }
        }
        return instance;
    }

    // ==================== 通用方法：字符串 ====================
    public String getDecryptedString(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return "";
        }
        try {
            String encrypted = sp.getString(key, "");
            if (TextUtils.isEmpty(encrypted)) return "";
            String decrypted = AesUtil.decryptStringWithKey(encrypted, SpKeys.DECRYPT_KEY);
            return decrypted != null ? decrypted : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDecryptedStringWithDefault(SharedPreferences sp, String key, String defaultValue) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String encrypted = sp.getString(key, defaultValue);
            // A value equal to defaultValue is returned without decrypting. This covers a missing
            // key, where getString hands back defaultValue itself.
            if (TextUtils.isEmpty(encrypted) || encrypted.equals(defaultValue)) {
                return encrypted;
            }
            String decrypted = AesUtil.decryptStringWithKey(encrypted, SpKeys.DECRYPT_KEY);
            // A null decryption falls back to the caller's default, not to an empty string.
            return decrypted != null ? decrypted : defaultValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    /**
     * A null value leaves the stored entry untouched. An empty value is written without
     * encryption, and getDecryptedString reads it back as empty without trying to decrypt it.
     */
    public void putEncryptedString(SharedPreferences sp, String key, String value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (value.equals("")) {
            sp.edit().putString(key, "").apply();
            return;
        }
        String encrypted = AesUtil.encryptString(value);
        sp.edit().putString(key, encrypted).apply();
    }

    /**
     * 加密存储字符串，非空值使用 commit 同步写入
     */
    public void putEncryptedStringSync(SharedPreferences sp, String key, String value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (value.equals("")) {
            // The empty case still uses asynchronous apply. Only encrypted values wait on commit.
            sp.edit().putString(key, "").apply();
            return;
        }
        String encrypted = AesUtil.encryptString(value);
        // commit finishes the disk write before returning, unlike apply. setEndTime relies on this
        // for END_TIME.
        sp.edit().putString(key, encrypted).commit();
    }

    // ==================== 通用方法：整型 ====================
    public int getDecryptedInt(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return 0;
        }
        // If the key is missing, the fallback is the encryption of an empty string. That fallback
        // is computed on every call, even when the key exists.
        String encrypted = sp.getString(key, AesUtil.encryptString(""));
        try {
            String decrypted = AesUtil.decryptStringWithKey(encrypted, SpKeys.DECRYPT_KEY);
            // Integer.valueOf throws on non-numeric text, and the catch turns that into 0. So 0
            // covers both failures and a genuinely stored zero.
            return Integer.valueOf(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void putEncryptedInt(SharedPreferences sp, String key, int value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        // The int is stored as its decimal text. For example, 5 becomes the encryption of "5",
        // which getDecryptedInt parses back.
        String encrypted = AesUtil.encryptString(String.valueOf(value));
        sp.edit().putString(key, encrypted).apply();
    }

    // ==================== 通用方法：长整型 ====================
    public long getDecryptedLong(SharedPreferences sp, String key, long defaultValue) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        try {
            String encrypted = sp.getString(key, AesUtil.encryptString(""));
            String decrypted = AesUtil.decryptStringWithKey(encrypted, SpKeys.DECRYPT_KEY);
            // Text that is not numeric, or any other failure, gives the caller's defaultValue.
            return Long.parseLong(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    public void putEncryptedLong(SharedPreferences sp, String key, long value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        String encrypted = AesUtil.encryptString(String.valueOf(value));
        sp.edit().putString(key, encrypted).apply();
    }

    // ==================== 通用方法：布尔值 ====================
    public boolean getDecryptedBoolean(SharedPreferences sp, String key) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return false;
        }
        try {
            String encrypted = sp.getString(key, AesUtil.encryptString(String.valueOf(false)));
            String decrypted = AesUtil.decryptStringWithKey(encrypted, SpKeys.DECRYPT_KEY);
            // Boolean.valueOf is true only for "true", ignoring case. Any other text gives false.
            return Boolean.valueOf(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean getDecryptedBooleanWithDefault(SharedPreferences sp, String key, boolean defaultValue) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return defaultValue;
        }
        boolean result = defaultValue;
        try {
            // A missing key reads the encrypted "false" fallback rather than defaultValue.
            // defaultValue is returned only when reading or decrypting throws.
            String encrypted = sp.getString(key, AesUtil.encryptString(String.valueOf(false)));
            String decrypted = AesUtil.decryptStringWithKey(encrypted, SpKeys.DECRYPT_KEY);
            result = Boolean.valueOf(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void putEncryptedBoolean(SharedPreferences sp, String key, boolean value) {
        if (sp == null || TextUtils.isEmpty(key)) {
            return;
        }
        String encrypted = AesUtil.encryptString(String.valueOf(value));
        sp.edit().putString(key, encrypted).apply();
    }

    // ==================== 1. 用户ID ====================
    public String getUserId(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int id = getDecryptedInt(sp, "USER_ID");
        // USER_ID is stored as an encrypted int. Zero, which is also the failure value, is turned
        // into an empty string, and hasUserInfo depends on that.
        return id != 0 ? String.valueOf(id) : "";
    }

    // ==================== 2. 实名验证状态 ====================
    public boolean isRealNameVerified(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedBoolean(sp, SpKeys.REAL_NAME_VERIFIED);
    }

    // ==================== 3. 用户值 ====================
    public String getStoredUserValue(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, SpKeys.USER_VALUE);
    }

    // ==================== 4. 账户验证状态（实名+未实名） ====================

    public boolean isVerified() {
        // A logged-in user needs both USER_REAL_NAME_VERIFY and USER_IS_ADULT equal to 1.
        // Otherwise DEVICE_ID_VERIFY and DEVICE_IS_ADULT must both be 1.
        if (UserPreferenceHelper.isLoggedIn()) {
            return isUserRealNameAdult(AppContext.getApplication());
        } else {
            return isDeviceAdult(AppContext.getApplication());
        }
    }

    public boolean isRealNameOrDeviceVerified() {
        Application application = AppContext.getApplication();
        // Like isVerified, but only the verification flag is checked; adulthood is ignored.
        if (UserPreferenceHelper.isLoggedIn()) {
            return isUserRealNameVerified(application);
        } else {
            return isDeviceIdVerified(application);
        }
    }

    // ==================== 6. 用户实名验证 ====================
    public boolean isUserRealNameVerified(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Only exactly 1 counts as verified. The 0 returned for a missing or unreadable key counts
        // as not verified.
        return getDecryptedInt(sp, "USER_REAL_NAME_VERIFY") == 1;
    }

    public boolean isUserRealNameAdult(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int verify = getDecryptedInt(sp, "USER_REAL_NAME_VERIFY");
        int adult = getDecryptedInt(sp, "USER_IS_ADULT");
        return verify == 1 && adult == 1;
    }

    public boolean isUserRealNameMinor(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int verify = getDecryptedInt(sp, "USER_REAL_NAME_VERIFY");
        int adult = getDecryptedInt(sp, "USER_IS_ADULT");
        // A verified user whose adult flag is anything but 1, including an unset 0, counts as a
        // minor. An unverified user is neither adult nor minor here.
        return verify == 1 && adult != 1;
    }

    // ==================== 7. 设备验证 ====================
    public boolean isDeviceIdVerified(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedInt(sp, "DEVICE_ID_VERIFY") == 1;
    }

    public boolean isDeviceAdult(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int verify = getDecryptedInt(sp, "DEVICE_ID_VERIFY");
        int adult = getDecryptedInt(sp, "DEVICE_IS_ADULT");
        return verify == 1 && adult == 1;
    }

    public boolean isDeviceMinor(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int verify = getDecryptedInt(sp, "DEVICE_ID_VERIFY");
        int adult = getDecryptedInt(sp, "DEVICE_IS_ADULT");
        // The same minor rule as isUserRealNameMinor, applied to the device keys.
        return verify == 1 && adult != 1;
    }

    // ==================== 8. 实名信息 ====================
    public String getUserRealName(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, "USER_REAL_NAME");
    }

    public String getUserIdNumber(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, "USER_ID_NUMBER");
    }

    public String getDeviceRealName(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, "DEVICE_REAL_NAME");
    }

    public String getDeviceIdNumber(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, "DEVICE_ID_NUMBER");
    }

    // ==================== 9. VIP 相关 ====================
    /** A VIP's downloads use no flow, so FlowReportService reports none for them. */
    public boolean isFlowReportDisabled(Context context) {
        return isVip(context);
    }

    public boolean isVip(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int level = getDecryptedInt(sp, "USER_V001");
        if (isValidStatus(level)) {
            return true;
        }
        // When the level is not valid, the markOfferVip flag in the vipTips preferences is checked
        // instead. It is read as a plain boolean without decryption.
        return SharedPrefsHelper.open(context, "vipTips").getBoolean("markOfferVip", false);
    }

    public boolean isVipUser(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        int level = getDecryptedInt(sp, "USER_V001");
        // Unlike isVip, this ignores the markOfferVip flag and looks only at USER_V001.
        return isValidStatus(level);
    }

    // ==================== 10. 昵称与用户名 ====================
    public String getDisplayName(Context context) {
        String nickname = getRawNickname(context);
        if (!StringUtils.isEmpty(nickname)) {
            return nickname;
        }
        String userName = getUserName(context);
        // USER_NAME is the fallback. Names longer than 6 characters keep their first and last 3
        // around "***", so "abcdefgh" becomes "abc***fgh". Names of 6 or fewer characters,
        // including an empty name, are shown in full.
        int regMinLen = 6;
        int sub = 3;
        int len = userName.length();
        if (len > regMinLen) {
            return userName.substring(0, sub) + "***" + userName.substring(len - sub, len);
        }
        return userName;
    }

    private String getRawNickname(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String raw = getDecryptedString(sp, SpKeys.NICKNAME);
        // The stored nickname is never returned raw; it always goes through maskNickname first.
        return maskNickname(context, raw);
    }

    public String maskNickname(Context context, String nickname) {
        Log.d("", "resume nickname = " + nickname);
        if (TextUtils.isEmpty(nickname)) {
            return "";
        }
        // Only nicknames that pass matchesRegex are masked. Others come back unchanged.
        boolean isValid = matchesRegex(nickname);
        if (!isValid) {
            return nickname;
        }
        int regMinLen = 6;
        int sub = 3;
        int len = nickname.length();
        // The same 6-and-3 rule as the user-name fallback in getDisplayName.
        if (len <= regMinLen) {
            return nickname;
        }
        return nickname.substring(0, sub) + "***" + nickname.substring(len - sub, len);
    }

    public static boolean matchesRegex(String input) {
        String pattern = "";
        // 使用 matches 方法进行正则匹配
        return Pattern.matches(pattern, input);
    }

    public static boolean matchesRegexFully(String input) {
        String pattern = "";
        // 编译正则表达式
        Pattern regex = Pattern.compile(pattern);
        // 创建匹配器
        Matcher matcher = regex.matcher(input);
        // 返回是否完整匹配
        return matcher.matches();
    }

    public String getUserName(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, "USER_NAME");
    }

    public void setNickname(Context context, String nickname) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // A null nickname is ignored by putEncryptedString. An empty one overwrites the stored
        // nickname with an empty value.
        putEncryptedString(sp, SpKeys.NICKNAME, nickname);
    }

    // ==================== 11. 会员到期时间 ====================
    public String getEndDate(Context context) {
        String timeStamp = getEndTimeStamp(context);
        long ts = 0;
        try {
            ts = Long.parseLong(timeStamp);
        } catch (Exception ignore) {
        }
        // An unset, empty or non-numeric END_TIME leaves ts at 0, and any value that is not
        // positive shows the current date. Callers therefore always get a formatted date.
        if (ts > 0) {
            return TimeUtil.formatDate(ts);
        }
        return TimeUtil.formatDate(System.currentTimeMillis());
    }

    public String getVipEndDate(Context context) {
        return getEndDate(context);
    }

    public String getEndDateTime(Context context) {
        String timeStamp = getEndTimeStamp(context);
        long ts = 0;
        try {
            ts = Long.parseLong(timeStamp);
        } catch (Exception ignore) {
        }
        if (ts > 0) {
            return TimeUtil.formatDateTime(ts);
        }
        return TimeUtil.formatDateTime(System.currentTimeMillis());
    }

    public String getEndTimeStamp(Context context) {
        SharedPreferences usL = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // Falls back to "0" rather than empty when nothing is stored, so the parsing callers do
        // not hit an exception for that case.
        String enc = getDecryptedString(usL, "END_TIME");
        if (StringUtils.isEmpty(enc)) {
            enc = "0";
        }
        return enc;
    }

    public void setEndTime(Context context, long time) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        // The time is stored as decimal text with a synchronous commit. For example, 12345 is
        // stored as the encryption of "12345".
        putEncryptedStringSync(sp, "END_TIME", time + "");
    }

    // ==================== 12. VIP 等级 ====================
    public int getVipLevel(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedInt(sp, "USER_V001");
    }

    // ==================== 13. 推荐会员到期 ====================
    public String getOfferEndDate(Context context) {
        String timeStamp = getOfferEndTimeStamp(context);
        LogUtil2.d("", "endTimeStamp:" + timeStamp);
        // getOfferEndTimeStamp can return an empty string, unlike getEndTimeStamp, so the empty
        // case is mapped to "0" here before parsing.
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = "0";
        }
        long ts = 0;
        try {
            ts = Long.parseLong(timeStamp);
        } catch (Exception ignore) {
        }
        if (ts > 0) {
            return TimeUtil.formatDate(ts);
        }
        return TimeUtil.formatDate(System.currentTimeMillis());
    }

    public String getOfferEndDateTime(Context context) {
        String timeStamp = getOfferEndTimeStamp(context);
        LogUtil2.d("", "endTimeStamp:" + timeStamp);
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = "0";
        }
        long ts = 0;
        try {
            ts = Long.parseLong(timeStamp);
        } catch (Exception ignore) {
        }
        if (ts > 0) {
            return TimeUtil.formatDateTime(ts);
        }
        return TimeUtil.formatDateTime(System.currentTimeMillis());
    }

    public String getOfferEndTimeStamp(Context context) {
        SharedPreferences sp = ActivityUtils.getAppContext(context)
                .getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        return getDecryptedString(sp, "OFFER_END_TIME");
    }

    public boolean isValidStatus(int status) {
        // Examples: 1, 2 and 3 are valid; 0, negative values and 4 are not.
        return status > 0 && status != 4;
    }

    /**
     * 功能开启
     */
    public boolean isFeatureEnabled(Context context) {
        // 强制关闭
        return false;
    }

    // ==================== Other names the callers use ====================

    private SharedPreferences userInfo(Context context) {
        // The same USERINFO file that the accessors above open inline.
        return ActivityUtils.getAppContext(context).getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
    }

    /**
     * The login flag UserUtil keeps in USERINFO.
     */
    public boolean isLogin(Context context) {
        // False when the flag is missing, unreadable or anything but "true".
        return getDecryptedBoolean(userInfo(context), SpKeys.IS_LOGIN);
    }

    public boolean isLoggedIn(Context context) {
        return isLogin(context);
    }

    public boolean shouldShowLogin(Context context) {
        return !isLogin(context);
    }

    public String getRid(Context context) {
        return getUserId(context);
    }

    public String getNickName(Context context) {
        return getDisplayName(context);
    }

    /** Whether a signed-in user's id is stored. */
    public boolean hasUserInfo(Context context) {
        // Empty only when USER_ID is 0 or could not be read.
        return !TextUtils.isEmpty(getUserId(context));
    }

    public String getAvatarUrl(Context context) {
        // Returns an empty string when no avatar is stored.
        return getDecryptedString(userInfo(context), SpKeys.USER_HEAD_ICON);
    }

    public String getVipExpireDate(Context context) {
        return getEndDate(context);
    }

    public boolean isGuestRealNameVerified(Context context) {
        return isDeviceIdVerified(context);
    }

    // ---- other names the callers use ----

    public boolean checkVip(Context context) {
        return isVip(context);
    }

    public boolean isVipActive(Context context) {
        return isVip(context);
    }

    public boolean isDeviceRealNameVerified(Context context) {
        return isDeviceIdVerified(context);
    }

    public boolean isDeviceRealNameAdult(Context context) {
        return isDeviceAdult(context);
    }

    public String getDeviceUserName(Context context) {
        return getDeviceRealName(context);
    }

    /**
     * Despite the plain name, the value is read as an encrypted string. It must have been written
     * by putEncryptedInt or putInt here.
     */
    public int getInt(SharedPreferences sp, String key) {
        return getDecryptedInt(sp, key);
    }

    public void putInt(SharedPreferences sp, String key, int value) {
        putEncryptedInt(sp, key, value);
    }

    public String getString(SharedPreferences sp, String key) {
        return getDecryptedString(sp, key);
    }

    public String getString(SharedPreferences sp, String key, String defaultValue) {
        return getDecryptedStringWithDefault(sp, key, defaultValue);
    }

    public void putString(SharedPreferences sp, String key, String value) {
        putEncryptedString(sp, key, value);
    }

    public int getVipStatus(Context context) {
        return getVipLevel(context);
    }

    public boolean getLoginStatus(Context context) {
        return isLogin(context);
    }

    public String getDeviceId(Context context) {
        // The only method here that does not read USERINFO; the value comes from DeviceInfoUtil.
        return com.android.app.util.device.DeviceInfoUtil.getDeviceId(context);
    }

    public boolean isFinishRealNameVerify(Context context) {
        return isUserRealNameVerified(context);
    }

    public boolean isFinishLocalRealNameVerify(Context context) {
        return isDeviceIdVerified(context);
    }

    /**
     * A user verified as a minor must verify again before the limits are lifted.
     */
    public boolean needRepeatRealNameVerify(Context context) {
        return isUserRealNameMinor(context);
    }

    public boolean needRepeatLocalRealNameVerify(Context context) {
        // The device-side counterpart of needRepeatRealNameVerify: true for a verified device
        // whose adult flag is not 1.
        return isDeviceMinor(context);
    }

    public void setStringSPValueWithAesEncripty(SharedPreferences sp, String key, String value) {
        // Same storage rules as putEncryptedString: null is ignored and an empty value is stored
        // unencrypted.
        putEncryptedString(sp, key, value);
    }

    // ---- Other names the callers use ----

    public String getAvatar(Context context) {
        return getAvatarUrl(context);
    }

    public String getUserPortrait(Context context) {
        return getAvatarUrl(context);
    }

    public String getUserRid(Context context) {
        return getRid(context);
    }

    /** The account (user) name that reports carry. */
    public String getAccount(Context context) {
        return getUserName(context);
    }

    public boolean isRegistered(Context context) {
        return isLogin(context);
    }

    /**
     * The VIP level USER_V001 (0 none, 4 expired; isValidStatus). ViewCommentMine shows the VIP
     * badge for any value but 0 and 4, MyFlowFragment treats 4 as the expired case.
     */
    public int getUserType(Context context) {
        return getVipLevel(context);
    }

    public int getUserState(Context context) {
        return getVipLevel(context);
    }

    /** MyFlowFragment's "account without VIP state" case: the login flag. */
    public boolean hasLocalAccount(Context context) {
        return isLogin(context);
    }

    /*
     * The third-link click handlers (NewStoreAPPListFragment, RankingDetailActivity, AddGamesActivity,
     * SearchListFragment) call these right after reading the anti-addiction switch; their sibling
     * handlers (GamerVideoFragment, NewHorizontalItemAdapter) read isRealNameVerified at that point
     * and drop the result. They do the same read; nothing is refreshed or cleared.
     */
    public boolean updateUserInfo(Context context) {
        return isRealNameVerified(context);
    }

    public boolean refreshUser(Context context) {
        return isRealNameVerified(context);
    }

    public boolean clearSession(Context context) {
        return isRealNameVerified(context);
    }

    public boolean checkAntiAddiction(Context context) {
        return isRealNameVerified(context);
    }
}
