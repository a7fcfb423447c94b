/*
 * Rebuilds a ScreenshotEntity from a Parcel by reading tagged fields up to the object's end
 * position, then checking that end. Field 1 is a Uri, and fields 2 and 3 are ints passed to the
 * constructor in that order. newArray lets Parcelable code build typed arrays.
 */
package app.screenshots;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.internal.game.ScreenshotEntity;

import parcel.ParcelReader;

public final class ScreenshotCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = ParcelReader.readObjectEnd(parcel);
        Uri uri = null;
        int i = 0;
        int i2 = 0;
        // Fields may come in any order. Unknown ids are skipped, and absent fields keep null or 0.
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int w = ParcelReader.fieldId(header);
            if (w != 1) {
                if (w != 2) {
                    if (w != 3) {
                        ParcelReader.skipField(parcel, header);
                    } else {
                        i2 = ParcelReader.readInt(parcel, header);
                    }
                } else {
                    i = ParcelReader.readInt(parcel, header);
                }
            } else {
                uri = ParcelReader.readParcelable(parcel, header, Uri.CREATOR);
            }
        }
        ParcelReader.checkEnd(parcel, end);
        return new ScreenshotEntity(uri, i, i2);
    }

    @Override
    public final Object[] newArray(int i) {
        return new ScreenshotEntity[i];
    }
}
