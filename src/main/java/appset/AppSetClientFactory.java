/*
 * Creates AppSetClient instances, each an AppSetIdClientImpl bound to the given Context.
 */
package appset;

import android.content.Context;

import appsetclient.AppSetIdClientImpl;

public final class AppSetClientFactory {
    public static AppSetClient createClient(Context context) {
        return new AppSetIdClientImpl(context);
    }
}
