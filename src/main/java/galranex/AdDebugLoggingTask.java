/*
 * Background task that asks AdIdClient whether the advertising ID is a fake one used for debug
 * logging, passes that flag to ae0.j and records the chosen value with be0.g.
 */
package galranex;

import services.ServiceException;

import android.content.Context;

import com.google.android.gms.internal.ads.ae0;
import com.google.android.gms.internal.ads.be0;

import adid.AdIdClient;

import java.io.IOException;

final class AdDebugLoggingTask extends BackgroundTask {
    private final Context context;

    AdDebugLoggingTask(Context context) {
        this.context = context;
    }

    @Override
    public final void execute() {
        // Stays false when the lookup throws, so a failed query still reaches ae0.j with false
        // instead of ending the task early.
        boolean debugMode = false;
        try {
            debugMode = AdIdClient.isAdIdFakeForDebugLogging(this.context);
        } catch (IOException | IllegalStateException | ServiceException e) {
            be0.e("Fail to get isAdIdFakeForDebugLogging", e);
        }
        ae0.j(debugMode);
        be0.g("Update ad debug logging enablement as " + debugMode);
    }
}
