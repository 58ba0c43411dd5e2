package com.galtenor.kxqp.gs.helper;

import java.util.LinkedList;

/**
 * The proxy nodes (ip:port) game proxies were started with in this run, newest last, at most
 * MAX_NODES of them.
 */
public class ProxyNodeTracker {
    private static final int MAX_NODES = 20;
    private static final ProxyNodeTracker INSTANCE = new ProxyNodeTracker();

    private final LinkedList<String> nodes = new LinkedList<>();

    public static ProxyNodeTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void recordNode(String node) {
        nodes.remove(node);
        nodes.addLast(node);
        if (nodes.size() > MAX_NODES) {
            nodes.removeFirst();
        }
    }
}
