/*
 * Brings a LifecycleCallback up to the lifecycle state its LifecycleHolder has reached, calling
 * the callback's steps in rising order of state thresholds.
 */
package connection;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackTask implements Runnable {
    final String key;
    final LifecycleCallback callback;
    final LifecycleHolder holder;

    LifecycleCallbackTask(LifecycleHolder holder, LifecycleCallback callback, String key) {
        this.holder = holder;
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void run() {
        Bundle bundle = null;
        // A state above 0 passes f the Bundle saved under this task's key, or null when the holder
        // has no saved state.
        if (LifecycleHolder.getLifecycleState(this.holder) > 0) {
            if (LifecycleHolder.getSavedState(this.holder) != null) {
                bundle = LifecycleHolder
                        .getSavedState(this.holder)
                            .getBundle(this.key);
            }
            this.callback.f(bundle);
        }
        // Each later step runs once the state reaches its threshold: 2 for j, 3 for h, 4 for k, 5
        // for g. State 3 therefore runs f, j and h.
        if (LifecycleHolder.getLifecycleState(this.holder) >= 2) {
            this.callback.j();
        }
        if (LifecycleHolder.getLifecycleState(this.holder) >= 3) {
            this.callback.h();
        }
        if (LifecycleHolder.getLifecycleState(this.holder) >= 4) {
            this.callback.k();
        }
        if (LifecycleHolder.getLifecycleState(this.holder) >= 5) {
            this.callback.g();
        }
    }
}
