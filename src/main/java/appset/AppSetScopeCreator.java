/*
 * Rebuilds a zzc from a safe-parcel by reading headers up to the object's end: field 1 is a
 * string, field 2 an int, and any other field is skipped.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zzc;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AppSetScopeCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        int reqSize = SafeParcelReader.validateObjectHeader(in);
        // Stays 0 when the parcel has no field 2; field order doesn't matter, and a repeated field
        // keeps its last value.
        int androidAppScope = 0;
        String str = null;
        while (in.dataPosition() < reqSize) {
            int field = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(field);
            if (fieldId == 1) {
                str = SafeParcelReader.createString(in, field);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                androidAppScope = SafeParcelReader.readInt(in, field);
            }
        }
        SafeParcelReader.ensureAtEnd(in, reqSize);
        return new zzc(str, androidAppScope);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzc[size];
    }
}
