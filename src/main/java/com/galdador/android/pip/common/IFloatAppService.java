/*
 * Carries the launchpad's control calls across processes as Binder transactions. asInterface
 * returns the local object when one is registered under DESCRIPTOR, and otherwise wraps the Binder
 * in a Proxy. The Proxy writes the interface token and then the arguments into a Parcel, transacts
 * with the method's code, and reads back the exception marker and any result. Stub.onTransact
 * checks the token, reads the arguments in the same order and calls the abstract method. The two
 * sides agree only through the TRANSACTION_ numbers and the order of the parcelled values, so a
 * change to one side must be made on the other too.
 */
package com.galdador.android.pip.common;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the launchpad controls a float app. Both sides must use the same
 * descriptor, because enforceInterface checks it on every incoming call.
 */
public interface IFloatAppService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IFloatAppService {
        private static final String DESCRIPTOR = "com.galdador.android.pip.common.IFloatAppService";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IFloatAppService interface,
         * generating a proxy if needed.
         */
        public static IFloatAppService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A match means the Binder belongs to this process, and calls skip the parcelling. Any
            // other Binder is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IFloatAppService))) {
                return ((IFloatAppService)iin);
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
            // INTERFACE_TRANSACTION carries no interface token, so it is answered before
            // enforceInterface runs.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the range go to Binder's default handling. The check relies on the
            // TRANSACTION_ constants being consecutive from registerCallback to changeFocus.
            if (code < TRANSACTION_registerCallback || code > TRANSACTION_changeFocus) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the token the caller wrote names a different interface.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_registerCallback:
                    // A null binder becomes a null callback, because asInterface returns null for
                    // null.
                    this.registerCallback(IFloatAppCallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    this.unregisterCallback(IFloatAppCallBack.Stub.asInterface(data.readStrongBinder()));
                    break;
                // Writes its own reply and returns early: first the no-exception marker, then the
                // boolean as 1 or 0, the order in which the Proxy reads them.
                case TRANSACTION_getLaunchPadVisibility: {
                    boolean _result = this.getLaunchPadVisibility();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_openPipWindow:
                    this.openPipWindow();
                    break;
                case TRANSACTION_closePipWindow:
                    this.closePipWindow();
                    break;
                case TRANSACTION_showPipWindow:
                    this.showPipWindow();
                    break;
                case TRANSACTION_hidePipWindow:
                    this.hidePipWindow();
                    break;
                case TRANSACTION_changeFocus:
                    // Any nonzero int counts as true, which matches the 1 or 0 the Proxy writes.
                    this.changeFocus(data.readInt() != 0);
                    break;
            }
            // The void calls reply with only the marker, which Proxy.send consumes in
            // readException.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IFloatAppService {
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

            private Parcel request() {
                Parcel _data = Parcel.obtain();
                // The token goes first because enforceInterface reads it before any argument.
                _data.writeInterfaceToken(DESCRIPTOR);
                return _data;
            }

            /**
             * Sends one call and returns its reply, which the caller must recycle.
             */
            private Parcel send(int code, Parcel _data) throws RemoteException {
                Parcel _reply = Parcel.obtain();
                try {
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows in this process an exception the service wrote into the reply. The
                    // finally recycles the request whether or not the call fails.
                    _reply.readException();
                } finally {
                    _data.recycle();
                }
                return _reply;
            }

            private void send(int code) throws RemoteException {
                send(code, request()).recycle();
            }

            private void sendCallback(int code, IFloatAppCallBack cb) throws RemoteException {
                Parcel _data = request();
                // A null callback is sent as a null Binder, which onTransact turns back into null.
                _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                send(code, _data).recycle();
            }

            @Override
            public void registerCallback(IFloatAppCallBack cb) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, cb);
            }

            @Override
            public void unregisterCallback(IFloatAppCallBack cb) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, cb);
            }

            @Override
            public boolean getLaunchPadVisibility() throws RemoteException {
                Parcel _reply = send(TRANSACTION_getLaunchPadVisibility, request());
                try {
                    // readException in send has already consumed the marker, so the next int is
                    // the boolean.
                    return _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                }
            }

            @Override
            public void openPipWindow() throws RemoteException {
                send(TRANSACTION_openPipWindow);
            }

            @Override
            public void closePipWindow() throws RemoteException {
                send(TRANSACTION_closePipWindow);
            }

            @Override
            public void showPipWindow() throws RemoteException {
                send(TRANSACTION_showPipWindow);
            }

            @Override
            public void hidePipWindow() throws RemoteException {
                send(TRANSACTION_hidePipWindow);
            }

            @Override
            public void changeFocus(boolean focus) throws RemoteException {
                Parcel _data = request();
                // A boolean crosses as the int 1 or 0.
                _data.writeInt(focus ? 1 : 0);
                send(TRANSACTION_changeFocus, _data).recycle();
            }
        }

        /**
         * Both sides must agree on these codes for calls to reach the service.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getLaunchPadVisibility = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_openPipWindow = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_closePipWindow = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_showPipWindow = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_hidePipWindow = IBinder.FIRST_CALL_TRANSACTION + 6;
        /**
         * changeFocus must keep the highest code, because it is the upper bound of the range
         * onTransact accepts.
         */
        static final int TRANSACTION_changeFocus = IBinder.FIRST_CALL_TRANSACTION + 7;
    }

    public void registerCallback(IFloatAppCallBack cb) throws RemoteException;

    public void unregisterCallback(IFloatAppCallBack cb) throws RemoteException;

    /**
     * The only method that returns a value. Every other method gets back only the exception
     * marker.
     */
    public boolean getLaunchPadVisibility() throws RemoteException;

    public void openPipWindow() throws RemoteException;

    public void closePipWindow() throws RemoteException;

    public void showPipWindow() throws RemoteException;

    public void hidePipWindow() throws RemoteException;

    public void changeFocus(boolean focus) throws RemoteException;
}
