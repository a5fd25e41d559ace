/*
 * Binder interface with one call, closeFloatApp, in the standard AIDL shape. Stub, on the
 * receiving side, decodes incoming transactions and runs the call. Proxy, on the calling side,
 * writes the call as a one-way transaction, so the caller does not wait and no reply is written.
 */
package com.galdador.android.pip.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFloatAppCallBack extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IFloatAppCallBack {
        /**
         * Interface token written by the proxy and checked by enforceInterface. Both ends must use
         * the same string.
         */
        private static final String DESCRIPTOR = "com.galdador.android.pip.common.IFloatAppCallBack";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IFloatAppCallBack interface,
         * generating a proxy if needed.
         */
        public static IFloatAppCallBack asInterface(IBinder obj) {
            // A null binder gives null. In the same process the local Stub is returned directly,
            // with no parcels. Otherwise the binder is wrapped in a Proxy.
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFloatAppCallBack))) {
                return ((IFloatAppCallBack)iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the descriptor query with this interface's name.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_closeFloatApp: {
                    // Throws SecurityException if the token differs. No reply is written, which
                    // matches the one-way call.
                    data.enforceInterface(DESCRIPTOR);
                    this.closeFloatApp();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IFloatAppCallBack {
            private IBinder mRemote;

            Proxy(IBinder remote) {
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
            public void closeFloatApp() throws RemoteException {
                // No reply parcel, because FLAG_ONEWAY makes transact return without waiting. The
                // data parcel is recycled in finally even if transact throws.
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_closeFloatApp, _data, null,
                                     IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }

        }
        /**
         * The first code available to user calls.
         */
        static final int TRANSACTION_closeFloatApp = IBinder.FIRST_CALL_TRANSACTION;
    }

    /**
     * Through the proxy this may throw RemoteException.
     */
    public void closeFloatApp() throws RemoteException;
}
