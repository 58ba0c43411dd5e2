package com.galtenor.kxqp.gs.util;

import android.content.Context;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A network check of one address for the feedback report: it resolves the host, then times TCP
 * connections to it, and reports each step as it ends (onUpdated) and the whole log at the end
 * (onFinished). It runs on its own thread; stop() ends it and silences the listener.
 */
public class LDNetDiagnoUtil {

    public interface DiagnoListener {
        void onFinished(String logRecord);

        void onUpdated(String log);
    }

    public static class DiagnoTask {
        /** Connection attempts per address. */
        private static final int CONNECT_TIMES = 3;
        private static final int TIMEOUT_MS = 3000;

        private final Context context;
        private final String address;
        private final DiagnoListener listener;
        private final StringBuilder log = new StringBuilder();
        private volatile boolean stopped;
        private Thread thread;

        public DiagnoTask(Context context, String address, DiagnoListener listener) {
            this.context = context;
            this.address = address;
            this.listener = listener;
        }

        /** Starts the check; params are not used (the address is given to the constructor). */
        public void start(String... params) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    diagnose();
                }
            }, "LDNetDiagno");
            thread.start();
        }

        public void stop() {
            stopped = true;
            if (thread != null) {
                thread.interrupt();
            }
        }

        private void diagnose() {
            String host = address;
            int port = 80;
            int colon = address.lastIndexOf(':');
            if (colon > 0 && address.indexOf(':') == colon) {
                host = address.substring(0, colon);
                try {
                    port = Integer.parseInt(address.substring(colon + 1));
                } catch (NumberFormatException e) {
                    host = address;
                }
            }
            InetAddress[] resolved = null;
            long begin = System.currentTimeMillis();
            try {
                resolved = InetAddress.getAllByName(host);
                StringBuilder ips = new StringBuilder();
                for (InetAddress ip : resolved) {
                    if (ips.length() > 0) {
                        ips.append(',');
                    }
                    ips.append(ip.getHostAddress());
                }
                update("DNS " + host + " -> " + ips + " (" + (System.currentTimeMillis() - begin) + "ms)");
            } catch (Exception e) {
                update("DNS " + host + " failed: " + e.getMessage());
            }
            if (resolved != null && resolved.length > 0) {
                for (int i = 0; i < CONNECT_TIMES && !stopped; i++) {
                    long start = System.currentTimeMillis();
                    Socket socket = new Socket();
                    try {
                        socket.connect(new InetSocketAddress(resolved[0], port), TIMEOUT_MS);
                        update("TCP " + resolved[0].getHostAddress() + ":" + port + " "
                                + (System.currentTimeMillis() - start) + "ms");
                    } catch (Exception e) {
                        update("TCP " + resolved[0].getHostAddress() + ":" + port + " failed: " + e.getMessage());
                    } finally {
                        try {
                            socket.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            if (!stopped) {
                listener.onFinished(log.toString());
            }
        }

        private void update(String line) {
            log.append(line).append('\n');
            if (!stopped) {
                listener.onUpdated(line);
            }
        }
    }
}
