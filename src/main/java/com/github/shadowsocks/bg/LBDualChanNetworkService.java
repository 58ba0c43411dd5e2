/*
 * Runs a local-socket server thread that lets a client bind its own sockets to a chosen Android
 * network, here a Wi-Fi or a mobile one. It keeps a three-slot network array: selectNetworks fills
 * slot 1 with Wi-Fi and slot 2 with mobile at startup, and connectivity callbacks adjust it
 * through updateNetwork. Each accepted connection carries one little-endian request with a 12-byte
 * header. A bind request attaches a file descriptor plus a slot byte, and a query request asks
 * which slots are filled. The constructor registers the callbacks, and startService must then
 * launch run before clients can connect.
 */
package com.github.shadowsocks.bg;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.system.Os;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LBDualChanNetworkService extends Thread {

    /**
     * getInstance creates this under the class lock on first use and returns the same object
     * afterward.
     */
    public static LBDualChanNetworkService instancae = null;
    /**
     * Message-type codes, carried in header bytes 6-7; request and response codes share the values
     * 1 and 2.
     */
    private static final int REQUST_BIND = 1;
    private static final int REQUST_QUERY_NETWORK = 2;
    private static final int RESPONSE_BIND = 1;
    private static final int RESPONSE_QUERY_NETOWRK = 2;

    public String getSocketName() {
        return socketName;
    }

    public String socketName;

    public final ConnectivityManager connectivityManager;

    /**
     * Indexed by the slot id from a bind request. Volatile because the accept thread reads it
     * while callbacks replace it; the synchronized methods always publish a new array rather than
     * editing the current one.
     */
    public volatile Network networks[];

    /**
     * Returns 0 on the first call; a second call makes Thread.start throw
     * IllegalThreadStateException, reported as -100.
     */
    public int startService() {
        try {
            start();
        } catch (IllegalThreadStateException e) {
            return -100;
        }

        return 0;
    }
    /**
     * Does one read of up to 1024 bytes and treats it as the whole request; false means it was
     * rejected, and run closes the connection either way.
     */
    public final boolean handleRequest(LocalSocket connection) throws IOException {
        byte[] recvBuf = new byte[1024];
        int recvLen = connection.getInputStream().read(recvBuf);

        if(recvLen <= 0) {
            return false;
        }
        // 12 bytes is the header: a length int, then four shorts for class, type, flags and a
        // reserved field.
        if(recvLen < 12) {
            return false;
        }

        ByteBuffer msg = ByteBuffer.wrap(recvBuf);
        msg.order(ByteOrder.LITTLE_ENDIAN);
        int totLen = msg.getInt();

        // The length field counts the header too, so a bind request with its one slot byte must
        // declare 13.
        if(totLen != recvLen) {
            return false;
        }
        // Only msgType is used, but all four shorts are read so the buffer position lands on the
        // body at offset 12.
        short socketCls = msg.getShort();
        short msgType = msg.getShort();
        short flags = msg.getShort();
        short rev = msg.getShort();

        switch (msgType){
            case REQUST_BIND: {
                return handleBindRequest(connection, msg);
            }
            case REQUST_QUERY_NETWORK: {
                return handleQueryRequest(connection, msg);
            }
            default: {
                return false;
            }
        }

    }

    /**
     * The loop always runs three times, so len becomes 3 and the reply is 16 bytes: the header, a
     * count byte of 3, then one byte per slot, 1 if that slot holds a network. run selects
     * networks before accepting, so the array is set here.
     */
    public final boolean handleQueryRequest(LocalSocket connection, ByteBuffer msg) throws IOException {
        int len = 0;
        byte[] ret = new byte[3];
        for(int i=0;i<3;++i) {
            if(networks[i] != null) {
                ret[i] = 1;
            }
            ++len;
        }

        len = len+13;
        byte[] sbuf = new byte[len];
        ByteBuffer sbb = ByteBuffer.wrap(sbuf);
        sbb.order(ByteOrder.LITTLE_ENDIAN);
        sbb.putInt(len);
        sbb.putShort((short)1);
        sbb.putShort((short)RESPONSE_QUERY_NETOWRK);
        sbb.putShort((short)0);
        sbb.putShort((short)0);
        sbb.put((byte)(len - 13));
        sbb.put(ret, 0, len - 13);
        connection.getOutputStream().write(sbuf, 0, len);

        return true;
    }

    /**
     * Exactly one attached descriptor is required; none, several, or a failure fetching them
     * returns false with no reply sent.
     */
    public final boolean handleBindRequest(LocalSocket connection, ByteBuffer msg) throws IOException {
        int errFlag = 0;
        FileDescriptor fd;

        try {
            FileDescriptor[] afs = connection.getAncillaryFileDescriptors();

            if(afs == null){
                return false;
            }

            if(afs.length != 1){
                return false;
            }

            fd = afs[0];
        }catch (Exception e) {
            return false;
        }

        // The byte is signed, so values above 127 turn negative and are refused as -102.
        byte socketId = msg.get();
        errFlag = bindSocketToNetwork(fd, (int)socketId);
        // The received descriptor is this process's own duplicate; closing it after binding avoids
        // leaking one per request.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try {
                Os.close(fd);
            } catch (Exception e) {

            }
        }

        // The reply's flags field carries the bind result: 0 or a negative code from
        // bindSocketToNetwork.
        byte[] sbuf = new byte[12];
        ByteBuffer sbb = ByteBuffer.wrap(sbuf);
        sbb.order(ByteOrder.LITTLE_ENDIAN);
        sbb.putInt(8);
        sbb.putShort((short)1);
        sbb.putShort((short)RESPONSE_BIND);
        sbb.putShort((short)errFlag);
        sbb.putShort((short)0);
        connection.getOutputStream().write(sbuf, 0, 12);

        return true;
    }

    /**
     * Result codes: -101 below API 23, where Network.bindSocket(FileDescriptor) is missing; -102
     * for a slot outside 0..2; -103 for an empty slot; -104 if bindSocket throws; 0 on success.
     */
    public final int bindSocketToNetwork(FileDescriptor fd, int cslot) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return -101;
        }
        if(cslot < 0 || cslot >= 3){
            return -102;
        }
        Network targetNetwork = networks[cslot];
        if(targetNetwork == null){
            return -103;
        }

        try {
            targetNetwork.bindSocket(fd);
        } catch (Exception e) {
            return -104;
        }

        return 0;
    }

    /**
     * Rebuilds the whole selection on any broadcast; service must be set before one arrives, since
     * onReceive dereferences it.
     */
    public class NetworkStateReceiver extends BroadcastReceiver {
        public LBDualChanNetworkService service;

        @Override
        public void onReceive(Context context, Intent intent) {
            LBDualChanNetworkService.refreshNetworks(service);
        }
    }

    /**
     * Callbacks arrive on a ConnectivityManager thread; updateNetwork is synchronized with
     * selectNetworks, so the two never interleave.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void registerNetworkCallbacks(ConnectivityManager cm) {
        cm.registerNetworkCallback(
            new NetworkRequest.Builder().build(),
            new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    LBDualChanNetworkService.onNetworkStateChanged(LBDualChanNetworkService.this, network, true);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    LBDualChanNetworkService.onNetworkStateChanged(LBDualChanNetworkService.this, network, false);
                }
            }
        );
    }

    /**
     * For each type, only the first available network found is taken; any later Wi-Fi or mobile
     * network is skipped.
     */
    public final synchronized void selectNetworks() {
        Network[] selected = new Network[3];

        ConnectivityManager cm = connectivityManager;

        // Update network
        Network[] nets = cm.getAllNetworks();
        for (Network net: nets) {
            NetworkInfo ni = cm.getNetworkInfo(net);
            if (ni != null && ni.isAvailable()) {
                if(selected[1] == null && ni.getType() == ConnectivityManager.TYPE_WIFI){
                    selected[1] = net;
                } else if(selected[2] == null && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    selected[2] = net;
                }
            }
        }

        networks = selected;
    }

    /**
     * A lost network empties its slot. Available networks whose info is null are ignored.
     */
    public final synchronized void updateNetwork(Network network, boolean state) {
        ConnectivityManager cm = connectivityManager;
        NetworkInfo ni = cm.getNetworkInfo(network);

        // A callback can arrive before run selects networks, so the array is built first for clone
        // to copy.
        if(networks == null){
            selectNetworks();
        }

        Network[] nets = networks.clone();

        if(!state) {
            for(int i = 0; i < nets.length; ++i) {
                // equals on a null slot is false, so empty slots are skipped; every slot holding
                // the lost network is cleared.
                if(network.equals(nets[i])) {
                    nets[i] = null;
                }
            }
        } else if (ni == null) {
            return;
        } else if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
            // Edits a copy and publishes it, so readers never see a half-made change.
            nets[1] = network;
        } else if(ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            nets[2] = network;
        }

        // Republished even when unchanged, as for an available network that is neither Wi-Fi nor
        // mobile.
        networks = nets;
    }

    /**
     * If the socket name cannot be bound the thread just ends. Connections are served one at a
     * time, each closed after its single request.
     */
    @Override
    public void run() {
        LocalServerSocket lss;

        try {
            lss = new LocalServerSocket(socketName);
        }catch (IOException e){
            return;
        }

        // Selecting before the first accept ensures both request handlers find a non-null array.
        selectNetworks();

        while(true){
            try {
                LocalSocket connection = lss.accept();
                try {
                    // Handler exceptions are swallowed so one bad client cannot stop the server.
                    handleRequest(connection);
                } catch (Exception e) {

                } finally {
                    try {
                        connection.close();
                    } catch (IOException ee) {

                    }
                }
            } catch (IOException e) {
                // Only a failed accept ends the loop; the server socket is closed before the
                // thread exits.
                try {
                    lss.close();
                } catch (IOException ee) {

                }
                break;
            }
        }
    }

    /**
     * name and ctx take effect only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static LBDualChanNetworkService getInstance(String name, Context ctx) {
        synchronized(LBDualChanNetworkService.class) {
            if(instancae == null){
                instancae = new LBDualChanNetworkService(name, ctx);
            }
            return instancae;
        }
    }

    public LBDualChanNetworkService(String name, Context ctx) {
        socketName = name;
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Registered in the constructor, so callbacks may update networks before the server thread
        // starts.
        registerNetworkCallbacks((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static void refreshNetworks(LBDualChanNetworkService service) {
        service.selectNetworks();
    }

    public static void onNetworkStateChanged(LBDualChanNetworkService service, Network network, boolean state) {
        service.updateNetwork(network, state);
    }
}
