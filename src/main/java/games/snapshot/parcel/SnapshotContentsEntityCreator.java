/*
 * Rebuilds a SnapshotContentsEntity from a parcel. It reads field headers until the position
 * reaches the object's recorded end, keeps field 1 as the Contents and skips every other field.
 */
package games.snapshot.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.snapshot.SnapshotContentsEntity;

public final class SnapshotContentsEntityCreator implements Parcelable.Creator {
    public SnapshotContentsEntityCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = f8.SafeParcelReader.validateObjectHeader(parcel);
        Contents contents = null;
        while (parcel.dataPosition() < end) {
            int header = f8.SafeParcelReader.readHeader(parcel);
            if (f8.SafeParcelReader.getFieldId(header) != 1) {
                f8.SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                // If field 1 repeats, the last value wins. If it never appears, the entity is
                // built with null contents.
                contents = f8.SafeParcelReader.createParcelable(parcel, header, Contents.CREATOR);
            }
        }
        // Checks that reading stopped exactly at end before the entity is built.
        f8.SafeParcelReader.ensureAtEnd(parcel, end);
        return new SnapshotContentsEntity(contents);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SnapshotContentsEntity[size];
    }
}
