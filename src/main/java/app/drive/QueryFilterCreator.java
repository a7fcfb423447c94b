/*
 * Rebuilds a zzf from a Parcel, taking field 1 as a string and field 2 as a boolean and skipping
 * any other field id. The end check runs before construction.
 */
package app.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.query.internal.zzf;

import parcel.ParcelReader;

public final class QueryFilterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = ParcelReader.readObjectHeader(parcel);

        // If a field is absent it stays at false or null. If an id repeats, the last value read
        // wins.
        boolean bool = false;
        String str = null;
        while (parcel.dataPosition() < i) {
            int header = ParcelReader.readFieldHeader(parcel);
            switch (ParcelReader.getFieldId(header)) {
                // Unknown ids are skipped by their header, so reading continues past them instead
                // of failing.
                default:
                    ParcelReader.skipField(parcel, header);
                    break;
                case 1:
                    str = ParcelReader.readString(parcel, header);
                    break;
                case 2:
                    bool = ParcelReader.readBoolean(parcel, header);
                    break;
            }
        }
        ParcelReader.checkEnd(parcel, i);
        return new zzf(str, bool);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzf[size];
    }
}
