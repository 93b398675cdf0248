/*
 * Binder interface with a single one-way call that carries four strings and an int to another
 * process. `Stub` is the receiving side: it decodes parcels in `onTransact` and calls the abstract
 * method. `Proxy` is the sending side: it writes the same fields in the same order and never waits
 * for a reply. `asInterface` chooses between the local object and a `Proxy`.
 */
package com.zaldenix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameCallback extends IInterface
{

    /**
     * Implemented by subclasses of `Stub`. Remote callers reach it only through `Proxy`, whose
     * one-way send means failures in the implementation are not reported back to them.
     */
    public abstract void onLocalDydAccountVerified(String userId, String nickName, String headIcon, String token,
            int userType)
        throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IGameCallback{
        
        /**
         * Written as the interface token by `Proxy` and checked by `enforceInterface`. It is also
         * the key `queryLocalInterface` matches on, so both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.zaldenix.aidl.IGameCallback";
        
        /**
         * Proxy and Stub must agree on this code; changing it on one side only makes calls fall
         * through to `super.onTransact`.
         */
        static final int TRANSACTION_onLocalDydAccountVerified = 1;
        
        public Stub() {
             // Registers this object under `DESCRIPTOR`, which lets `asInterface` return it
             // directly when the binder lives in the same process.
             this.attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * A `null` binder gives `null`, a same-process binder gives the local object, and any
         * other binder is wrapped in a new `Proxy`.
         */
        public static com.zaldenix.aidl.IGameCallback asInterface(android.os.IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Same process: use the local implementation directly
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin!=null && ((iin instanceof IGameCallback))) {
                return (com.zaldenix.aidl.IGameCallback) iin;
            }
            return new com.zaldenix.aidl.IGameCallback.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
        
        @Override
        public boolean onTransact(int code, Parcel data,
                Parcel reply, int flags) throws RemoteException {
            switch (code) {
            // Answers the standard descriptor query that Binder sends to identify the interface.
            case INTERFACE_TRANSACTION: {
                // report a descriptor string for the default interface
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_onLocalDydAccountVerified: {
                // Throws `SecurityException` when the parcel's token is not this descriptor, so a
                // parcel meant for another interface is rejected before any field is read.
                data.enforceInterface(DESCRIPTOR);
                // Fields are read in exactly the order `Proxy` writes them: four strings, then the
                // int. Reordering either side silently shifts every value.
                String _arg0;
                _arg0 = data.readString();
                String _arg1;
                _arg1 = data.readString();
                String _arg2;
                _arg2 = data.readString();
                String _arg3;
                _arg3 = data.readString();
                int _arg4;
                _arg4 = data.readInt();
                this.onLocalDydAccountVerified(_arg0, _arg1, _arg2, _arg3, _arg4);
                return true;
            }
            }
            // Unknown codes are left to the default `Binder` handling.
            return super.onTransact(code, data, reply, flags);
        }
        
        /**
         * Client-side wrapper used when the callback object lives in another process.
         */
        private static class Proxy implements com.zaldenix.aidl.IGameCallback {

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
            public void onLocalDydAccountVerified(String dydId, String nickName, String headIcon,
                    String token, int userType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(dydId);
                    _data.writeString(nickName);
                    _data.writeString(headIcon);
                    _data.writeString(token);
                    _data.writeInt(userType);
                    // `FLAG_ONEWAY` with a `null` reply parcel returns without waiting for the
                    // other side, so nothing is read back.
                    mRemote.transact(TRANSACTION_onLocalDydAccountVerified, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Returns the parcel to the pool in `finally`, even when `transact` throws.
                    _data.recycle();
                }
            }
            
        }
        
        
    }

}
