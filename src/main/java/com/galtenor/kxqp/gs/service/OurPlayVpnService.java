package com.galtenor.kxqp.gs.service;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.galtenor.kxqp.gs.content.NativeAppRepository;
import com.galtenor.kxqp.gs.util.PermissionHelper;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class OurPlayVpnService extends VpnService {

    /**
     * Non-null while a tunnel is open; startVpn returns early when it is set, so repeated start
     * actions do nothing.
     */
    private ParcelFileDescriptor vpnInterface = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Log.d("OurPlayVpnService", "action:" + intent.getAction());
        // Any other action leaves the state unchanged and keeps the service sticky.
        switch (intent.getAction()) {
            case "action_start_vpn":
                startVpn();
                return START_STICKY;
            case "action_stop_vpn":
                stopVpn();
                stopSelf();
                return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    private void stopVpn() {
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
                vpnInterface = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRevoke() {
        stopVpn();
        super.onRevoke();
    }

    private void startVpn(){
        // The Builder is created before the guard, but nothing is established when an interface
        // already exists.
        Builder builder = new Builder();
        PackageManager pm = getPackageManager();
        if (vpnInterface != null) {
            return;
        }

        // When a real address is found, no apps are excluded; exclusion happens only on the
        // fallback path.
        String addressIP = getLocalIpAddress();
        if (addressIP == null) {
            // addDisallowedApplication exists from API 21, hence the version check; without the
            // installed-apps permission the list stays empty and no app is excluded.
            if (Build.VERSION.SDK_INT >= 21) {
                //有权限时将已安装应用排除在 VPN 之外
                List<ApplicationInfo> installList = new ArrayList<>();
                boolean hasPermission = PermissionHelper.hasInstalledAppsPermission(getApplicationContext());
                if (hasPermission) {
                    NativeAppRepository nativeAppRepository = NativeAppRepository.getInstance(getApplicationContext());
                    installList = nativeAppRepository.getLocalApplications(getApplicationContext(), true);
                }
                try {
                    // addDisallowedApplication throws NameNotFoundException for a package that is
                    // not installed, and the catch ends the loop, so later packages in the list
                    // are not excluded.
                    for (ApplicationInfo packageInfo : installList) {
                        builder.addDisallowedApplication(packageInfo.packageName);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                }
            }
            addressIP = "192.168.0.1";
        }
        builder.addAddress(addressIP,24);
        // establish returns null when VPN consent has not been granted; vpnInterface then stays
        // null, so the next start action tries again.
        vpnInterface = builder.establish();

    }


    /**
     * 获取第一个非回环的 IPv4 地址，没有则返回 null
     */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are checked in enumeration order, and the first IPv4
            // non-loopback one wins. IPv6 addresses are skipped, and a SocketException also leads
            // to null.
            for (final Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                final NetworkInterface intf = en.nextElement();
                for (final Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    final InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDestroy() {
        // Closing here releases the tunnel when the system destroys the service without a stop
        // action.
        stopVpn();
        super.onDestroy();
    }
}
