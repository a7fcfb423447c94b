/*
 * Defines a Binder interface under the custom tabs service descriptor, along with its two sides.
 * Stub receives transactions, checks the interface token, unpacks the arguments and calls the
 * abstract methods that a subclass implements. Proxy marshals warmup, newSession and
 * keepAliveSession into Parcels for a remote binder and throws UnsupportedOperationException for
 * the other calls. asInterface picks a local Stub or a Proxy, and each transaction code must agree
 * between the writer and the matching onTransact case.
 */
package customtabs;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface CustomTabsService extends IInterface
{
	boolean newSession(Callback callback) throws RemoteException;
	
	boolean warmup(long value) throws RemoteException;
	
	/**
	 * Server side. The constructor attaches this object under the descriptor, so asInterface in
	 * the same process gets it back directly instead of a proxy.
	 */
	public abstract static class Stub extends Binder implements CustomTabsService
	{
		/**
		 * Client side. Each marshalled call writes the token and its arguments in the order the
		 * matching onTransact case reads them, sends them, then reads the exception marker and an
		 * int result.
		 */
		private static class Proxy implements CustomTabsService
		{
			/**
			 * Fallback used when transact returns false. It is read through Stub.getDefaultImpl
			 * and starts out null.
			 */
			public static CustomTabsService defaultImpl;
			private IBinder remote;
			
			Proxy(IBinder remote)
			{
				this.remote = remote;
			}
			
			@Override
			public IBinder asBinder()
			{
				return this.remote;
			}
			
			@Override
			public boolean keepAliveSession(Callback callback, Bundle bundle) throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
					// A null callback is sent as a null binder.
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// A nullable Bundle is sent as an int flag: 1 followed by its contents, or 0
					// alone. This is how case 10 reads it.
					if (bundle != null)
					{
						data.writeInt(1);
						bundle.writeToParcel(data, 0);
					}
					else
					{
						data.writeInt(0);
					}
					// When the transaction is not delivered and a default implementation exists,
					// that implementation answers the call instead.
					if (!this.remote.transact(10, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().keepAliveSession(callback, bundle);
					}
					// Rethrows any exception the remote side reported, then turns a non-zero int
					// into true.
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					// Both parcels are recycled on every path, including a thrown RemoteException.
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean newSession(Callback callback)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
					data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					// Code 3 must match the newSession case in onTransact.
					if (!this.remote.transact(3, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().newSession(callback);
					}
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			
			@Override
			public boolean warmup(long value)
					throws RemoteException
			{
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try
				{
					data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
					data.writeLong(value);
					// Code 2 must match the warmup case, and the long is its only argument.
					if (!this.remote.transact(2, data, reply, 0) && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().warmup(value);
					}
					reply.readException();
					return reply.readInt() != 0;
				}
				finally
				{
					reply.recycle();
					data.recycle();
				}
			}
			
			// The calls below are not marshalled by this proxy.
			@Override
			public boolean mayLaunchUrl(Callback callback, Uri uri, Bundle bundle, List<Bundle> bundles)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public Bundle sendCommand(String command, Bundle bundle)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public boolean updateVisuals(Callback callback, Bundle bundle)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public boolean prefetchUrl(Callback callback, Uri uri)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public int postMessage(Callback callback, String message, Bundle bundle)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public boolean setVisualsForSession(Callback callback, int value, Uri uri, Bundle bundle)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public boolean requestPostMessageChannel(Callback callback, Uri uri, Bundle bundle)
			{
				throw new UnsupportedOperationException();
			}
			
			@Override
			public boolean validateRelationship(Callback callback, Uri uri, int value, Bundle bundle)
			{
				throw new UnsupportedOperationException();
			}
		}
		
		public Stub()
		{
			attachInterface(this, "android.support.customtabs.ICustomTabsService");
		}
		
		/**
		 * A null binder gives null. A local object implementing this interface is returned as it
		 * is, and anything else is wrapped in a Proxy.
		 */
		public static CustomTabsService asInterface(IBinder binder)
		{
			if (binder == null) {
				return null;
			}
			IInterface localInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
			if ((localInterface != null) && ((localInterface instanceof CustomTabsService))) {
				return (CustomTabsService) localInterface;
			}
			return new CustomTabsService.Stub.Proxy(binder);
		}
		
		public static CustomTabsService getDefaultImpl()
		{
			return CustomTabsService.Stub.Proxy.defaultImpl;
		}
		
		@Override
		public IBinder asBinder()
		{
			return this;
		}
		
		/**
		 * Each case checks the token with enforceInterface, reads the arguments in order, calls
		 * the method and writes the no-exception marker before the result. Codes not listed go to
		 * Binder's own handling.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException
		{
			switch (code)
			{
			default:
				return super.onTransact(code, data, reply, flags);
			// This code is answered with the descriptor string alone, without a token check.
			case 1598968902:
				reply.writeString("android.support.customtabs.ICustomTabsService");
				return true;
			case 2:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				boolean result = warmup(data.readLong());
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 3:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				boolean result = newSession(Callback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 4:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Callback callback = Callback.Stub.asInterface(data.readStrongBinder());
				// Each nullable Parcelable is preceded by an int flag, and zero means null.
				Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
				Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				// The Bundle list comes after the uri and bundle and is built with the Bundle
				// creator.
				boolean result = mayLaunchUrl(callback, uri, bundle, data.createTypedArrayList(Bundle.CREATOR));
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 5:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Bundle result = sendCommand(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				// A returned Bundle is written as flag 1 plus its contents, and null as flag 0.
				if (result != null)
				{
					reply.writeInt(1);
					result.writeToParcel(reply, 1);
					return true;
				}
				reply.writeInt(0);
				return true;
			}
			case 6:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				boolean result = updateVisuals(Callback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 7:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Callback callback = Callback.Stub.asInterface(data.readStrongBinder());
				Uri uri = null;
				if (data.readInt() != 0) {
					uri = Uri.CREATOR.createFromParcel(data);
				}
				boolean result = prefetchUrl(callback, uri);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 8:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				int result = postMessage(Callback.Stub.asInterface(data.readStrongBinder()), data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				// postMessage's int result is written unchanged, not as a 0 or 1 flag.
				reply.writeInt(result);
				return true;
			}
			case 9:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Callback callback = Callback.Stub.asInterface(data.readStrongBinder());
				// Here the int argument comes before the uri, whereas case 12 reads the uri first
				// and the int after it. Callers must write them in the same order.
				int value = data.readInt();
				Uri uri = null;
				if (data.readInt() != 0) {
					uri = Uri.CREATOR.createFromParcel(data);
				}
				Bundle bundle = null;
				if (data.readInt() != 0) {
					bundle = Bundle.CREATOR.createFromParcel(data);
				}
				boolean result = setVisualsForSession(callback, value, uri, bundle);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 10:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Callback callback = Callback.Stub.asInterface(data.readStrongBinder());
				Bundle bundle = null;
				if (data.readInt() != 0) {
					bundle = Bundle.CREATOR.createFromParcel(data);
				}
				boolean result = keepAliveSession(callback, bundle);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 11:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Callback callback = Callback.Stub.asInterface(data.readStrongBinder());
				Uri uri = null;
				if (data.readInt() != 0) {
					uri = Uri.CREATOR.createFromParcel(data);
				}
				Bundle bundle = null;
				if (data.readInt() != 0) {
					bundle = Bundle.CREATOR.createFromParcel(data);
				}
				boolean result = requestPostMessageChannel(callback, uri, bundle);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case 12:
			{
				data.enforceInterface("android.support.customtabs.ICustomTabsService");
				Callback callback = Callback.Stub.asInterface(data.readStrongBinder());
				Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
				int value = data.readInt();
				Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
				boolean result = validateRelationship(callback, uri, value, bundle);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			}
		}
	}
	
	/**
	 * Of these trailing abstract methods, only keepAliveSession declares RemoteException.
	 */
	public abstract boolean mayLaunchUrl(Callback callback, Uri uri, Bundle bundle, List<Bundle> bundles);
	
	public abstract Bundle sendCommand(String command, Bundle bundle);
	
	public abstract boolean keepAliveSession(Callback callback, Bundle bundle)
			throws RemoteException;
	
	public abstract boolean updateVisuals(Callback callback, Bundle bundle);
	
	public abstract boolean prefetchUrl(Callback callback, Uri uri);
	
	public abstract int postMessage(Callback callback, String message, Bundle bundle);
	
	public abstract boolean setVisualsForSession(Callback callback, int value, Uri uri, Bundle bundle);
	
	public abstract boolean requestPostMessageChannel(Callback callback, Uri uri, Bundle bundle);
	
	public abstract boolean validateRelationship(Callback callback, Uri uri, int value, Bundle bundle);
}
