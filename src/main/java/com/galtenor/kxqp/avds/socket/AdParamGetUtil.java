/*
 * Collects device and network values for ad requests: a MAC address through several fallbacks, the
 * network type, screen density, user agent, IPv6 addresses per interface, and the version of a
 * cached installed package. getMac puts a ten-minute cache in front of the MAC path, held both in
 * a static field and in SharedPreferences. On a miss it calls getRealMac, which picks sources by
 * SDK level: WifiInfo, a shell read of the wlan0 address file or the eth0 file, the interface of
 * the first IPv4 address, any interface's hardware address, or busybox output. The other getters
 * are independent and read system services or NetworkInterface directly.
 */
package com.galtenor.kxqp.avds.socket;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;

import com.android.app.util.device.DeviceInfoUtil;
import com.galtenor.kxqp.info.DataInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.ref.SoftReference;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdParamGetUtil {

    /**
     * SharedPreferences key under which getMac stores the time, in milliseconds, of its last real
     * lookup.
     */
    private static final String GET_MAC_TIME = "get_mac_time";
    private static String TAG = "AdParamGetUtil";
    /**
     * In-memory copy of the last MAC from getMac; it is shared by all callers and no lock guards
     * it.
     */
    private static String sMacValue;

    /**
     * Codes returned by getNetworkType, which only produces UNKNOW, WIFI, G2, G3 and G4, so
     * ETHERNET and GN never come from it.
     */
    public static final int NET_TYPE_UNKNOW = 0;// 未知
    public static final int NET_TYPE_ETHERNET = 1;// 以太网
    public static final int NET_TYPE_WIFI = 2;// wifi
    public static final int NET_TYPE_GN = 3;// 移动卡，2/3/4 的统称
    public static final int NET_TYPE_G2 = 4;// 2g
    public static final int NET_TYPE_G3 = 5;// 3g
    public static final int NET_TYPE_G4 = 6;// 4g

    /**
     * 获取mac地址
     */
    @Deprecated
    public static String getMac(Context context) {
        // The cached MAC sits in these preferences next to its timestamp, so the cache outlives
        // the process.
        SharedPreferences sharedPreferences = context.getSharedPreferences("kxqpChannal",
                Context.MODE_PRIVATE);
        long time = sharedPreferences.getLong(GET_MAC_TIME, 0);
        long currentTime = System.currentTimeMillis();
        // With no stored time, time is 0 and interval is the whole epoch time, so the first call
        // always does a real lookup.
        long interval = currentTime - time;

        Log.d(TAG, "getMac: " + interval);
        // 使用缓存
        if (interval <= 10 * 60 * 1000) {
            if (!TextUtils.isEmpty(sMacValue)) {
                return sMacValue;
            }

            sMacValue = sharedPreferences.getString("mac", "");
            if (!TextUtils.isEmpty(sMacValue)) {
                return sMacValue;
            }
        }

        // Each real lookup is stored and resets the timestamp, even when it is empty; an empty
        // value is still rejected by the checks above on the next call, so it is looked up again.
        sMacValue = getRealMac(context);
        sharedPreferences.edit().putString("mac", sMacValue).putLong(GET_MAC_TIME, currentTime).apply();
        return sMacValue;
    }

    @Deprecated
    public static String getRealMac(Context context) {
        // Chooses the source by SDK level. Below 23 it uses WifiInfo, and at exactly 23 the
        // Context overload of getMacAddress. From 24 up it tries the no-argument getMacAddress,
        // then getMachineHardwareAddress, then busybox output, each used only if the one before is
        // empty or null.
        if (Build.VERSION.SDK_INT < 23) {
            Log.e("=====", "6.0以下");
            return getLocalMacAddressFromWifiInfo(context);
        } else if (Build.VERSION.SDK_INT < 24 && Build.VERSION.SDK_INT >= 23) {
            Log.e("=====", "6.0以上7.0以下");
            return getMacAddress(context);
        } else if (Build.VERSION.SDK_INT >= 24) {
            Log.e("=====", "7.0以上");
            // getMacAddress() and getMachineHardwareAddress() are each called twice here, once for
            // the test and once for the value, so each interface scan runs twice.
            if (!TextUtils.isEmpty(getMacAddress())) {
                Log.e("=====", "7.0以上1");
                return getMacAddress();
            } else if (!TextUtils.isEmpty(getMachineHardwareAddress())) {
                Log.e("=====", "7.0以上2");
                return getMachineHardwareAddress();
            } else {
                Log.e("=====", "7.0以上3");
                return getLocalMacAddressFromBusybox();
            }
        } else {
            return "02:00:00:00:00:00";
        }
    }

    @Deprecated
    public static String getMacAddress() {
        String macAddress = null;

        try {
            InetAddress ip = getLocalInetAddress();
            // Starts empty so that below SDK 9 the loop does nothing and the result is the empty
            // string.
            byte[] mac = new byte[0];
            if (Build.VERSION.SDK_INT >= 9) {
                mac = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            }
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    buf.append(':');
                }
                String s = Integer.toHexString(mac[i] & 0xFF);
                // Pads single hex digits: `0 + s` is string concatenation, so byte 0x0A gives "a",
                // then "0a", upper-cased later to "0A".
                buf.append(s.length() == 1 ? 0 + s : s);
            }
            macAddress = buf.toString().toUpperCase();
        } catch (Exception e) {
        }
        return macAddress;
    }

    @Deprecated
    private static InetAddress getLocalInetAddress() {
        InetAddress inetAddress = null;
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface
                    .getNetworkInterfaces();
            while (nis.hasMoreElements()) {
                NetworkInterface ni = nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    inetAddress = ias.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress.getHostAddress().indexOf(":") == -1) {  //过滤IPv6
                        break;
                    } else {
                        // Reset so that an interface whose last address is rejected does not stop
                        // the outer loop.
                        inetAddress = null;
                    }
                }
                if (inetAddress != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return inetAddress;
    }

    @Deprecated
    public static String getLocalMacAddressFromWifiInfo(Context context) {
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    @Deprecated
    public static String getMacAddress(Context context) {
        /* mac from WifimManager*/
        if (Build.VERSION.SDK_INT < 23) {
            String mac = getMacAddress0(context);
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }
        }

        /* mac from shell execute */
        String macSerial = "";
        String line = "";
        Process pp = null;
        try {
            // Only the first output line is used, trimmed; finally destroys the process whether or
            // not reading succeeded.
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");

            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    macSerial = line.trim();// 去空格
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
        } finally {
            if (pp != null) {
                pp.destroy();
            }
        }

        /* mac from file */
        if (macSerial == null || "".equals(macSerial)) {
            try {
                // The first 17 characters are six two-digit hex bytes and five colons, e.g.
                // "00:1A:2B:3C:4D:5E". A shorter or missing file throws and leaves macSerial
                // empty.
                macSerial = loadFileAsString("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("----->NetInfoManager", "getMacAddress:" + e.toString());
            }
        }
        return macSerial;
    }

    @Deprecated
    private static String getMacAddress0(Context context) {
        if (isAccessWifiStateAuthorized(context)) {
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiMgr.getConnectionInfo();
                return wifiInfo.getMacAddress();
            } catch (Exception e) {
                Log.e("----->NetInfoManager", "getMacAddress0:" + e.toString());
            }
        }
        return "";
    }

    /**
     * 检查是否允许WIFI读权限
     */
    @Deprecated
    private static boolean isAccessWifiStateAuthorized(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
            Log.e("----->NetInfoManager", "isAccessWifiStateAuthorized:access wifi state is enabled");
            return true;
        } else {

            return false;
        }

    }

    @Deprecated
    private static String loadFileAsString(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = loadReaderAsString(reader);
        reader.close();
        return text;
    }

    @Deprecated
    private static String loadReaderAsString(Reader reader) throws Exception {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        return builder.toString();
    }

    /**
     * 遍历本机网络接口，返回第一个能取到的硬件地址
     *
     * @return MAC地址
     */
    @Deprecated
    public static String getMachineHardwareAddress() {
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        String hardWareAddress = null;
        NetworkInterface iF = null;
        if (interfaces == null) {
            return null;
        }
        while (interfaces.hasMoreElements()) {
            iF = interfaces.nextElement();
            try {
                if (Build.VERSION.SDK_INT >= 9) {
                    // A SocketException for one interface is logged and the scan moves on to the
                    // next.
                    hardWareAddress = bytesToString(iF.getHardwareAddress());
                }
                if (hardWareAddress != null) {
                    break;
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }
        }
        return hardWareAddress;
    }

    @Deprecated
    private static String bytesToString(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            buf.append(String.format("%02X:", b));
        }
        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }
        return buf.toString();
    }

    /**
     * 通过busybox获取本地存储的mac地址
     */
    @Deprecated
    public static String getLocalMacAddressFromBusybox() {
        String result = "";
        result = callCmd("busybox ifconfig", "HWaddr");

        //网络异常
        if (result == null) {
            return "网络异常";
        }

        if (result.length() > 0 && result.contains("HWaddr")) {
            // Keeps from just past the six letters of "HWaddr" up to, but not including, the final
            // character, so any spaces in between stay in the result.
            result = result.substring(result.indexOf("HWaddr") + 6, result.length() - 1);
        }
        return result;
    }

    @Deprecated
    private static String callCmd(String cmd, String filter) {
        String result = "";
        String line = "";
        Process proc = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            InputStreamReader is = new InputStreamReader(proc.getInputStream());
            BufferedReader br = new BufferedReader(is);

            while (true) {
                line = br.readLine();
                if (line == null || line.contains(filter)) {
                    break;
                }

                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            line = result;
        } finally {
            if (proc != null) {
                proc.destroy();
            }
        }
        return line;
    }

    /**
     * 获取网络状态
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        int netType = NET_TYPE_UNKNOW;
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NET_TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (Build.VERSION.SDK_INT >= 3) {
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = NET_TYPE_G4;
                            break;

                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            netType = NET_TYPE_G3;
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NET_TYPE_G2;
                            break;
                        default:
                            // For subtypes not listed above, the subtype name decides: TD-SCDMA,
                            // WCDMA or CDMA2000 count as 3G, and any other name as unknown.
                            String subtypeName = null;
                            if (Build.VERSION.SDK_INT >= 3) {
                                subtypeName = networkInfo.getSubtypeName();
                            }
                            if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                    || subtypeName.equalsIgnoreCase("WCDMA")
                                    || subtypeName.equalsIgnoreCase("CDMA2000")) {
                                netType = NET_TYPE_G3;
                            } else {
                                netType = NET_TYPE_UNKNOW;
                            }
                            break;
                    }
                }
            }
        }
        return netType;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Looks up the service through the application context; the result is null when no network
        // is active.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * 返回屏幕密度 dpi
     */
    public static String getLcdSize(Context context) {
        DisplayMetrics displayMetric = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetric);
        return displayMetric.densityDpi + "";
    }

    /**
     * Searches, one by one, the installed-package list that DataInfo holds behind a SoftReference.
     * Returns null when the cache is absent, has been cleared by GC, or lacks the package.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        SoftReference<List<PackageInfo>> installedPackages = DataInfo.getInstalledPackagesCache();
        List<PackageInfo> packages = installedPackages != null ? installedPackages.get() : null;
        if (packages != null) {
            for (PackageInfo packageInfo : packages) {
                if (TextUtils.equals(packageName, packageInfo.packageName)) {
                    return packageInfo;
                }
            }
        }
        return null;
    }

    /**
     * 是否是oppo类型手机
     */
    public static boolean isOppoPhone() {
        String brand = DeviceInfoUtil.getBrand();
        String manufacturer = DeviceInfoUtil.getManufacturer();
        return "oppo".equalsIgnoreCase(brand) || "oppo".equalsIgnoreCase(manufacturer) ||
                "realme".equalsIgnoreCase(brand) || "realme".equalsIgnoreCase(manufacturer) ||
                "oneplus".equalsIgnoreCase(brand) || "oneplus".equalsIgnoreCase(manufacturer);
    }

    /**
     * oppo商店版本
     */
    public static int getOppoStoreVersion(Context context) {
        int oppoVersion = -1;
        try {
            PackageInfo oppoPackageInfo = getPackageInfo(getOppoStoreName());
            if (oppoPackageInfo != null) {
                oppoVersion = oppoPackageInfo.versionCode;
            }
        } catch (Exception e) {
            Log.e(TAG, "getOppoStoreVersion: " + e.getMessage());
        }
        Log.d(TAG, "getOppoStoreVersion: oppo store store vc: " + oppoVersion);
        return oppoVersion;
    }

    private static String getOppoStoreName() {
        // From Android Q (SDK 29) a different store package name is looked up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "com.heytap.market";
        }
        return "com.oppo.market";
    }

    /**
     * 获取系统user agent
     */
    public static String getUa(Context context) {
        String userAgent;

        if (Build.VERSION.SDK_INT >= 17) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                e.printStackTrace();
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        Log.d(TAG, "getUa: " + userAgent);
        return userAgent;
    }

    //获取所有ipV6地址
    public static Map<String, List<String>> getAllIPv6() {
        Map<String, List<String>> retMap = new HashMap<>(); //key:网卡名称 value：属于该网卡的网络地址
        Enumeration<NetworkInterface> networkInterfaceEnumeration;
        try {
            networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return retMap;
        }

        while (networkInterfaceEnumeration != null && networkInterfaceEnumeration.hasMoreElements()) {
            NetworkInterface intf = networkInterfaceEnumeration.nextElement();
            boolean isUp = false;
            try {
                // If isUp throws, isUp stays false and the interface is skipped.
                isUp = intf.isUp();
            } catch (SocketException e) {
                e.printStackTrace();
            }

            if (!isUp || intf.isVirtual()) {  //筛选虚拟网卡 与 断开连接的网卡
                continue;
            }

            Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses();   //获取到网卡下的网络地址

            List<String> perNetworkInterfaceIPList = new ArrayList<>();

            while (enumIPAddr != null && enumIPAddr.hasMoreElements()) {
                InetAddress inetAddress = enumIPAddr.nextElement();

                if (!(inetAddress instanceof Inet6Address) /* 筛选ipV6地址 */
                        || inetAddress.isAnyLocalAddress() /* 筛选回环网络地址 */
                        || inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress()) {
                    continue;
                }
                String ipaddress = inetAddress.getHostAddress();

                // Strips the scope suffix, e.g. "2001:db8::1%wlan0" becomes "2001:db8::1"; the
                // index > 0 test leaves a string that starts with '%' unchanged.
                int index = ipaddress.indexOf('%');
                if (index > 0) {
                    ipaddress = ipaddress.substring(0, index);
                }
                perNetworkInterfaceIPList.add(ipaddress);
            }

            String interfaceName = intf.getName();
            if (!TextUtils.isEmpty(interfaceName) && !perNetworkInterfaceIPList.isEmpty()) {
                retMap.put(interfaceName, perNetworkInterfaceIPList);
            }

        }
        Log.d(TAG, "getAllIPv6: " + retMap);
        return retMap;
    }
}
