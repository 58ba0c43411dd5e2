/*
 * Resolves host names through the system resolver and keeps only IPv4 results when there are any,
 * so OkHttp connects over IPv4. One shared instance is created lazily through the holder class.
 */
package com.android.app.network.geo.ip;

import android.util.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class IpV4Dns implements Dns {
    
    public static IpV4Dns getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final IpV4Dns INSTANCE = new IpV4Dns();
    }

    private IpV4Dns(){}

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        if (addresses == null || addresses.isEmpty()) {
            return addresses;
        }

        List<InetAddress> ipv4List = new ArrayList<>();
        // Addresses whose text form contains a colon are IPv6 and are dropped; if none remain, the
        // original full list is returned so the lookup still yields addresses.
        for (InetAddress address : addresses) {
            String hostAddress = address.getHostAddress();
            if (hostAddress.contains(":")) {
                continue;
            }
            ipv4List.add(address);
        }
        Log.d("IPv4Dns", "lookup: ipv4List size = " + ipv4List.size());
        if (!ipv4List.isEmpty()) {
            return ipv4List;
        }
        return addresses;
    }

}
