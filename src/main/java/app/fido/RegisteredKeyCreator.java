/*
 * Rebuilds a RegisteredKey from a Parcel in SafeParcel layout. The object header gives the end
 * position, then each field header is read in turn: field 2 becomes the KeyHandle, 3 the app id, 4
 * the challenge, and any other id is skipped. ensureAtEnd then checks that reading stopped at the
 * recorded end.
 */
package app.fido;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.u2f.api.common.KeyHandle;
import com.google.android.gms.fido.u2f.api.common.RegisteredKey;

public
final class RegisteredKeyCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		int l = SafeParcelReader.validateObjectHeader(parcel);
		// Fields missing from the parcel stay null and reach the RegisteredKey constructor as
		// null.
		KeyHandle handle = null;
		String appId = null;
		String challenge = null;
		while (parcel.dataPosition() < l) {
			int i = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(i)) {
				default: {
					SafeParcelReader.skipUnknownField(parcel,i);
					break;
				}
				case 4: {
					challenge = SafeParcelReader.createString(parcel, i);
					break;
				}
				case 3: {
					appId = SafeParcelReader.createString(parcel, i);
					break;
				}
				case 2: {
					handle = SafeParcelReader.createParcelable(parcel, i, KeyHandle.CREATOR);
				}
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, l);
		return new RegisteredKey(handle, appId, challenge);
	}

	public final Object[] newArray(int n) {
		return new RegisteredKey[n];
	}
}
