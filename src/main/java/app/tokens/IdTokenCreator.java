/*
 * Rebuilds an IdToken from a Parcel in SafeParcel layout. Field 1 gives the account type and field
 * 2 the id token, other ids are skipped, and ensureAtEnd checks that reading ended at the position
 * from the object header.
 */
package app.tokens;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.IdToken;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public
final class IdTokenCreator implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel parcel) {
		int l = SafeParcelReader.validateObjectHeader(parcel);
		// Fields absent from the parcel stay null when passed to the IdToken constructor.
		String idToken = null;
		String accountType = null;
		while (parcel.dataPosition() < l) {
			int i = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(i)) {
				default: {
					SafeParcelReader.skipUnknownField(parcel, i);
					break;
				}
				case 2: {
					idToken = SafeParcelReader.createString(parcel, i);
					break;
				}
				case 1: {
					accountType = SafeParcelReader.createString(parcel, i);
				}
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, l);
		return new IdToken(accountType, idToken);
	}

	public final Object[] newArray(int n) {
		return new IdToken[n];
	}
}
