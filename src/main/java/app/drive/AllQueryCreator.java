/*
 * Rebuilds a zzt from a Parcel. It reads the object header, skips each field until the end
 * position that the header gives, checks that end and returns an empty zzt, so no field's content
 * changes the result.
 */
package app.drive;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.query.internal.zzt;

import parcel.ParcelReader;

public final class AllQueryCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int start = ParcelReader.readObjectHeader(parcel);

        while (parcel.dataPosition() < start) {
            int header = ParcelReader.readFieldHeader(parcel);
            // The field id is read but discarded.
            ParcelReader.getFieldId(header);
            ParcelReader.skipField(parcel, header);
        }
        ParcelReader.checkEnd(parcel, start);
        return new zzt();
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzt[size];
    }
}
