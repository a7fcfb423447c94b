/*
 * Server-side Binder base that registers itself under a descriptor and routes each incoming call
 * to dispatchTransact, which subclasses must override because the base version throws a
 * NullPointerException.
 */
package credentials.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface 
{   
    protected BinderStub(String descriptor) 
    {
        // Registering the interface lets queryLocalInterface return this object within the same
        // process, which is what CredentialsClient.s looks for before wrapping a binder.
        this.attachInterface(this, descriptor);
    }
    
    protected boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) 
    {
        throw null;
    }
    
    @Override
    public final IBinder asBinder() 
    {
        return this;
    }
    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Codes above LAST_CALL_TRANSACTION are system transactions handled by Binder first.
        if (i <= 16777215) 
        {
        	// enforceInterface throws a SecurityException when the caller's token differs from
        	// this descriptor.
        	parcel.enforceInterface(getInterfaceDescriptor());
        }
        else if (super.onTransact(i, parcel, parcel2, i2)) 
        {
            return true;
        }
        // Reached by all interface codes once the token checks out, and by system codes that
        // Binder did not handle.
        return dispatchTransact(i, parcel, parcel2, i2);
    }
}
