/*
 * Rebuilds a zbp from a parcel by reading headers until the position reaches the end value from
 * a_2.M. Only a header whose a_2.w result is 1 fills the Credential; every other header goes to
 * a_2.L.
 */
package credentials.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.internal.auth_api.zbp;

import f8.a_2;

public final class CredentialRequestResultCreator implements Parcelable.Creator 
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int j = a_2.M(parcel);
        // Stays null if the parcel holds no field 1, so zbp may wrap null; a repeated field 1
        // keeps its last value.
        Credential credential = null;
        while (parcel.dataPosition() < j) {
            int i = a_2.D(parcel);
            if (a_2.w(i) != 1) {
                a_2.L(parcel, i);
            } else {
                credential = a_2.p(parcel, i, Credential.CREATOR);
            }
        }
        a_2.v(parcel, j);
        return new zbp(credential);
    }
    
    @Override
    public final Object[] newArray(int i) {
        return new zbp[i];
    }
}
