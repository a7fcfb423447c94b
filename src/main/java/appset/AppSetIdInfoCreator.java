/*
 * Rebuilds a zza from a safe-parcel: it walks field headers up to the object's end, keeps the
 * strings of fields 1 and 2, and passes them to zza in that order.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppSetIdInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        String str = null;
        // The returned value is the position where this object ends, and the loop reads headers
        // until the parcel reaches it.
        int size = SafeParcelReader.validateObjectHeader(in);
        String androidAppScope = null;
        while (in.dataPosition() < size) {
            int field = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(field);
            if (fieldId == 1) {
                androidAppScope = SafeParcelReader.createString(in, field);
            } else if (fieldId != 2) {
                // Other field ids are skipped, so extra fields don't break parsing; a missing
                // field leaves its string null.
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                str = SafeParcelReader.createString(in, field);
            }
        }
        SafeParcelReader.ensureAtEnd(in, size);
        return new zza(androidAppScope, str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zza[size];
    }
}
