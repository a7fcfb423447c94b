/*
 * Rebuilds a SignResponseData from a Parcel in SafeParcel layout. After the object header gives
 * the end position, field headers are read until that position: field 2 fills cd, 3 the challenge,
 * 4 kh and 5 s, while other ids are skipped. Missing fields stay null, and ensureAtEnd checks the
 * reader stopped exactly at the end.
 */
package app.fido;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.fido.u2f.api.common.SignResponseData;

public final class SignResponseDataCreator implements Parcelable.Creator {
	public final Object createFromParcel(Parcel parcel) {
		int l = SafeParcelReader.validateObjectHeader(parcel);
		byte[] cd = null;
		String challenge = null;
		byte[] kh = null;
		byte[] s = null;
		while (parcel.dataPosition() < l) {
			int i = SafeParcelReader.readHeader(parcel);
			switch (SafeParcelReader.getFieldId(i)) {
				default: {
					SafeParcelReader.skipUnknownField(parcel,i);
					break;
				}
				case 5: {
					s = SafeParcelReader.createByteArray(parcel, i);
					break;
				}
				case 4: {
					kh = SafeParcelReader.createByteArray(parcel, i);
					break;
				}
				case 3: {
					challenge = SafeParcelReader.createString(parcel, i);
					break;
				}
				case 2: {
					cd = SafeParcelReader.createByteArray(parcel, i);
				}
			}
		}
		SafeParcelReader.ensureAtEnd(parcel, l);
		return new SignResponseData(cd, challenge, kh, s);
	}

	public final Object[] newArray(int n) {
		return new SignResponseData[n];
	}
}
