/*
 * Rebuilds a SnapshotEntity from a parcel by reading field headers up to the object's end. Field 1
 * becomes the metadata and field 3 the contents. Any other id, including 2, is skipped.
 */
package games.snapshot.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.snapshot.SnapshotContentsEntity;
import com.google.android.gms.games.snapshot.SnapshotEntity;
import com.google.android.gms.games.snapshot.SnapshotMetadataEntity;

public final class SnapshotEntityCreator implements Parcelable.Creator {
    public SnapshotEntityCreator() {
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = f8.SafeParcelReader.validateObjectHeader(parcel);
        SnapshotMetadataEntity snapshotMetadataEntity = null;
        SnapshotContentsEntity snapshotContentsEntity = null;
        // Fields may come in any order. A missing field leaves its value null, and a repeated one
        // keeps the last value read.
        while (parcel.dataPosition() < end) {
            int header = f8.SafeParcelReader.readHeader(parcel);
            int fieldId = f8.SafeParcelReader.getFieldId(header);
            if (fieldId != 1) {
                if (fieldId != 3) {
                    f8.SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    snapshotContentsEntity = f8.SafeParcelReader.createParcelable(parcel, header, SnapshotContentsEntity.CREATOR);
                }
            } else {
                snapshotMetadataEntity = f8.SafeParcelReader.createParcelable(parcel, header, SnapshotMetadataEntity.CREATOR);
            }
        }
        // Confirms the parcel position matches end before the entity is constructed.
        f8.SafeParcelReader.ensureAtEnd(parcel, end);
        return new SnapshotEntity(snapshotMetadataEntity, snapshotContentsEntity);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns a typed SnapshotEntity array of the requested size.
        return new SnapshotEntity[size];
    }
}
