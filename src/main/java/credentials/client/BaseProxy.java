/*
 * Client-side base for Binder calls. Subclasses start each request with obtainData(), which writes
 * the interface descriptor as the parcel's token, then send it with transactAndReadException.
 * BinderStub.onTransact checks that same token, so both ends must use one descriptor string.
 */
package credentials.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {

    private final IBinder remote;
    private final String descriptor;

    protected BaseProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    protected final Parcel obtainData() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.descriptor);
        return obtain;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    // Sends the call, rethrows a remote exception, and recycles both parcels.
    protected final void transactAndReadException(int i, Parcel parcel) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        try {
            // Flags 0 makes a blocking two-way call; the reply is only checked for an exception
            // and then discarded, so this helper fits calls with no return value.
            this.remote.transact(i, parcel, obtain, 0);
            obtain.readException();
        } finally {
            parcel.recycle();
            obtain.recycle();
        }
    }
}
