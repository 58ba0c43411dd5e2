/*
 * Static helpers that cache a HarmonyOS check, keep two version numbers, build an encrypted
 * device-parameter string and keep a persistent device identifier. Each version is stored twice:
 * in the "platform" preferences and in a file under files/game_res. getCompVersion and
 * getMainVersion read the preference first and fall back to the file. They call their save method
 * to rewrite both copies whenever the value they find is missing, or parses lower than the
 * matching SdkConstants build number. getSdkDataParam collects values from DeviceInfoUtil,
 * getAppSignature, getTotalMemory and getSdCardIdentify, encrypts them with AesUtil and
 * URL-encodes the result. getSdCardIdentify keeps its identifier XOR-encoded and Base64-wrapped in
 * both the "userInfo" preferences and an .idcard file, whose location is chosen by
 * canUseExternalStorage.
 */
package com.quick.sdk.passport.storage;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;

import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.gs.util.AesUtil;
import com.galtenor.kxqp.gs.util.SharedPrefsHelper;
import com.quick.sdk.passport.info.AppInfo2;
import com.quick.sdk.passport.info.SdkConstants;
import com.zero.support.core.AppContext;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class SdkUtils {
    /**
     * Tri-state cache for isHarmonyOs: -1 means not yet checked, 1 means HarmonyOS and 0 means
     * not. Because it is set on the first call, the reflection runs only once per process.
     */
    private static int harmonyState = -1;

    /**
     * Loads the BuildEx class by reflection and compares its getOsBrand() result to "harmony". It
     * accepts the answer only when the class loader exists and has no parent. A missing class, a
     * missing method, any Throwable or a failed loader check all cache 0 and return false.
     */
    public static boolean isHarmonyOs() {
        if (harmonyState != -1) {
            return harmonyState == 1;
        } else {
            try {
                Class buildExClass = Class.forName("com.huawei.system.BuildEx");
                Method getOsBrand = buildExClass.getMethod("getOsBrand");
                // only trust the class when it was loaded by the boot class loader
                if (buildExClass.getClassLoader() != null && buildExClass.getClassLoader().getParent() == null) {
                    boolean isHarmonyOs = "harmony".equals(getOsBrand.invoke(buildExClass));
                    harmonyState = isHarmonyOs ? 1 : 0;
                    return isHarmonyOs;
                }
            } catch (Throwable e) {
            }

            harmonyState = 0;
            return false;
        }
    }

    /**
     * Returns the stored component version, raised to SdkConstants.buildVersion when it is lower.
     * Example with buildVersion 7: preference "9" returns "9"; preference "5" saves and returns
     * "7"; preference "0" with no compVersion file saves and returns "7".
     */
    public static String getCompVersion() {
        String verNumber = null;
        Context context = AppContext.getApplication();
        try {
            // Mode 4 is MODE_MULTI_PROCESS, used from API 11 on, and 0 is MODE_PRIVATE. The same
            // choice appears in every method that opens the "platform" file.
            SharedPreferences settings = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
            verNumber = settings.getString("current_version", "0");

            String dwDir = context.getFilesDir() + "/game_res";
            String verinfoPath = dwDir + "/compVersion";
            File verinfoFile = new File(verinfoPath);
            boolean exists = false;
            try {
                exists = verinfoFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            int version = 0;
            try {
                // A non-numeric preference leaves version at 0, so control falls through to the
                // file branch instead of throwing.
                version = Integer.parseInt(verNumber);
            } catch (Exception e) {
            }
            if (version > 0) {
                if (version < SdkConstants.buildVersion) {
                    verNumber = String.valueOf(SdkConstants.buildVersion);
                    saveCompVersion(verNumber, context);
                }
            } else if (exists) {
                try {
                    InputStreamReader isr = new InputStreamReader(new FileInputStream(verinfoFile), "UTF-8");
                    BufferedReader reader = new BufferedReader(isr);
                    // Only the first line is read, which matches saveCompVersion writing the bare
                    // version with no newline.
                    String line = reader.readLine();
                    verNumber = line;
                    isr.close();
                } catch (Exception e) {
                }
                // If the file line is not a number, parseInt throws and the outer catch returns
                // that raw line as it is.
                if (verNumber == null || Integer.parseInt(verNumber) < SdkConstants.buildVersion) {
                    verNumber = String.valueOf(SdkConstants.buildVersion);
                    saveCompVersion(verNumber, context);
                }
            } else {
                verNumber = String.valueOf(SdkConstants.buildVersion);
                saveCompVersion(verNumber, context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return verNumber;
    }

    /**
     * Ignores null or blank input. Otherwise it commits the preference synchronously, then deletes
     * and rewrites the compVersion file. Exceptions are swallowed, so the preference can be
     * updated while the file write fails.
     */
    public static void saveCompVersion(String mainversion, Context context) {
        if (mainversion == null || mainversion.trim().length() <= 0) {
            return;
        }
        String dwDir = context.getFilesDir() + "/game_res";
        String verinfoPath = dwDir + "/compVersion";
        File verinfoFile = new File(verinfoPath);
        try {
            SharedPreferences settings = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
            SharedPreferences.Editor edit = settings.edit().
                    putString("current_version", mainversion);
            edit.commit();
            if (verinfoFile.exists()) {
                verinfoFile.delete();
            }
            verinfoFile.getParentFile().mkdirs();
            OutputStream outputStream = new FileOutputStream(verinfoFile);
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                byte[] mainverbyte = mainversion.getBytes();
                outputStream.write(mainverbyte);
            } finally {
                closeStream(outputStream);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Flushes before closing so buffered bytes reach the file. Both a null stream and close
     * failures are ignored.
     */
    private static void closeStream(OutputStream outputStream) {
        try {
            if (outputStream != null) {
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the stored OAID from the "sp_config" preferences through SharedPrefsHelper and returns
     * "" when none is stored.
     */
    public static String getOaid() {
        String oaid = SharedPrefsHelper.open(AppContext.getApplication(),
                "sp_config").getString("sp_key_current_oaid", "");
        Log.d("legacy", "getOaid oaid="+oaid);
        return oaid;
    }

    /**
     * Same flow as getCompVersion, but it uses the key current_main_version, the XML file
     * verinfo.cfg and SdkConstants.sdkBuildCode. Here a non-numeric preference makes parseInt
     * throw, and the outer catch returns that raw preference string.
     */
    public static String getMainVersion() {
        String verNumber = "0";
        Context context = AppContext.getApplication();
        try {
            SharedPreferences settings = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
            verNumber = settings.getString("current_main_version", "0");

            String dwDir = context.getFilesDir() + "/game_res";
            String verinfoPath = dwDir + "/verinfo.cfg";
            File verinfoFile = new File(verinfoPath);
            boolean exists = false;
            try {
                exists = verinfoFile.exists();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (Integer.parseInt(verNumber) > 0) {
                if (Integer.parseInt(verNumber) < SdkConstants.sdkBuildCode) {
                    verNumber = String.valueOf(SdkConstants.sdkBuildCode);
                    saveMainVersion(verNumber, context);
                }
            } else if (exists) {
                InputStream is = null;
                StringBuilder content = new StringBuilder();
                try {
                    is = new FileInputStream(verinfoFile);
                    // Reads the whole file in 1024-byte chunks and decodes each chunk as UTF-8
                    // before parsing it as XML.
                    byte[] buffer = new byte[1024];

                    int count = 0;

                    while ((count = is.read(buffer)) > 0) {
                        content.append(new String(buffer, 0, count, "UTF-8"));
                    }

                } catch (Exception e) {
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

                String verinfo = content.toString();
                if (verinfo != null && verinfo.trim() != null &&
                        verinfo.trim().length() > 0) {
                    ByteArrayInputStream tInputStringStream = new ByteArrayInputStream(verinfo.getBytes());
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(tInputStringStream, "UTF-8");
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        String tempName = "";
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                tempName = parser.getName();
                                if (tempName.equalsIgnoreCase("main")) {
                                    String tempVersion = parser.getAttributeValue(null, "version");
                                    verNumber = tempVersion;
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                            case XmlPullParser.END_DOCUMENT:
                                break;

                        }
                        eventType = parser.next();
                    }
                    tInputStringStream.close();
                }

                // Example: the file holds <main version="3" /> and sdkBuildCode is 10, so "10" is
                // saved and returned.
                if (verNumber == null || Integer.parseInt(verNumber) < SdkConstants.sdkBuildCode) {
                    verNumber = String.valueOf(SdkConstants.sdkBuildCode);
                    saveMainVersion(verNumber, context);
                }

            } else {
                verNumber = String.valueOf(SdkConstants.sdkBuildCode);
                saveMainVersion(verNumber, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verNumber;
    }

    /**
     * Updates the preference, then rewrites verinfo.cfg. If the file exists, only the text between
     * the quotes after the first "<main ... version=" is replaced. Otherwise a new XML document is
     * built. Blank input is ignored, and exceptions are logged.
     */
    public static void saveMainVersion(String mainversion, Context context) {
        if (mainversion == null || mainversion.trim().length() <= 0) {
            return;
        }
        String readLine = "";
        String dwDir = context.getFilesDir() + "/game_res";
        String verinfoPath = dwDir + "/verinfo.cfg";
        File verinfoFile = new File(verinfoPath);
        try {
            SharedPreferences settings = context.getSharedPreferences("platform", Build.VERSION.SDK_INT < 11 ? 0 : 4);
            SharedPreferences.Editor edit = settings.edit().
                    putString("current_main_version", mainversion);
            edit.commit();

            if (verinfoFile.exists()) {
                String path = verinfoFile.getAbsolutePath();
                InputStreamReader isr = new InputStreamReader(new FileInputStream(path), "UTF-8");
                BufferedReader reader = new BufferedReader(isr);
                String line = "";
                // Lines are concatenated without separators, so the rewritten file loses its
                // original line breaks.
                while ((line = reader.readLine()) != null) {
                    readLine += line;
                }
                isr.close();
                if (readLine.length() > 0) {
                    StringBuilder builder = new StringBuilder(readLine);
                    int origin = builder.indexOf("<main");
                    if (origin >= 0) {
                        // Skips past "<main" so the version search starts after the tag name.
                        // Example: <main version="3" /> with "12" becomes <main version="12" />.
                        origin += 5;
                        int vorigin = builder.indexOf("version=", origin);
                        if (vorigin >= 0) {
                            int vbegin = builder.indexOf("\"", vorigin);
                            int vend = builder.indexOf("\"", vbegin + 1);
                            // If either quote is missing, the text is left untouched and written
                            // back unchanged.
                            if (vbegin >= 0 && vend >= 0) {
                                builder.delete(vbegin + 1, vend);
                                builder.insert(vbegin + 1, mainversion);
                                readLine = builder.toString();
                            }
                        }
                    }
                }
            }

            // An absent or empty file gets a fresh document holding <verinfo> with a single <main
            // version="..." /> element.
            if (readLine.length() == 0) {
                String mainversionbefore = "<main version=\"";
                String mainversionafter = "\" />\n";
                String mainversionstr = mainversionbefore + mainversion + mainversionafter;
                String xmlheader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<verinfo>\n";
                String xmlfooter = "</verinfo>";
                readLine = xmlheader + mainversionstr + xmlfooter;
            }
            if (!verinfoFile.exists()) {
                verinfoFile.getParentFile().mkdirs();
                verinfoFile.createNewFile();
            } else {
                // The old file is deleted here, and writeToFile recreates it through
                // FileOutputStream.
                verinfoFile.delete();
            }
            StringBuilder builder = new StringBuilder(readLine);
            writeToFile(verinfoFile, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the text as UTF-8, replacing the file contents. Errors are silently ignored.
     */
    private static void writeToFile(File file, StringBuilder data) {
        try {
            OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter out = new BufferedWriter(ow);
            out.write(data.toString());
            out.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns "" when no Application is available, and also when encoding or encryption throws.
     * Each value goes into the JSON only when it is non-null and non-empty, so the JSON can be as
     * small as {}.
     */
    public static String getSdkDataParam() {
        Application context = AppContext.getApplication();
        if (context == null) {
            return "";
        }
        String encode = "";
        String sdkver = DeviceInfoUtil.getSdkVersion();
        String andver = DeviceInfoUtil.getAndroidVersion();
        String model = DeviceInfoUtil.getModel();
        String imei = DeviceInfoUtil.getImei(context);
        String phonenum = DeviceInfoUtil.getPhoneNumber(context);
        String screeninfo = DeviceInfoUtil.getScreenInfo(context);
        String nettype = DeviceInfoUtil.getNetType(context);
        String sign = getAppSignature(context);
        String meminfo = getTotalMemory();
        String aid = DeviceInfoUtil.getAndroidId(context);
        String fp = getSdCardIdentify(context);
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        Log.d("sdkparam", "getSDKDataParam totalmem:" + meminfo);
        JSONObject params = new JSONObject();
        try {
            if (sdkver != null && sdkver.length() > 0) {
                params.put("sdkver", sdkver);
            }
            if (andver != null && andver.length() > 0) {
                params.put("andver", andver);
            }
            if (model != null && model.length() > 0) {
                params.put("model", model);
            }
            if (screeninfo != null && screeninfo.length() > 0) {
                params.put("screen", screeninfo);
            }
            if (nettype != null && nettype.length() > 0) {
                params.put("nettype", nettype);
            }
            if (phonenum != null && phonenum.length() > 0) {
                params.put("phonenum", phonenum);
            }
            if (imei != null && imei.length() > 0) {
                params.put("imei", imei);
            }
            if (meminfo != null && meminfo.length() > 0) {
                params.put("meminfo", meminfo);
            }
            if (aid != null && aid.length() > 0) {
                params.put("aid", aid);
            }
            if (fp != null && fp.length() > 0) {
                params.put("fp", fp);
            }

            if (language != null && language.length() > 0) {
                params.put("language", language);
            }
            if (country != null && country.length() > 0) {
                params.put("country", country);
            }
            if (sign != null && sign.length() > 0) {
                params.put("sign", sign);
            }

            // Pipeline: JSON text, then AesUtil.encryptString, then URL encoding as UTF-8, so the
            // result can be placed directly in a query string.
            encode = URLEncoder.encode(AesUtil.encryptString(params.toString()), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encode;
    }


    /**
     * Returns the first signing certificate as hex characters from Signature.toCharsString, cut to
     * at most 128 characters. Returns "" if the lookup throws.
     */
    public static String getAppSignature(Context context) {
        String chars = "";
        try {
            Signature sig = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            chars = sig.toCharsString();
            if (chars != null && chars.length() > 128) {
                chars = chars.substring(0, 128);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chars;
    }

    /**
     * Reads the MemTotal value in kB from the first line of /proc/meminfo and scales it. Below
     * 1024 it gives "<n>KB", below 1048576 the integer "<n>MB", otherwise "<x.xx>GB". Example:
     * 502968 kB gives "491MB"; 3906250 kB gives "3.73GB". Any read or parse failure leaves 0,
     * giving "0KB".
     */
    public static String getTotalMemory() {
        Long mTotal = 0l;
        // /proc/meminfo读出的内核信息进行解释
        String path = "/proc/meminfo";
        String firstLine = null;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader, 8192);
            String[] arrayOfString;
            firstLine = br.readLine();// meminfo
            // ：MemTotal: 502968 kB
            arrayOfString = firstLine.split("\\s+");
            mTotal = Long.valueOf(arrayOfString[1]);// 获得系统总内存，单位KB
            br.close();
        } catch (Exception e1) {
        }
        if (mTotal < 1024) {
            return String.valueOf(mTotal) + "KB";
        } else if (mTotal < 1024 * 1024) {
            return String.valueOf(mTotal / 1024) + "MB";
        } else {
            // Locale.ENGLISH keeps the decimal point a '.' whatever the device locale.
            return String.format(Locale.ENGLISH, "%.2fGB", mTotal / 1024.0f / 1024.0f);
        }
    }

    /**
     * Returns the decoded device identifier, with three cases. If the preference holds an encoded
     * value, the .idcard file is recreated when missing and the decoded preference is returned. If
     * there is neither a preference nor a file, appId plus the current milliseconds is generated,
     * only the file is written, and the plain value is returned. If only the file exists, its text
     * is copied into the preference and decoded. An empty file or an exception returns "".
     */
    public static String getSdCardIdentify(Context context) {
        SharedPreferences shale = context.getSharedPreferences("userInfo", Build.VERSION.SDK_INT < 11 ? 0 : 4);
        String result = shale.getString("sdCardIdentify", null);
        try {
            String idcardpath = getIdcardPath(context);
            File file = new File(idcardpath);
            if (result != null) {
                if (!file.exists()) {
                    saveIdcard(context, result.trim());
                }
                result = decryptWithDefaultKey(result.trim(), "utf-8");
                return result;
            } else if (!file.exists()) {
                // Example: appId "1001" at time 1700000000000 gives "10011700000000000". The next
                // call reads it back from the file and copies it into the preference.
                result = AppInfo2.getInstance().appId + System.currentTimeMillis();
                String enResult = encryptWithDefaultKey(result.trim());
                saveIdcard(context, enResult);
                return result;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = "";
            result = "";
            while ((line = reader.readLine()) != null) {
                result += line;
            }
            reader.close();
            if (!TextUtils.isEmpty(result)) {
                shale.edit().putString("sdCardIdentify", result.trim()).commit();
                result = decryptWithDefaultKey(result.trim(), "utf-8");
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses <external storage>/.android/.systems/.idcard when canUseExternalStorage allows it, and
     * /data/data/<package>/.idcard otherwise. The path can therefore change when the permission or
     * mount state changes.
     */
    public static String getIdcardPath(Context context) {
        String packageName = context.getPackageName();
        String SD_PATH = "/data/data/" + packageName + "/";
        if (canUseExternalStorage(context)) {
            SD_PATH = Environment.getExternalStorageDirectory()
                    .toString() + "/.android/.systems/";
        }
        String IDCARD = ".idcard";
        String idcardpath = SD_PATH + IDCARD;
        return idcardpath;
    }

    /**
     * On API 23 or later with a target SDK of 23 or later, external storage counts only if
     * WRITE_EXTERNAL_STORAGE is granted and the storage is mounted. On older setups only the mount
     * state is checked.
     */
    public static boolean canUseExternalStorage(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= 23 &&
                context.getApplicationInfo().targetSdkVersion >= 23) {
            boolean needPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED;
            if (needPermission) {
                return false;
            } else {
                return Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED);
            }
        } else {
            return Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED);
        }
    }

    /**
     * Replaces the .idcard file with the given already-encoded text. Empty input is ignored and
     * exceptions are logged.
     */
    public static void saveIdcard(Context context, String enResult) {
        if (TextUtils.isEmpty(enResult)) {
            return;
        }
        String idcardpath = getIdcardPath(context);
        File file = new File(idcardpath);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            } else {
                file.delete();
            }
            file.createNewFile();
            OutputStreamWriter ow = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            BufferedWriter out = new BufferedWriter(ow);

            StringBuilder builder = new StringBuilder(enResult);
            out.write(builder.toString());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pairs with decryptWithDefaultKey, which must use the same key string so values round-trip.
     */
    public static String encryptWithDefaultKey(String data) {
        return xorEncode(data, "YOUR_XOR_KEY");
    }

    /**
     * XORs every data byte with each key byte in turn. The order of key bytes therefore does not
     * matter, and running the same passes again restores the input. The result is Base64 DEFAULT,
     * which ends with a newline; callers trim stored values. Returns null if encoding fails.
     */
    public static String xorEncode(String srcData, String keyStr) {
        try {
            byte[] keyData = keyStr.getBytes("utf-8");
            byte[] encryptData = srcData.getBytes("utf-8");
            for (int i = 0; i < keyData.length; i++) {
                byte key = keyData[i];
                for (int k = 0; k < encryptData.length; k++) {
                    encryptData[k] ^= key;
                }
            }
            return Base64.encodeToString(encryptData, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptWithDefaultKey(String data, String desType) {
        return xorDecode(data, "YOUR_XOR_KEY", desType);
    }


    /**
     * Base64-decodes the input, then applies the same XOR passes as xorEncode to undo them.
     * destype "utf-8" returns text and "base64" returns the bytes re-encoded. Any other type or
     * any failure returns null.
     */
    public static String xorDecode(String encryptdata, String keystr, String destype) {
        try {
            byte[] keyData = keystr.getBytes("utf-8");
            byte[] encryptData = Base64.decode(encryptdata, Base64.DEFAULT);
            for (int i = 0; i < keyData.length; i++) {
                byte key = keyData[i];
                for (int k = 0; k < encryptData.length; k++) {
                    encryptData[k] ^= key;
                }
            }
            if (destype.equalsIgnoreCase("utf-8")) {
                return new String(encryptData, "utf-8");
            } else if (destype.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(encryptData, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
