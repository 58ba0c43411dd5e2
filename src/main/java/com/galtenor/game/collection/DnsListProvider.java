package com.galtenor.game.collection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The DNS servers of the phone's active network, as addresses ("8.8.8.8"), in the network's order. */
public class DnsListProvider {

    public static List<String> getDnsServers(Context context) {
        List<String> servers = new ArrayList<>();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return servers;
        }
        Network network = manager.getActiveNetwork();
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties == null) {
            return servers;
        }
        for (InetAddress address : properties.getDnsServers()) {
            servers.add(address.getHostAddress());
        }
        return servers;
    }
}
