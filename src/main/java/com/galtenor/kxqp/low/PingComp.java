package com.galtenor.kxqp.low;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the low-GMS host app, which installs and runs games for this app. The host's
 * provider hands out its binder ("method.connect", key "ping"); this side only calls it, through
 * Stub.asInterface.
 */
public interface PingComp extends IInterface {
    String DESCRIPTOR = "com.galtenor.kxqp.low.PingComp";

    /** Installs the apk at installedPath as packageName in the host; the host's result code. */
    int install(boolean existLocalPkg, String packageName, String installedPath) throws RemoteException;

    void unInstall(String packageName, String installPath) throws RemoteException;

    /** Where the host installed packageName, or null. */
    String installedPath(String packageName) throws RemoteException;

    /** Tells the host which app package drives it. */
    void setMaster(String packageName) throws RemoteException;

    boolean checkEnvironmentState() throws RemoteException;

    void switchLoadTarget(String loadTarget, boolean enabled) throws RemoteException;

    void switchPloyTarget(String ployTarget, boolean enabled) throws RemoteException;

    void preStartGms(int preStartId) throws RemoteException;

    /** Packages installed in the host, separated by ';'. */
    String installedPkgs() throws RemoteException;

    abstract class Stub extends Binder implements PingComp {
        static final int TRANSACTION_install = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unInstall = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_installedPath = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setMaster = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_checkEnvironmentState = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_switchLoadTarget = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_switchPloyTarget = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_preStartGms = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_installedPkgs = IBinder.FIRST_CALL_TRANSACTION + 8;

        /** The binder itself in the same process, else a proxy that calls it. */
        public static PingComp asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof PingComp) {
                return (PingComp) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements PingComp {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends the call and returns the reply (after its exception check); caller recycles it. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public int install(boolean existLocalPkg, String packageName, String installedPath) throws RemoteException {
                Parcel data = start();
                data.writeInt(existLocalPkg ? 1 : 0);
                data.writeString(packageName);
                data.writeString(installedPath);
                Parcel reply = call(TRANSACTION_install, data);
                int result = reply.readInt();
                reply.recycle();
                return result;
            }

            @Override
            public void unInstall(String packageName, String installPath) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                data.writeString(installPath);
                call(TRANSACTION_unInstall, data).recycle();
            }

            @Override
            public String installedPath(String packageName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                Parcel reply = call(TRANSACTION_installedPath, data);
                String result = reply.readString();
                reply.recycle();
                return result;
            }

            @Override
            public void setMaster(String packageName) throws RemoteException {
                Parcel data = start();
                data.writeString(packageName);
                call(TRANSACTION_setMaster, data).recycle();
            }

            @Override
            public boolean checkEnvironmentState() throws RemoteException {
                Parcel reply = call(TRANSACTION_checkEnvironmentState, start());
                boolean result = reply.readInt() != 0;
                reply.recycle();
                return result;
            }

            @Override
            public void switchLoadTarget(String loadTarget, boolean enabled) throws RemoteException {
                Parcel data = start();
                data.writeString(loadTarget);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_switchLoadTarget, data).recycle();
            }

            @Override
            public void switchPloyTarget(String ployTarget, boolean enabled) throws RemoteException {
                Parcel data = start();
                data.writeString(ployTarget);
                data.writeInt(enabled ? 1 : 0);
                call(TRANSACTION_switchPloyTarget, data).recycle();
            }

            @Override
            public void preStartGms(int preStartId) throws RemoteException {
                Parcel data = start();
                data.writeInt(preStartId);
                call(TRANSACTION_preStartGms, data).recycle();
            }

            @Override
            public String installedPkgs() throws RemoteException {
                Parcel reply = call(TRANSACTION_installedPkgs, start());
                String result = reply.readString();
                reply.recycle();
                return result;
            }
        }
    }
}
