/*
 * Binder interface for a trusted web activity callback. asInterface returns null for a null
 * binder. It returns the local object directly when the binder yields one implementing this
 * interface. Otherwise it wraps the binder in a Proxy that only exposes asBinder.
 */
package customtabs.trusted;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface TrustedWebActivityCallback extends IInterface {
    public static abstract class Stub extends Binder implements TrustedWebActivityCallback {
        private static class Proxy implements TrustedWebActivityCallback {
            private IBinder mRemote;

            Proxy (IBinder mRemote) {
                this.mRemote = mRemote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }
        }

        public static TrustedWebActivityCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("android.support.customtabs.trusted.ITrustedWebActivityCallback");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof TrustedWebActivityCallback)) {
                return new Proxy(iBinder);
            }
            return (TrustedWebActivityCallback) queryLocalInterface;
        }
    }
}
