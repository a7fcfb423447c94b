/*
 * Rebuilds a zag from a safe-parcel: field 1 is a string list, field 2 a string, other fields are
 * skipped, and both are passed to zag, list first.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInListCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel in) {
        // Reading stops at the object's end position, which ensureAtEnd checks again after the
        // loop.
        int size = SafeParcelReader.validateObjectHeader(in);
        String sillyCert = null;
        // Stays null when field 1 is absent, as sillyCert does for field 2.
        ArrayList<String> resolutions = null;
        while (in.dataPosition() < size) {
            int field = SafeParcelReader.readHeader(in);
            int fieldId = SafeParcelReader.getFieldId(field);
            if (fieldId == 1) {
                resolutions = SafeParcelReader.createStringList(in, field);
            } else if (fieldId != 2) {
                SafeParcelReader.skipUnknownField(in, field);
            } else {
                sillyCert = SafeParcelReader.createString(in, field);
            }
        }
        SafeParcelReader.ensureAtEnd(in, size);
        return new zag(resolutions, sillyCert);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zag[size];
    }
}
