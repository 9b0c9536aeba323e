/*
 * Defines the cross-process contract of the lock service as a hand-written Binder interface of
 * eight void calls, whose only arguments are a package name, an int or a flag. Stub is the service
 * side. It registers itself under the descriptor string and turns each incoming transaction code
 * into a call on its own abstract methods. Proxy is the client side. Each of its methods writes
 * the descriptor token and arguments into pooled Parcels, makes a blocking transact, then rethrows
 * any exception the service reported. asInterface chooses between the local object and a Proxy,
 * and getDefault supplies an optional local fallback for transactions the remote side does not
 * handle.
 */
package com.bradarix.applock;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 锁服务的跨进程接口.
 */
public interface ILockService extends IInterface
{
	/**
	 * Package names travel as a single string, and the stub passes whatever it reads straight to
	 * the implementation.
	 */
	void addPackage(String pkgName) throws RemoteException;
	void removePackage(String pkgName) throws RemoteException;
	void checkPackage(String pkgName) throws RemoteException;
	void setMode(int mode) throws RemoteException;
	/**
	 * It is sent as a raw int with no range check on either side.
	 */
	void setTimeout(int timeout)throws RemoteException;
	/**
	 * On the wire this is an int: the proxy sends 1 or 0, and the stub treats any nonzero value as
	 * true.
	 */
	void setEnabled(boolean state)throws RemoteException;
	void lockAll() throws RemoteException;
	void unlockAll() throws RemoteException;

	/**
	 * A service implementation extends Stub and fills in the eight methods, and onTransact
	 * dispatches each incoming code to them.
	 */
	abstract class Stub extends Binder implements ILockService
	{
		public Stub()
		{
			// Registering the descriptor lets queryLocalInterface on this same binder return the
			// object itself, which is how asInterface skips the Proxy within one process.
			this.attachInterface(this, "com.bradarix.applock.ILockService");
		}
		public static ILockService asInterface(IBinder obj)
		{
			if(obj == null) return null;
			// Returns the stub only when the binder lives in this process; for a remote binder it
			// returns null, and the code falls through to a Proxy.
			IInterface iin = obj.queryLocalInterface("com.bradarix.applock.ILockService");
			if(iin !=null && iin instanceof ILockService)
			{
				return (ILockService)iin;
			}
			// Every call wraps the binder in a new Proxy; no instance is cached.
			return new ILockService.Stub.Proxy(obj);
		}
		public IBinder asBinder()
		{
			return this;
		}

