/*
 * Receives sign-in callback transactions over Binder and turns code 8 into onSignInResponse. Every
 * known code has its arguments read from the parcel before a no-exception reply is written.
 */
package signin;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        // The descriptor string names the Binder interface these transactions belong to.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Only code 8 is forwarded; the other payloads are read and ignored.
        switch (code) {
            case 3:
                // Code 3 carries two parcelables, read in order; both values are dropped.
                ConnectionResult connectionResult = ParcelUtils.createParcelable(data, ConnectionResult.CREATOR);
                zaa authResult = ParcelUtils.createParcelable(data, zaa.CREATOR);
                break;
            case 4:
            case 6:
                Status status = ParcelUtils.createParcelable(data, Status.CREATOR);
                break;
            case 7:
                Status status2 = ParcelUtils.createParcelable(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = ParcelUtils.createParcelable(data, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                onSignInResponse(ParcelUtils.createParcelable(data, zak.CREATOR));
                break;
            case 9:
                zag accountsResponse = ParcelUtils.createParcelable(data, zag.CREATOR);
                break;
            default:
                // Unknown codes return false without writing a reply.
                return false;
        }
        // The reply tells the caller the call succeeded, for ignored codes too.
        reply.writeNoException();
        return true;
    }
}
