/*
 * Binder interface for a service with three one-way calls: registering and unregistering an
 * `IGameCallback`, and a request that carries an app id and key. Callbacks travel as binders. On
 * the receiving side they are turned back into `IGameCallback` objects through
 * `IGameCallback.Stub.asInterface`, which yields a `Proxy` when the caller is in another process.
 * None of the calls returns a value.
 */
package com.zaldenix.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGameMethod extends IInterface {

	public abstract void registerCallback(com.zaldenix.aidl.IGameCallback cb)
			throws RemoteException;

	public abstract void unregisterCallback(com.zaldenix.aidl.IGameCallback cb)
			throws RemoteException;

	public abstract void detectLocalDydAccount(String appId, String appKey)
			throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements IGameMethod {

		/**
		 * Same role as in `IGameCallback`: the token written by `Proxy`, checked by
		 * `enforceInterface`, and matched by `queryLocalInterface`.
		 */
		private static final String DESCRIPTOR = "com.zaldenix.aidl.IGameMethod";

		/**
		 * The codes 1 to 3 must match between `Proxy` and `onTransact`. They may overlap
		 * `IGameCallback`'s codes because each interface checks its own descriptor.
		 */
		static final int TRANSACTION_registerCallback = 1;

		static final int TRANSACTION_unregisterCallback = 2;

		static final int TRANSACTION_detectLocalDydAccount = 3;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static com.zaldenix.aidl.IGameMethod asInterface(
				android.os.IBinder obj) {

			// A `null` binder gives `null`, a same-process binder gives the local object, and any
			// other binder is wrapped in a new `Proxy`.
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IGameMethod))) {
				return ((IGameMethod) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags) throws RemoteException {

			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerCallback: {
				data.enforceInterface(DESCRIPTOR);
				com.zaldenix.aidl.IGameCallback _arg0;
				// A `null` callback was sent as a `null` binder, and `asInterface` turns it back
				// into `null`, so `registerCallback` may receive `null`. For a callback in another
				// process each call builds a new `Proxy`, so matching a registered callback on
				// unregister must compare `asBinder()` and not object identity.
				_arg0 = com.zaldenix.aidl.IGameCallback.Stub.asInterface(data
						.readStrongBinder());
				this.registerCallback(_arg0);
				return true;
			}
			case TRANSACTION_unregisterCallback: {
				data.enforceInterface(DESCRIPTOR);
				com.zaldenix.aidl.IGameCallback _arg0;
				_arg0 = com.zaldenix.aidl.IGameCallback.Stub.asInterface(data
						.readStrongBinder());
				this.unregisterCallback(_arg0);
				return true;
			}
			case TRANSACTION_detectLocalDydAccount: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// App id first, then app key, matching the write order in
				// `Proxy.detectLocalDydAccount`.
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.detectLocalDydAccount(_arg0, _arg1);
				return true;
			}
			}
			// Unknown codes are left to the default `Binder` handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side wrapper that writes each call into a parcel and sends it one-way.
		 */
		private static class Proxy implements com.zaldenix.aidl.IGameMethod {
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
			public void registerCallback(com.zaldenix.aidl.IGameCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends the callback's binder so the service can call back into it; a `null`
					// callback is sent as a `null` binder.
					_data.writeStrongBinder((cb != null) ? (cb.asBinder())
							: null);
					// One-way with no reply parcel: the call returns at once, and failures inside
					// the service are not reported back.
					mRemote.transact(TRANSACTION_registerCallback, _data, null,
							Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void unregisterCallback(com.zaldenix.aidl.IGameCallback cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((cb != null) ? (cb.asBinder())
							: null);
					mRemote.transact(TRANSACTION_unregisterCallback, _data,
							null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

			@Override
			public void detectLocalDydAccount(String appId, String appKey)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The order here must stay in step with the reads in `onTransact`.
					_data.writeString(appId);
					_data.writeString(appKey);
					mRemote.transact(TRANSACTION_detectLocalDydAccount, _data,
							null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

	}

}
