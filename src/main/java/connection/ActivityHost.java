package connection;

import android.app.Activity;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.internal.Preconditions;

public class ActivityHost {
    private final Object host;

    /**
     * @param hostActivity the host activity.
     */
    public ActivityHost(Activity hostActivity) {
        // A null activity is rejected here, so the host is never null.
        Preconditions.checkNotNull(hostActivity, "Activity must not be null");
        this.host = hostActivity;
    }

    public final Activity asActivity() {
        // The cast throws when the host is not an Activity, so check with isActivity first.
        return (Activity) this.host;
    }

    public final FragmentActivity asFragmentActivity() {
        // The cast throws when the host is not a FragmentActivity, so check with
        // isFragmentActivity first.
        return (FragmentActivity) this.host;
    }

    /**
     * @return True if this host is an Activity instance
     */
    public final boolean isActivity() {
        return this.host instanceof Activity;
    }

    /**
     * @return True if this host is a {@link FragmentActivity} instance
     */
    public final boolean isFragmentActivity() {
    	
        return this.host instanceof FragmentActivity;
    }
}
