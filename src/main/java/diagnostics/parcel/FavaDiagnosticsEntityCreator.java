/*
 * Rebuilds a FavaDiagnosticsEntity by walking parcel headers up to the end position from a_2.M and
 * sorting each by its a_2.w result: 1 and 3 are read with a_2.F, 2 with a_2.q, and any other goes
 * to a_2.L.
 */
package diagnostics.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.server.FavaDiagnosticsEntity;

import f8.a_2;

public final class FavaDiagnosticsEntityCreator implements Parcelable.Creator 
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int j = a_2.M(parcel);
        int i = 0;
        int k = 0;
        String s = null;
        while (parcel.dataPosition() < j) 
        {
            int l = a_2.D(parcel);
            switch (a_2.w(l)) 
            {
            default:
            	a_2.L(parcel, l);
            	break;
            case 1:
            	k = a_2.F(parcel, l);
            	break;
            case 2:
            	s = a_2.q(parcel, l);
            	break;
            case 3:
            	i = a_2.F(parcel, l);
            	break;
            }
        }
        a_2.v(parcel, j);
        // Constructor order is field 1, field 2, field 3. A field absent from the parcel keeps 0
        // or null, and a repeated one keeps its last value.
        return new FavaDiagnosticsEntity(k, s, i);
    }
    
    @Override
    public final Object[] newArray(int i) {
        return new FavaDiagnosticsEntity[i];
    }
}
