/*
 * Declares a binder interface with one call, empty(), that takes and returns nothing, and the
 * classes that carry it between processes. A service extends Stub and implements empty(). A client
 * passes the service's IBinder to Stub.asInterface, which returns the Stub itself in the same
 * process or a Proxy otherwise. The Proxy sends each call as a Parcel under TRANSACTION_empty, and
 * Stub.onTransact checks the token, runs empty() and writes the reply.
 */
package com.galtenor.kxqp;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmtServComp extends IInterface {
    String DESCRIPTOR = "com.galtenor.kxqp.ISmtServComp";

    /**
     * Default implementation for ISmtServComp.
     */
    public static class Default implements ISmtServComp {

        @Override
        public IBinder asBinder() {
            // Fallback with no binder behind it, so asBinder gives null and empty() does nothing.
            return null;
        }

        @Override
        public void empty() throws RemoteException {

        }


    }

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements ISmtServComp {
        static final int TRANSACTION_empty = (IBinder.FIRST_CALL_TRANSACTION + 0);


        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.galtenor.kxqp.ISmtServComp interface,
         * generating a proxy if needed.
         */
        public static ISmtServComp asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the local object is returned and calls skip parceling.
            if (((iin != null) && (iin instanceof ISmtServComp))) {
                return ((ISmtServComp) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                // Call codes must begin with the interface token, which the Proxy writes; a
                // missing or different token makes enforceInterface throw.
                data.enforceInterface(descriptor);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }

            switch (code) {
                case TRANSACTION_empty: {
                    this.empty();
                    // Writes the success header that the Proxy's readException reads before any
                    // result.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static class Proxy implements ISmtServComp {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void empty() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a synchronous call that blocks until the service's
                    // onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_empty, data, reply, 0);
                    reply.readException();
                } finally {
                    // Parcels come from a shared pool, so both are recycled even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

    }

    public void empty() throws RemoteException;
}