		public boolean onTransact(int code,Parcel data,Parcel reply,int flags)
				throws RemoteException
		{
			switch(code)
			{
				// Answers descriptor queries from the framework without reaching the
				// implementation.
				case INTERFACE_TRANSACTION:
					reply.writeString("com.bradarix.applock.ILockService");
					return true;

				case TRANSACTION_addPackage:
					// Throws SecurityException unless the caller wrote the same descriptor token
					// first, so every case checks this before reading its arguments.
					data.enforceInterface("com.bradarix.applock.ILockService");
					String pkgName = data.readString();
					this.addPackage(pkgName);
					// Marks success in the reply; the proxy's readException consumes this marker.
					reply.writeNoException();
					return true;
				case TRANSACTION_removePackage:
					data.enforceInterface("com.bradarix.applock.ILockService");
					String pkgName1 = data.readString();
					this.removePackage(pkgName1);
					reply.writeNoException();
					return true;
				case TRANSACTION_checkPackage:
					data.enforceInterface("com.bradarix.applock.ILockService");
					String pkgName2 = data.readString();
					this.checkPackage(pkgName2);
					reply.writeNoException();
					return true;
				case TRANSACTION_lockAll:
					data.enforceInterface("com.bradarix.applock.ILockService");
					this.lockAll();
					reply.writeNoException();
					return true;
				case TRANSACTION_unlockAll:
					data.enforceInterface("com.bradarix.applock.ILockService");
					this.unlockAll();
					reply.writeNoException();
					return true;
				case TRANSACTION_setMode:
					data.enforceInterface("com.bradarix.applock.ILockService");
					int mode = data.readInt();
					this.setMode(mode);
					reply.writeNoException();
					return true;
				case TRANSACTION_setTimeout:
					data.enforceInterface("com.bradarix.applock.ILockService");
					int timeout = data.readInt();
					this.setTimeout(timeout);
					reply.writeNoException();
					return true;
				case TRANSACTION_setEnabled:
					data.enforceInterface("com.bradarix.applock.ILockService");
					int s = data.readInt();
					// Any nonzero int counts as true, so 2 enables just as 1 does.
					boolean state = s!=0?true:false;
					this.setEnabled(state);
					reply.writeNoException();
					return true;
			}
			// Unrecognised codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		/**
		 * Client side for a binder in another process; every method follows the same sequence of
		 * obtain, write token and arguments, transact, read exception, recycle.
		 */
		private static class Proxy implements ILockService
		{
			private IBinder mRemote;
			Proxy(IBinder mRemote)
			{
				this.mRemote = mRemote;
			}
			public IBinder asBinder()
			{
				return mRemote;
			}

			@Override
			public void addPackage(String pkgName) throws RemoteException
			{
				// Both parcels come from a shared pool and must be recycled exactly once, which
				// the finally block does even when transact or readException throws.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					data.writeString(pkgName);
					// Flags 0 make this a synchronous call that waits for the service's reply;
					// false means the remote side did not handle the code.
					boolean status = mRemote.transact(Stub.TRANSACTION_addPackage, data, reply, 0);
					// The call is repeated on the default implementation only when the remote side
					// did not handle it and a default is set; otherwise the reply is read as
					// usual.
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().addPackage(pkgName);
						return;
					}
					// Rethrows an exception that the service side wrote into the reply; on success
					// it only consumes the writeNoException marker.
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void removePackage(String pkgName) throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					data.writeString(pkgName);
					boolean status = mRemote.transact(Stub.TRANSACTION_removePackage, data, reply, 0);
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().removePackage(pkgName);
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void checkPackage(String pkgName) throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					data.writeString(pkgName);
					boolean status = mRemote.transact(Stub.TRANSACTION_checkPackage, data, reply, 0);
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().checkPackage(pkgName);
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void setMode(int mode) throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					data.writeInt(mode);
					boolean status = mRemote.transact(Stub.TRANSACTION_setMode, data, reply, 0);
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().setMode(mode);
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void setTimeout(int timeout) throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					data.writeInt(timeout);
					boolean status = mRemote.transact(Stub.TRANSACTION_setTimeout, data, reply, 0);
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().setTimeout(timeout);
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void setEnabled(boolean state) throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					// The boolean is sent as 1 for true and 0 for false, matching the stub's
					// nonzero test.
					int s = state==true?1:0;
					data.writeInt(s);
					boolean stat = mRemote.transact(Stub.TRANSACTION_setEnabled, data, reply, 0);
					if(!stat && Stub.getDefault() != null)
					{
						Stub.getDefault().setEnabled(state);
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void lockAll() throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					boolean status = mRemote.transact(Stub.TRANSACTION_lockAll, data, reply, 0);
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().lockAll();
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			@Override
			public void unlockAll() throws RemoteException
			{
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try
				{
					data.writeInterfaceToken("com.bradarix.applock.ILockService");
					boolean status = mRemote.transact(Stub.TRANSACTION_unlockAll, data, reply, 0);
					if(!status && Stub.getDefault() != null)
					{
						Stub.getDefault().unlockAll();
						return;
					}
					reply.readException();
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			/**
			 * Starts null, and while it stays null the fallback branches in the proxy methods are
			 * never taken.
			 */
			public static ILockService sDefaultImpl;
		}
		/**
		 * Codes used by the proxy; with FIRST_CALL_TRANSACTION equal to 1 they run from 1 to 8, in
		 * the order of the stub's switch.
		 */
		static final int TRANSACTION_addPackage = (FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_removePackage = FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_checkPackage = FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_lockAll = FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_unlockAll = FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_setMode = FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_setTimeout = FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_setEnabled = FIRST_CALL_TRANSACTION + 7;
		/**
		 * Shared by all proxies; returns null until sDefaultImpl is assigned.
		 */
		public static ILockService getDefault()
		{
				return Proxy.sDefaultImpl;
		}
	}
}
