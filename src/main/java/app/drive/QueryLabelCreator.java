/*
 * Rebuilds a zzl from a Parcel using only field 1, a string, and skips every other field before
 * checking that the read ended at the header's end position.
 */
package app.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.query.internal.zzl;

import parcel.ParcelReader;

public final class QueryLabelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = ParcelReader.readObjectHeader(parcel);

        // Stays null if the parcel has no field 1; a repeated field 1 keeps the last value.
        String str = null;
        while (parcel.dataPosition() < i) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
                case 1:
                    str = ParcelReader.readString(parcel, header);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, i);
        return new zzl(str);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzl[size];
    }
}
